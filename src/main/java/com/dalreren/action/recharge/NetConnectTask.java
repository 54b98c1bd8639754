/*
 * Sends one GET and treats any non-empty answer as a working connection, whatever page it is; an
 * empty or null body reports 400/90.
 */
package com.dalreren.action.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.config.AppConfig;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.parse.PageParser;

import java.io.IOException;
import java.util.Map;

/** Checks that the WAP site answers: requests setting "net_connect_url", else the site's home page. */
public class NetConnectTask extends PageTask {
	public NetConnectTask(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	void execute(MsgResult result, HttpRequest request, PageParser parser) throws IOException {
		// Params "url" is not consulted here. The setting is read afresh on each run, and a
		// missing or empty value falls back to a fixed home page.
		String url = new AppConfig(context).getValue("net_connect_url");
		if (TextUtils.isEmpty(url)) {
			url = "http://wap.cmread.com/";
		}
		request.execute(context, url, HttpMethod.GET, null, false, null);
		String html = request.getContent();
		notifyLog("(handleNetConnect)", html, url);
		if (TextUtils.isEmpty(html)) {
			dispatchResult(result, false, 400, 90);
		} else {
			dispatchResult(result, true, 200, 0);
		}
	}
}
