/*
 * The template for every page-walking task. doExecute checks the network, hands the subclass a
 * fresh HttpRequest and the PageParser instance, and maps any exception to an error code.
 * Subclasses fetch pages, log them through notifyLog and finish through dispatchResult or
 * dispatchUnresolved, which stamp the action's code on the error before dispatching. When params
 * is not null the MsgResult wraps that same map, so fields a task adds to result.map land in the
 * caller's params.
 */
package com.dalreren.action.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.action.PayTask;
import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.config.AppConfig;
import com.dalreren.constants.PageType;
import com.dalreren.net.HttpRequest;
import com.dalreren.parse.PageParser;
import com.dalreren.util.NetworkChecker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The frame of the tasks that walk the WAP pages: the result map is params; no network gives 96,
 * a bad URL 93 and any other failure 94.
 */
abstract class PageTask extends PayTask {
	PageTask(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	public void doExecute() {
		MsgResult result = new MsgResult(params == null ? new HashMap() : params);
		if (!NetworkChecker.isNetworkAvailable(context)) {
			dispatchResult(result, false, 0, 96);
			return;
		}
		try {
			execute(result, new HttpRequest(logTag), PageParser.getInstance(context));
		} catch (MalformedURLException e) {
			result.exception = e;
			dispatchResult(result, false, 0, 93);
		} catch (Exception e) {
			result.exception = e;
			dispatchResult(result, false, 0, 94);
		}
	}

	/** 请求页面并回调结果 */
	abstract void execute(MsgResult result, HttpRequest request, PageParser parser) throws IOException;

	/**
	 * 设置结果与错误码后回调
	 */
	void dispatchResult(MsgResult msg, boolean result, int what, int code) {
		msg.result = result;
		msg.what = what;
		// The error code is the action code plus this code; for example, MONTHLY_CANCEL "18" with
		// 89 gives "1889".
		msg.errType.setErrCode(action.actionCode(), code);
		dispatchResult(msg);
	}

	/** 页面未能处理：登录页面 201/4，空页面 90，配置错误 91，其余 89（带上非空的 errdes） */
	void dispatchUnresolved(MsgResult result, PageType type, String errdes) {
		if (type == PageType.E_PAGE_TYPE_LOGIN) {
			dispatchResult(result, false, 201, 4);
		} else if (type == PageType.E_PAGE_TYPE_EMPTY) {
			dispatchResult(result, false, 400, 90);
		} else if (type == PageType.E_PAGE_TYPE_CONFERR) {
			dispatchResult(result, false, 400, 91);
		} else {
			logError("PAGE_CANNOT_RESOLVE,pageType:" + type);
			// A null errdes leaves any errdes already in the map as it was.
			if (errdes != null) {
				result.map.put("errdes", errdes);
			}
			dispatchResult(result, false, 400, 89);
		}
	}

	/** params "url", else the setting settingKey (when given); null after dispatching 70 when neither is set. */
	String startUrl(MsgResult result, String settingKey) {
		String url = (String) result.map.get("url");
		if (TextUtils.isEmpty(url) && settingKey != null) {
			url = new AppConfig(context).getValue(settingKey);
		}
		if (TextUtils.isEmpty(url)) {
			// The 70 has already been dispatched when null comes back, so callers only return.
			dispatchResult(result, false, 0, 70);
			return null;
		}
		return url;
	}
}
