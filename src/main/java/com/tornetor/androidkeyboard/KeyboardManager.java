/*
 * A singleton that owns the keyboard dialog, its edit text and its button, built on the first Show
 * and reused afterwards. Show posts the view work to the UI thread and spins on the volatile
 * keyboardIsShowing flag until that job ends. SetText and SetCursorPosition also post to the UI
 * thread, while the getters read the views directly. isDone turns false on each Show and becomes
 * true again only through the OK button or the Done action, so after the dialog closes it tells a
 * confirmed entry from a cancel. Init must run first, because every entry point goes through the
 * static instance.
 */
package com.tornetor.androidkeyboard;

import android.util.Log;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

public class KeyboardManager
{
	static public KeyboardManager instance =null;
	static public String tag = "CustomKeyboard";
	
	public static void Init()
	{
		// Repeated calls keep the first instance, so any existing dialog state survives.
		if(instance != null) return;
		Log.i(tag, "KeyboardManager Init");
		instance = new KeyboardManager();
		instance.keyboardIsShowing = false;
	}
	
	private KeyboardDialog dialog = null;
	private RelativeLayout layout = null;
	private KeyboardEditText editText = null;
	private KeyboardButton btn = null;
	private volatile boolean keyboardIsShowing = false;
	
	/**
	 * Starts true so that a poll made before any Show reports done rather than canceled.
	 */
	public boolean isDone = true;
	
	public void Show(final String text, final int keyboardType, final boolean multiLine, final boolean UsePassword,final boolean hideInput)
	{
		Log.i(tag, "Show");
		// A visible dialog or a show already in flight makes this a no-op, and the second call's
		// text and options are dropped.
		if(KeyboardIsActive()) return;	
		if(keyboardIsShowing) return;
		
		isDone = false;
		keyboardIsShowing = true;

		UnityPlayer.currentActivity.runOnUiThread( new Runnable() 
		{
			public void run()
			{	
		synchronized(instance)
		{


				    	// Views are built only when no dialog exists, so keyboardType, multiLine,
				    	// password and hideInput take effect only on the first Show after Init or
				    	// KeyboardSetNull; later calls reuse the views and only replace the text.
				    	if (instance.dialog == null)
				    	{
				    		Log.i(tag, "Dialog Init");
				    		CreateKeyboardView(keyboardType, multiLine, UsePassword,hideInput);
				    		Log.i(tag, "Dialog Init End");
				       	}

				    	Log.i(tag, "DialogShow");
				    	if(dialog != null)
				    	{
				    		Log.i(tag, "!!! DialogShow Success showshowshowshow !!");
				    		instance.dialog.show();
				    	}
				    	
				    	if(instance.editText != null)
				    	{
				    		instance.editText.SetTextProcess(text);
				    	}
				    	
				    	// Cleared last, so the waiting caller is released only after the dialog is
				    	// shown and the text is applied.
				    	keyboardIsShowing = false;
				    	Log.i(tag, "DialogShow End");
			}
			}
		});
		
		// keyboardIsShowing is volatile, so this loop sees the UI thread's write that ends it.
		while(keyboardIsShowing)
		{
			// busy wait until show() job done
			Log.i(tag, "ShowEnd Wait");
		}
		Log.i(tag, "ShowEnd");
	}

	/**
	 * Dismissing keeps every view for reuse by the next Show; nothing happens if the dialog is not
	 * showing.
	 */
	public void Hide()
	{
		Log.i(tag, "Hide");
		if(!KeyboardIsActive()) return;
		
		if(instance.dialog != null)
		{
			Log.i(tag, "!!  Dialog Dismiss Success !! ");
			instance.dialog.dismiss();
		}
	}
	
	public boolean KeyboardIsActive()
	{
		if(dialog == null) return false;
		return dialog.isShowing();
	}
	
	public boolean DialogIsNull()
	{
		if(dialog == null) return true;
		return false;
	}
	
	public String GetText()
	{
		if(editText== null) return "";
		
		return editText.getText().toString();
	}

	public void SetText(final String text)
	{
		if(editText== null) return;
		
		UnityPlayer.currentActivity.runOnUiThread( new Runnable() 
		{
			public void run()
			{	
		synchronized(instance)
		{
				editText.setText(text);
		}
			}
		});
		
	}
	
	public int GetEditTextHeight()
	{
		if(dialog == null || editText == null) return 0;
		
		return editText.getHeight();
	}

    /**
     * Dismisses the dialog and drops it, so the next Show rebuilds the views with its own options.
     * editText is kept, so GetText still returns the last text until that rebuild.
     */
    public void KeyboardSetNull()
    {
        Log.i(tag, "!!!!!!!!!!!!!!!!!!!!!!!!! null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

        Hide();
        dialog = null;
    }
	
	public void SetCursorPosition(final int cursorPos)
	{
		if(editText == null) return;
		
		UnityPlayer.currentActivity.runOnUiThread( new Runnable() 
		{
			public void run()
			{	
				synchronized(instance)
				{
					editText.SetCursorPosition(cursorPos);
				}
			}
		});
	}
	
	public int GetCursorStart()
	{
		if(editText == null) return 0;
		
		return editText.getSelectionStart();
	}
	
	public int GetCursorEnd()
	{
		if(editText == null) return 0;
		
		return editText.getSelectionEnd();
	}

	private void CreateKeyboardView(int keyboardType, boolean multiLine, boolean usePassword, boolean hideInput)
	{
		Log.i(tag, "Create KeyboardDialog");
		dialog = new KeyboardDialog(UnityPlayer.currentActivity);
		Log.i(tag, "Create KeyboardDialog End");
		if(dialog == null) 
		{
			Log.e(tag, "dialog is null");
			return;
		}

		Log.i(tag, "Create layout");
		layout = KeyboardLayout.Init(UnityPlayer.currentActivity);
		Log.i(tag, "Create layout End");
		if(layout == null)
		{
			Log.e(tag, "layout is null");
			return;
		}

		Log.i(tag, "Add EditText");
		AddEditText(keyboardType, multiLine, usePassword, hideInput);
		Log.i(tag, "Add EditTextEnd");

		Log.i(tag, "Multi Line");
		// The button is always laid out single-line, whatever multiLine was passed to Show.
		AddBtn(false);

		Log.i(tag, "Set ContentView");
		// Runs after both children are added to the layout and after the dialog's constructor has
		// requested its window features.
		dialog.setContentView(layout);
		Log.i(tag, "Set ContentView End");
	}

	
	private void AddEditText(int keyboardType, boolean multiLine, boolean usePassword, boolean hideInput)
	{

		Log.i(tag, "Add EditTextEnd KeyboardEditText");
		editText = new KeyboardEditText(UnityPlayer.currentActivity);
		editText.SetOption(keyboardType, multiLine, usePassword, hideInput);
		layout.addView(editText);
	}
	private void AddBtn(boolean multiLine)
	{
		btn = new KeyboardButton();
		btn.SetLayoutParams(multiLine);
		layout.addView(btn);
	}
}
