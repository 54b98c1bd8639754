package com.dalreren.action.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.action.PayTask;
import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.config.AppConfig;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.util.NetworkChecker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/** Checks that the WAP site answers: requests setting "net_connect_url", else the site's home page. */
public class NetConnectTask extends PayTask {
	public NetConnectTask(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	public void doExecute() {
		MsgResult result = new MsgResult(params == null ? new HashMap() : params);
		if (!NetworkChecker.isNetworkAvailable(context)) {
			dispatchResult(result, false, 0, 96);
			return;
		}
		String url = new AppConfig(context).getValue("net_connect_url");
		if (TextUtils.isEmpty(url)) {
			url = "http://wap.cmread.com/";
		}
		HttpRequest request = new HttpRequest(logTag);
		try {
			request.execute(context, url, HttpMethod.GET, null, false, null);
			String html = request.getContent();
			notifyLog("(handleNetConnect)", html, url);
			if (TextUtils.isEmpty(html)) {
				dispatchResult(result, false, 400, 90);
			} else {
				dispatchResult(result, true, 200, 0);
			}
		} catch (MalformedURLException e) {
			result.exception = e;
			dispatchResult(result, false, 0, 93);
		} catch (IOException e) {
			result.exception = e;
			dispatchResult(result, false, 0, 94);
		}
	}
}
