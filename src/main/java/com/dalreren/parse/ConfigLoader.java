/*
 * Opens the pay rules file from the APK assets or from the app's private files directory; the
 * caller owns the returned stream and must close it.
 */
package com.dalreren.parse;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfigLoader {
    static final String FILE_NAME = "pay_rules.ini";

    /** The asset pay_rules.ini, or the copy in the files dir when fromAssets is false. */
    public static InputStream open(Context context, boolean fromAssets) throws IOException {
        // A missing file throws instead of returning null.
        return fromAssets ? context.getAssets().open(FILE_NAME) : new FileInputStream(new File(context.getFilesDir(), FILE_NAME));
    }
}
