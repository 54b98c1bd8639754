/*
 * Static logging helpers. logDebug, logError and logException write only to logcat under TAG,
 * while log uses the caller's tag and also records the entry through PayLog with level "error" or
 * "info".
 */
package com.dalreren.util;

import android.util.Log;

import com.dalreren.action.PayLog;

public class DzLogger {
	private static final String TAG = "DzPay";

	/** Writes to android.util.Log and to the PayLog of the tag. */
	public static void log(boolean isError, String tag, String msg) {
		if (isError) {
			// String.valueOf turns a null message into "null".
			Log.e(tag, String.valueOf(msg));
		} else {
			Log.i(tag, String.valueOf(msg));
		}
		PayLog.addLog(tag, msg + "\n", isError ? "error" : "info", msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void logError(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void logException(Exception e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	/**
	 * True when TAG is enabled at DEBUG level, e.g. through the log.tag.DzPay system property.
	 */
	public static boolean isDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}
}
