package com.galvano.oceansandempires;

import android.content.Context;

public class Util {
	// a string resource of the app by its name (Resources.NotFoundException when the app has none)
	public static String GetString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
