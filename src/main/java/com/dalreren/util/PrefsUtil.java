/*
 * A thin wrapper for string values over one private SharedPreferences file; putString uses commit,
 * which writes synchronously and blocks the caller until the value is stored.
 */
package com.dalreren.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	private static final String FILE = "dalreren_pay";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** null when unset. */
	public static String getString(Context context, String key) {
		return prefs(context).getString(key, null);
	}
}
