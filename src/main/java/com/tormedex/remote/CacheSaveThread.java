/*
 * Runs the cache fetch started by BookServerApi.saveInBackground on its own thread. It sends the
 * request through the owner's requester, parses the reply with the owner's parser and, when the
 * result is non-empty, saves it in LocalStore under the current device key. Failures become an
 * error event and are never thrown.
 */
package com.tormedex.remote;

import android.content.Context;
import android.text.TextUtils;

import com.tormedex.util.ErrorReporter;
import com.tormedex.util.LocalStore;
import com.iss.net.http.HttpException;

import java.util.Map;

import org.json.JSONException;

class CacheSaveThread extends Thread {
    final BookServerApi owner;
    private final Context context;
    private final Map params;

    CacheSaveThread(BookServerApi api, Map map, Context context) {
        this.owner = api;
        this.params = map;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String equipmentId = DeviceInfo.getDeviceKey();
            String json = this.owner.requester.requestCacheData(this.params);
            String pref = this.owner.parser.parseCacheData(json);
            LocalStore localStore = LocalStore.getInstance(this.context);
            // A null or empty parse result leaves any stored data untouched.
            if (!TextUtils.isEmpty(pref)) {
                localStore.saveData(pref, equipmentId);
            }
        } catch (HttpException | JSONException e) {
            ErrorReporter.onEvent(this.context, "errorNet", "168", 1);
        }
    }
}
