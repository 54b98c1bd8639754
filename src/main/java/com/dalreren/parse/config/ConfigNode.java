/*
 * Tree node for the parsed rule INI: the root holds one child per section, and each node holds its
 * key/value pairs. LinkedHashMap keeps file order for keys(); a repeated key keeps its first
 * position but takes the last value.
 */
package com.dalreren.parse.config;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** A section of the rule config: its key=value lines in file order, and (for the root) the sections. */
public class ConfigNode {
    private final Map<String, ConfigNode> children = new LinkedHashMap<String, ConfigNode>();
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public ConfigNode getChild(String name) {
        return children.get(name);
    }

    public String getString(String key) {
        return values.get(key);
    }

    public Set<String> keys() {
        return values.keySet();
    }

    /**
     * ConfigReader uses this, so a repeated section name merges into the existing node instead of
     * replacing it.
     */
    ConfigNode childOrNew(String name) {
        ConfigNode child = children.get(name);
        if (child == null) {
            child = new ConfigNode();
            children.put(name, child);
        }
        return child;
    }

    void put(String key, String value) {
        values.put(key, value);
    }
}
