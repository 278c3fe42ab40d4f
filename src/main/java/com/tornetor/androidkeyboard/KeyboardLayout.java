/*
 * Supplies the RelativeLayout that holds the edit text and the button. Init reuses a view with the
 * fixed id if the current activity already contains one; otherwise it builds a new full-size
 * layout tagged with that id. The caller adds the children and sets the layout as the dialog's
 * content.
 */
package com.tornetor.androidkeyboard;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class KeyboardLayout
{
    static public int id = 159786;
	
	static public RelativeLayout Init(Activity activity)
	{
		RelativeLayout exist = GetExistLayout();
		if(exist != null) return exist;
		return CreateLayout(activity);
	}
	
	static private RelativeLayout GetExistLayout()
	{
		// Searches UnityPlayer.currentActivity's hierarchy rather than the activity passed to
		// Init, and gets null when no view there has the id.
		return (RelativeLayout) UnityPlayer.currentActivity.findViewById(KeyboardLayout.id);
	}
	
	static private RelativeLayout CreateLayout(Activity activity)
	{
		RelativeLayout layout = new RelativeLayout(activity);
		layout.setId(KeyboardLayout.id);
		
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(param);
		
		return layout;
	}
}
