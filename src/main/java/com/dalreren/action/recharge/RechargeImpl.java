/*
 * Runs one recharge request and reads the answer page. The three ways of paying GET the recharge
 * page and, when it is the ways page, follow the link for the action; the two form actions POST
 * their single field instead. A page matching "type_alipay_page" returns its final URL for the app
 * to open. Otherwise the verify-code fields are merged into the result map, and the page type
 * decides between success, a result-page failure with code 10, and dispatchUnresolved.
 */
package com.dalreren.action.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.constants.PageType;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.parse.PageParser;
import com.dalreren.parse.ParamMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Recharge steps. The three ways of paying follow their own link on the recharge page of params
 * "url" (or setting "recharge_url"); RECHARGE_PULL_VERIFY_CODE posts params "phone" and
 * RECHARGE_ENSURE_COMMIT posts params "verify_code" to params "url".
 */
public class RechargeImpl extends PageTask {
	public RechargeImpl(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	void execute(MsgResult result, HttpRequest request, PageParser parser) throws IOException {
		List form = null;
		if (action == Action.RECHARGE_PULL_VERIFY_CODE || action == Action.RECHARGE_ENSURE_COMMIT) {
			String key = action == Action.RECHARGE_PULL_VERIFY_CODE ? "phone" : "verify_code";
			String value = (String) result.map.get(key);
			// A missing phone or verify code ends with 70 before any request is sent.
			if (TextUtils.isEmpty(value)) {
				dispatchResult(result, false, 0, 70);
				return;
			}
			form = new ArrayList();
			form.add(new BasicNameValuePair(key, value));
		}
		// Form actions read params "url" only; the ways of paying fall back to setting
		// "recharge_url".
		String url = startUrl(result, form == null ? "recharge_url" : null);
		if (url == null) {
			return;
		}
		request.execute(context, url, form == null ? HttpMethod.GET : HttpMethod.POST, form, false, null);
		String html = request.getContent();
		notifyLog("(handleRechargePage)", html, url);
		PageType type = parser.detectPageType(html);
		if (type == PageType.E_PAGE_TYPE_RECHARGE && form == null) {
			// 充值方式页面：进入本次的充值方式
			ParamMap ways = parser.parseResponse(html, type);
			// Any action other than ALIPAYRECHARGE and UNICOMRECHARGE takes the "telecom_url"
			// link.
			String way = action == Action.ALIPAYRECHARGE ? "alipay_url" : action == Action.UNICOMRECHARGE ? "unicom_url" : "telecom_url";
			url = ways == null ? null : parser.getUrlFormat(ways.get(way));
			if (TextUtils.isEmpty(url)) {
				dispatchResult(result, false, 400, 89);
				return;
			}
			request.execute(context, url, HttpMethod.GET, null, false, null);
			html = request.getContent();
			notifyLog("(handleRechargeWay)", html, url);
			type = parser.detectPageType(html);
		}
		if (parser.matchesPageType(html, "type_alipay_page")) {
			// 支付宝收银台，由应用打开
			result.map.put("url", request.getLastUrl());
			dispatchResult(result, true, 200, 0);
			return;
		}
		// 话费充值页面、验证码页面与结果页面都带有 msg 与提交地址
		ParamMap fields = parser.parseResponse(html, PageType.E_PAGE_TYPE_VERIFY_CODE);
		if (fields != null) {
			fields.put("commit_url", parser.getUrlFormat(fields.get("commit_url")));
			// Null values are dropped so that putAll does not overwrite existing map entries with
			// null; a missing commit_url, for example, leaves any earlier one in place.
			fields.values().removeAll(Collections.singleton(null));
			result.map.putAll(fields);
		}
		switch (type) {
		case E_PAGE_TYPE_UNICOM_RECHARGE_TIPS:
		case E_PAGE_TYPE_UNICOM_RECHARGE_WAITE:
		case E_PAGE_TYPE_UNICOM_RECHARGE:
		case E_PAGE_TYPE_TELCOM_RECHARGE:
		case E_PAGE_TYPE_VERIFY_CODE:
			dispatchResult(result, true, 200, 0);
			break;
		case E_PAGE_TYPE_RECHARGE_RESULT:
			if (parser.matchesPageType(html, "type_recharge_success")) {
				dispatchResult(result, true, 200, 0);
			} else {
				// Uses the generic failure text when no fields were parsed; otherwise uses the
				// page's msg, which may be absent.
				result.map.put("errdes", fields == null ? "充值失败，请稍后再试" : fields.get("msg"));
				dispatchResult(result, false, 400, 10);
			}
			break;
		default:
			dispatchUnresolved(result, type, "充值失败，请稍后再试");
			break;
		}
	}
}
