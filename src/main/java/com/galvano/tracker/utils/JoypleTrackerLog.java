/*
 * Gated wrappers over android.util.Log that write under one fixed tag; each method returns at once
 * unless the public isVisibleLog switch has been set true.
 */
package com.galvano.tracker.utils;

import android.util.Log;

import java.util.Locale;

public class JoypleTrackerLog
{
	static final private String LOG_TAG = "JoypleTracker";
	static public boolean isVisibleLog = false;
	
	static public void i(String msg)
	{
		if(!isVisibleLog)
			return;
		Log.i(LOG_TAG,msg);
	}
	
	static public void i(String msg, final Object... args)
	{
		if(!isVisibleLog)
			return;
		
		// Locale.US keeps formatted numbers from following the device locale; a format specifier
		// with no matching argument makes String.format throw.
		Log.i(LOG_TAG,String.format(Locale.US, msg, args));
	}
	
	static public void e(String msg, Throwable e)
	{
		if(!isVisibleLog)
			return;
		Log.e(LOG_TAG,msg, e);
	}
}
