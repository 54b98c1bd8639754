/*
 * Maps page field names to extracted text, with helpers that look up a field by a PageNode
 * constant's name and resolve it to a URL through the PageParser singleton.
 */
package com.dalreren.parse;

import android.content.Context;

import com.dalreren.constants.PageNode;

import java.util.HashMap;

/** Fields parsed from a page, by field name. */
public class ParamMap extends HashMap<String, String> {
    /**
     * Kept out of the serialized form, since HashMap is Serializable.
     */
    private final transient Context context;

    public ParamMap(Context context) {
        this.context = context;
    }

    public String getText(PageNode node) {
        return get(node.name());
    }

    /** The field made absolute through the urlformat rules; null when absent. */
    public String getUrl(PageNode node) {
        return PageParser.getInstance(context).getUrlFormat(getText(node));
    }
}
