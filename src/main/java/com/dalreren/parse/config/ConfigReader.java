/*
 * A singleton that parses the rule INI into a ConfigNode tree and publishes it. load builds a
 * fresh tree and assigns root only after the whole stream is read, so getRoot never returns a
 * half-built tree, and an IOException leaves the previous root in place. getRoot returns null
 * until the first successful load.
 */
package com.dalreren.parse.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads INI text: "[section]" lines, "key=value" split at the first "=" (both trimmed), "#"
 * comments. A repeated section adds to the first one.
 */
public class ConfigReader {
    private static final ConfigReader INSTANCE = new ConfigReader();
    /**
     * Volatile so that a tree assigned by load on one thread is seen by getRoot on another.
     */
    private volatile ConfigNode root;

    public static ConfigReader getInstance() {
        return INSTANCE;
    }

    /** Reads and closes the stream; getRoot() then returns what it held. */
    public void load(InputStream in) throws IOException {
        ConfigNode top = new ConfigNode();
        // Key lines before any section header are stored on the root itself.
        ConfigNode section = top;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Byte order marks are removed anywhere in the line, not only at the start of the
                // file.
                String text = line.replace("\uFEFF", "").trim();
                if (text.isEmpty() || text.startsWith("#")) {
                    continue;
                }
                if (text.startsWith("[") && text.endsWith("]")) {
                    // "[ a ]" names the section "a", and "[]" names it "".
                    section = top.childOrNew(text.substring(1, text.length() - 1).trim());
                    continue;
                }
                int eq = text.indexOf('=');
                // eq > 0 skips lines with no "=" and lines starting with "=", so a key is never
                // empty; "a = b=c" gives key "a" and value "b=c".
                if (eq > 0) {
                    section.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
                }
            }
        } finally {
            reader.close();
        }
        root = top;
    }

    public ConfigNode getRoot() {
        return root;
    }
}
