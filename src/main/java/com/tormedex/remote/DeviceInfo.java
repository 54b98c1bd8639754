/*
 * A static helper; the private constructor prevents instances.
 */
package com.tormedex.remote;

import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Identifies this device to the book server. */
public final class DeviceInfo
{
    private DeviceInfo()
    {
    }

    /** A stable key derived from the build's maker, model and fingerprint. */
    public static String getDeviceKey()
    {
        // The same build values always give the same key, and devices sharing maker, model and
        // fingerprint share a key.
        String id = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        // A name-based (MD5, version 3) UUID, printed as 36 characters in 8-4-4-4-12 hex groups.
        return UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
