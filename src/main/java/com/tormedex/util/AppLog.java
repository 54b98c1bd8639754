/*
 * Writes log lines through android.util.Log, at info or debug level under a tag the caller gives,
 * or at info level under the fixed tag BookServer through logMessage.
 */
package com.tormedex.util;

import android.util.Log;

/** The client's log lines, written to android.util.Log. */
public final class AppLog
{
    private static final String TAG = "BookServer";

    private AppLog()
    {
    }

    public static void logInfo(String tag, String msg)
    {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg)
    {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logMessage(String msg)
    {
        logInfo(TAG, msg);
    }
}
