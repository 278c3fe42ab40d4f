/*
 * Gates android.util.Log behind one static switch that starts off, so nothing is logged until
 * enableLog is called. Each method runs String.format only while logging is on, e.g. d(tag, "n =
 * %d", 3) logs "n = 3".
 */
package com.galvano.tracker.unity;

import android.util.Log;

public class JTLog {
	/**
	 * Volatile, so a switch flipped on one thread is seen by callers on other threads.
	 */
	private static volatile boolean DISABLED = true;

	public static void enableLog() {
		DISABLED = false;
	}

	public static void disableLog() {
		DISABLED = true;
	}

	public static void v(String tag, String message, Object... args) {
		if (DISABLED)
			return;

		Log.v(tag, String.format(message, args));
	}

	public static void d(String tag, String message, Object... args) {
		if (DISABLED)
			return;

		Log.d(tag, String.format(message, args));
	}

	public static void i(String tag, String message, Object... args) {
		if (DISABLED)
			return;

		Log.i(tag, String.format(message, args));
	}

	public static void e(String tag, String message, Object... args) {
		if (DISABLED)
			return;

		Log.e(tag, String.format(message, args));
	}

	public static void e(Throwable t, String tag, String message, Object... args) {
		if (DISABLED)
			return;

		Log.e(tag, String.format(message, args), t);
	}
}
