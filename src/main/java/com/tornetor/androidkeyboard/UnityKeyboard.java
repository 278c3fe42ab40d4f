/*
 * A bridge whose public methods are the entry points called from the Unity side; each one forwards
 * to the static KeyboardManager.instance. Init must be called before anything else, because every
 * other method dereferences that instance. Show also logs heap figures and blocks until the dialog
 * work has run. WasCanceled and IsDone both read the same isDone flag.
 */
package com.tornetor.androidkeyboard;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityKeyboard
{
	public UnityKeyboard()
	{
		
	}
	
	public void Init()
	{
		Log.i(KeyboardManager.tag, "Unity->Java Init");
		KeyboardManager.Init();
	}
	
	/**
	 * Unless the dialog is already up or a show is in flight, this returns only after the
	 * UI-thread job has shown the dialog and set the text.
	 */
	public void Show(String text, int keyboardType, boolean multiLine, boolean password, boolean bHideInput)
	{
		LogMemory();
		Log.i(KeyboardManager.tag, "Unity->Java !! Show !!");
		KeyboardManager.instance.Show(text, keyboardType, multiLine, password, bHideInput);
		Log.i(KeyboardManager.tag, "Unity->Java !! Show End!!");
	}
	
	public void Hide()
	{
		Log.i(KeyboardManager.tag, "Unity->Java !! Hide !! ");
		KeyboardManager.instance.Hide();
	}
	
	public String GetText()
	{
		return KeyboardManager.instance.GetText();
	}
	
	public void SetText(String text)
	{
		KeyboardManager.instance.SetText(text);
	}
	
	public int GetEditTextHeight()
	{
		return KeyboardManager.instance.GetEditTextHeight();
	}
	
	public boolean KeyboardIsActive()
	{
		return KeyboardManager.instance.KeyboardIsActive();
	}

    /**
     * This is just the negation of isDone, so it is also true while the dialog is still open after
     * Show. Combine it with KeyboardIsActive to separate a cancel from an open dialog.
     */
    public boolean WasCanceled()
    {
        boolean isDone = KeyboardManager.instance.isDone;
        return !isDone;
    }

	public boolean IsDone()
	{
		return KeyboardManager.instance.isDone;
	}

    public boolean IsNull()
    {
        return KeyboardManager.instance.DialogIsNull();
    }
    
    /**
     * Drops the dialog so the next Show builds fresh views with that call's options.
     */
    public void SetNull()
    {
    	KeyboardManager.instance.KeyboardSetNull();
    }
	
	public void SetCursorPosition(int cursorPos)
	{
		Log.i(KeyboardManager.tag, "Unity->Java SetCursorPosition : " + cursorPos);
		
		KeyboardManager.instance.SetCursorPosition(cursorPos);
	}
	
	public int GetCursorStart()
	{
		return KeyboardManager.instance.GetCursorStart();
	}
	
	public int GetCursorEnd()
	{
		return KeyboardManager.instance.GetCursorEnd();
	}
	
	/**
	 * Logs only. The memory-class values are in megabytes and the Runtime values are in bytes. The
	 * last line is the heap in use, total minus free; for example, 64 MB total and 16 MB free
	 * gives 48 MB.
	 */
	private void LogMemory()
	{
		final ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		if(activityManager == null) 
		{
			Log.i(KeyboardManager.tag, "LogMemory ActivityManager is null");
			return;
		}
		
		final int memoryClass = activityManager.getLargeMemoryClass();
		Log.i(KeyboardManager.tag, "Large Heap Size : " +String.valueOf(memoryClass));
		Log.i(KeyboardManager.tag, "Process Limit. getMemoryClass : " +String.valueOf(activityManager.getMemoryClass()));
		
		Log.i(KeyboardManager.tag, "Dalvik Runtime.getRuntime().maxMemory() : " + Runtime.getRuntime().maxMemory());
		Log.i(KeyboardManager.tag, "Dalvik Runtime.getRuntime().totalMemory() : " + Runtime.getRuntime().totalMemory());
		Log.i(KeyboardManager.tag, "Dalvik Runtime.getRuntime().freeMemory() : " + Runtime.getRuntime().freeMemory());
		Log.i(KeyboardManager.tag, "Dalvik total() - freeMemory() : " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		
	}
}
