/*
 * A bottom-anchored, title-less, transparent dialog that hosts the keyboard layout and asks for
 * the soft keyboard to stay visible. It is not touch-modal and does not dim, so the screen behind
 * stays visible and can be touched. An ACTION_OUTSIDE event hides it through
 * KeyboardManager.instance.
 */
package com.tornetor.androidkeyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public final class KeyboardDialog extends Dialog
{	
	public KeyboardDialog(Context context)
	{
		super(context);
		
		InitDialogWindow();
	}
	
	/**
	 * Every touch that reaches the dialog is consumed by returning true, whether or not it is
	 * ACTION_OUTSIDE.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		Log.i(KeyboardManager.tag, "Dialog onTouchEvent");
		
		if (MotionEvent.ACTION_OUTSIDE == event.getAction())
		{
			Log.i(KeyboardManager.tag, "Dialog onTouchEvent Hide");
			KeyboardManager.instance.Hide();
			
			return true;
		}
		
		return true;
	}
	
	private void InitDialogWindow()
	{
		getWindow().setGravity(Gravity.BOTTOM);
		// requestFeature has to run before any content is set, which is why it is in the
		// constructor; CreateKeyboardView calls setContentView only afterwards.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's bounds pass on to the windows
		// behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	}
}
