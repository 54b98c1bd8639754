/*
 * Sends one GET to the cancel link and judges success by the "type_monthly_cancel_success" pattern
 * alone, not by the detected page type. The detected type matters only when the pattern fails,
 * where dispatchUnresolved turns it into 201/4, 90, 91, or 89 with a cancel-failed message.
 */
package com.dalreren.action.recharge;

import android.content.Context;

import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.constants.PageType;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.parse.PageParser;

import java.io.IOException;
import java.util.Map;

/** Cancels a monthly plan through the cancel link at params "url" (handed on by MonthlyPayHandler). */
public class MonthlyCancelTask extends PageTask {
	public MonthlyCancelTask(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	void execute(MsgResult result, HttpRequest request, PageParser parser) throws IOException {
		// Only params "url" is read; no setting backs it.
		String url = startUrl(result, null);
		if (url == null) {
			return;
		}
		request.execute(context, url, HttpMethod.GET, null, false, null);
		String html = request.getContent();
		notifyLog("(handleMonthlyCancel)", html, url);
		PageType type = parser.detectPageType(html);
		if (parser.matchesPageType(html, "type_monthly_cancel_success")) {
			// 包月退订成功
			dispatchResult(result, true, 200, 0);
		} else {
			dispatchUnresolved(result, type, "包月退订失败，请稍后再试");
		}
	}
}
