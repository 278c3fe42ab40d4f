/*
 * An "OK" button placed at the right edge of the keyboard layout. Clicking it marks the entry as
 * done on the shared KeyboardManager and closes the dialog. Its fixed id lets the edit text anchor
 * itself to the button's left side.
 */
package com.tornetor.androidkeyboard;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class KeyboardButton extends Button
{
    /**
     * View id given to every instance; KeyboardEditText reads this same field for its LEFT_OF
     * rule.
     */
    static public int id = 9517534;
	
	public KeyboardButton()
	{
		super(UnityPlayer.currentActivity);
		
		setText("OK");
		setId(KeyboardButton.id); 		

		setOnClickListener(clickListener);  
	}
	
	public void SetLayoutParams(boolean multiLine)
	{
		int h = RelativeLayout.LayoutParams.WRAP_CONTENT;
		// A height of 0 collapses the button; KeyboardManager.AddBtn always passes false, so in
		// practice it wraps its content.
		if(multiLine)
			h = 0;
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h);
		lParams.addRule(RelativeLayout.CENTER_VERTICAL);  
		lParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
		setLayoutParams(lParams);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
			public void onClick(View view)
		{
			Log.i(KeyboardManager.tag, "OnClick");
			
			// isDone is set before Hide so that a caller polling IsDone after the dialog closes
			// sees a confirmed entry, not a cancel.
			KeyboardManager.instance.isDone = true;
			KeyboardManager.instance.Hide();
		}
	};
}
