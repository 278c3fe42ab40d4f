/*
 * The text field of the keyboard dialog. It fills the space left of the OK button and is
 * configured from the int keyboard type and flags passed to Show. SetOption maps those values to
 * an Android input type, sets the Done action, and collapses the field to zero height when
 * hideInput is set. Gaining window focus asks the input method manager to show the soft keyboard.
 * Back hides the dialog through KeyboardManager.instance, and the Done editor action sets its
 * isDone flag.
 */
package com.tornetor.androidkeyboard;

import android.content.Context;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class KeyboardEditText extends EditText
{
    static public int id = 54682;
	
	public KeyboardEditText(Context context)
	{
		super(context);
		
		Log.i(KeyboardManager.tag, "KeyboardEditText SetColor");
		setBackgroundColor(android.graphics.Color.WHITE);
		
		Log.i(KeyboardManager.tag, "KeyboardEditText id");
		setId(KeyboardEditText.id); 
		
		Log.i(KeyboardManager.tag, "KeyboardEditText editorActionListener");
		setOnEditorActionListener(editorActionListener); 
		
		Log.i(KeyboardManager.tag, "KeyboardEditText getResources");
		
		Log.i(KeyboardManager.tag, "KeyboardEditText setBackgroundResource.");

		Log.i(KeyboardManager.tag, "commnet background");
		
		Log.i(KeyboardManager.tag, "KeyboardEditText setBackgroundResource. End");
	}
	
	
	
	/**
	 * Runs before the input method sees the key. Back hides the dialog but still falls through to
	 * super, so the input method handles it too. Search is consumed here and goes no further.
	 */
	public final boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		Log.i(KeyboardManager.tag, "!! onKeyPreIme !!");
		
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			KeyboardManager.instance.Hide();
		
		if ( event.getKeyCode() == KeyEvent.KEYCODE_SEARCH )
			return true;
		
		Log.i(KeyboardManager.tag, "onKeyPreIme : KEYCODE_BACK");
		return super.onKeyPreIme(keyCode, event);
    }
	
	/**
	 * Focus arrives when the dialog window is shown, so every time the dialog regains focus the
	 * soft keyboard is requested again; losing focus does nothing.
	 */
	public final void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		Log.i(KeyboardManager.tag, "!! onWindowFocusChanged !!");

		if (!hasFocus)
			return;

		Log.i(KeyboardManager.tag, "onWindowFocusChanged true");
		ShowKeyboard();
	}
	
	public void SetOption(int keyboardType, boolean multiLine, boolean usePassword, boolean hideInput)
	{
		SetKeyboardType(keyboardType, multiLine, usePassword);
		// IME_FLAG_NO_EXTRACT_UI keeps landscape from switching to the full-screen extract editor.
		// IME_ACTION_DONE makes the action key send Done, which editorActionListener turns into
		// isDone.
		setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE );
		
		SetEditTextVisible(hideInput);
	}
	
	public void SetTextProcess(String text)
	{
		setText(text);
		// length() is the length of the new text, so the caret lands after the last character; for
		// "abc" it goes to 3.
		SetCursorPosition(length());
	}
	
	public void SetCursorPosition(int cursorPos)
	{
		Log.i(KeyboardManager.tag, "cursorPos : " +cursorPos);
		Log.i(KeyboardManager.tag, "text Length : " +getText().length());
		// Positions outside 0..length are ignored, so Selection never gets an index past the text;
		// with length 3, positions 0 to 3 are applied and 4 is dropped.
		if(cursorPos < 0) return;
		if(getText().length() < cursorPos) return;
		Selection.setSelection(getText(), cursorPos, cursorPos);
	}
	
	private void ShowKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(KeyboardEditText.this, 0);
	}
	
	/**
	 * ORs three parts: the password variation, the multi-line flag, and the class from
	 * GetKeyboardType. For example, type 7 without password but with multiLine gives
	 * TYPE_CLASS_TEXT | VARIATION_EMAIL_ADDRESS | FLAG_MULTI_LINE. With password, the class is
	 * forced to text, so the result is always a text password.
	 */
	private void SetKeyboardType(int keyboardType, boolean multiLine, boolean usePassword)
	{	
		int inputType =  (usePassword)? InputType.TYPE_TEXT_VARIATION_PASSWORD: 0;	
		if(multiLine)
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		
		long addType = GetKeyboardType(keyboardType, usePassword);
		setInputType((int)addType | inputType);
	}

	private void SetEditTextVisible(boolean hideInput)
	{
		// A zero height hides the field while it still exists and receives input. The MATCH_PARENT
		// width is bounded by the LEFT_OF rule so the field ends at the button.
		int h = RelativeLayout.LayoutParams.WRAP_CONTENT;
		if(hideInput)
			h = 0;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.LEFT_OF, KeyboardButton.id);

		setLayoutParams(params);
	}

	/**
	 * Password, 0 and any code outside 1..7 give TYPE_CLASS_TEXT. Codes 1, 2 and 4 all give the
	 * number class and 5 gives phone. Codes 3, 6 and 7 give text with the URI, person-name or
	 * email variation.
	 */
	private long GetKeyboardType(int keyboardType, boolean usePassword)
	{
		long addType = InputType.TYPE_CLASS_TEXT;
				
		if(usePassword)
			return addType;
		
		switch(keyboardType)
		{
			case 1:
				addType = InputType.TYPE_CLASS_NUMBER;
				break;

			case 2:
				addType = InputType.TYPE_CLASS_NUMBER;
				break;

			case 3:
				addType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
				break;

			case 4:
				addType = InputType.TYPE_CLASS_NUMBER;
				break;

			case 5:
				addType = InputType.TYPE_CLASS_PHONE;
				break;

			case 6:
				addType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
				break;

			case 7:
				addType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
				break;

			case 0:
			default:
				break;	
		}
		
		return addType;
	}
	
	TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{
		
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
		{
			Log.i(KeyboardManager.tag, "OnEditorActionListener");
			if(actionId == EditorInfo.IME_ACTION_DONE)
			{
				Log.i(KeyboardManager.tag, "OnEditorActionListener : IME_ACTION_DONE");
				KeyboardManager.instance.isDone = true;
			}
			// Returning false lets the framework's default handling of the action still run after
			// isDone is set.
			return false;
		}
	};
}
