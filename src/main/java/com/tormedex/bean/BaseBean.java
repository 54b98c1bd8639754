/*
 * The base of every reply type: parse reads the JSON envelope into three fields, and subclasses
 * add nothing or only extra state. Calling parse again replaces the fields.
 */
package com.tormedex.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A server reply {"retCode":"0","retMsg":"...","data":{...}}; lists come as data.list. */
public class BaseBean
{
    private String retCode;
    private String retMsg;
    private JSONObject data;

    /** Fills this bean from a reply; JSONException when the reply is not the envelope. */
    public void parse(String reply) throws JSONException
    {
        if (reply == null)
        {
            throw new JSONException("no reply");
        }
        // Text that is not a JSON object throws JSONException here.
        JSONObject o = new JSONObject(reply);
        // getString requires the key and turns a number such as 0 into "0".
        retCode = o.getString("retCode");
        retMsg = o.getString("retMsg");
        // Null when data is absent or is not an object.
        data = o.optJSONObject("data");
    }

    public String getRetCode()
    {
        return retCode;
    }

    public String getRetMsg()
    {
        return retMsg;
    }

    /** The reply's data object, null when it has none (e.g. an error reply). */
    public JSONObject getData()
    {
        return data;
    }

    public List<JSONObject> getList()
    {
        List<JSONObject> list = new ArrayList<>();
        // Never returns null: a missing data or list gives an empty list.
        JSONArray a = data == null ? null : data.optJSONArray("list");
        for (int i = 0; a != null && i < a.length(); i++)
        {
            // An element that is not an object becomes a null entry.
            list.add(a.optJSONObject(i));
        }
        return list;
    }
}
