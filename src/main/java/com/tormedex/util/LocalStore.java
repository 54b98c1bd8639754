/*
 * Wraps the local_store SharedPreferences file as string settings: saveData writes, getData reads,
 * and every instance works on the same file.
 */
package com.tormedex.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Key-value settings of the client (e.g. "server_url"), kept in SharedPreferences. */
public final class LocalStore
{
    private final SharedPreferences prefs;

    private LocalStore(Context context)
    {
        prefs = context.getSharedPreferences("local_store", Context.MODE_PRIVATE);
    }

    /** Cheap: SharedPreferences caches the file, so a store per call reads the context's current data. */
    public static LocalStore getInstance(Context context)
    {
        return new LocalStore(context);
    }

    /**
     * The value comes before the key. apply updates memory at once and writes to disk later, so a
     * getData that follows already sees the new value.
     */
    public void saveData(String value, String key)
    {
        prefs.edit().putString(key, value).apply();
    }

    public String getData(String key)
    {
        // Gives null for a key that was never saved.
        return prefs.getString(key, null);
    }
}
