/*
 * Keeps two SharedPreferences files. In error_counts, onEvent adds count to a running total under
 * the key event/label. In error_values, onEventValue overwrites one int per event. Both methods
 * log what they wrote.
 */
package com.tormedex.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Counts failures per event and label, and keeps each event's last value, in SharedPreferences. */
public final class ErrorReporter
{
    private ErrorReporter()
    {
    }

    public static synchronized void onEvent(Context context, String event, String label, int count)
    {
        String key = event + "/" + label;
        SharedPreferences counts = prefs(context, "error_counts");
        // Example: two calls onEvent(c, "pay", "x", 1) leave "pay/x" at 2. Because the method is
        // static synchronized, the read and the write of one total cannot interleave with another
        // call in this process.
        int total = counts.getInt(key, 0) + count;
        // commit writes synchronously, so the new total is stored before the method logs and
        // returns.
        counts.edit().putInt(key, total).commit();
        AppLog.logInfo("ErrorReporter", key + " count=" + total);
    }

    public static synchronized void onEventValue(Context context, String event, int value)
    {
        prefs(context, "error_values").edit().putInt(event, value).commit();
        AppLog.logInfo("ErrorReporter", event + " value=" + value);
    }

    private static SharedPreferences prefs(Context context, String name)
    {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
