/*
 * Runs a monthly-subscription order as a PayTask. It fetches the page at params' url and lets
 * PageParser classify it. On the monthly-pay page it follows the order link that
 * RechargePageParser extracts, then checks the result page. Each path ends by calling
 * dispatchResult with a MsgResult carrying result, an error code and, except on network or
 * exception paths, what (200, 203 or 400). orderState, read from params' order_state, decides how
 * a recharge-list page is reported.
 */
package com.dalreren.action.recharge;

import android.content.Context;

import com.dalreren.constants.PageType;
import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.action.PayTask;
import com.dalreren.util.DzLogger;
import com.dalreren.util.NetworkChecker;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.parse.PageParser;
import com.dalreren.parse.RechargePageParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

public class MonthlyPayHandler2 extends PayTask {
	String tag = "MonthlyPayImpl";
	/**
	 * Starts at 0; only the value 3 matters, turning a recharge-list page into a failure with code
	 * 82 instead of a 203 redirect.
	 */
	private int orderState = 0;

	public MonthlyPayHandler2(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	public void doExecute() {
		MsgResult result = new MsgResult();
		// Without a network no request is made: result is false, code 96, and what is not set.
		if (!NetworkChecker.isNetworkAvailable(context)) {
			result.result = false;
			result.errType.setErrCode(action.actionCode(), 96);
			dispatchResult(result);
			return;
		}
		String url = "";
		if (params != null) {
			// result.map becomes the same params map, so later puts into result.map also land in
			// the caller's params.
			params.put("last_action", action.toString());
			result.map = params;
			url = (String) params.get("url");
			try {
				// A missing or non-numeric order_state leaves orderState unchanged, since the
				// parse error is caught and ignored.
				if (params.containsKey("order_state")) {
					orderState = Integer.valueOf((String) params
							.get("order_state"));
				}
			} catch (Exception e) {

			}
		}
		HttpRequest request = new HttpRequest(logTag);
		try {
			request.execute(context, url, HttpMethod.GET, null, false, null);
			String html = request.getContent();
			notifyLog("(handleMonthlyPayPage)", html, url);

			PageParser parser = PageParser.getInstance(context);
			PageType type = parser.detectPageType(html);
			// Only E_PAGE_MONTHLY_PAY leads to a second request; the other cases repeat the
			// handling the inner switch applies to the result page.
			switch (type) {
			case E_PAGE_MONTHLY_PAY:
				MsgResult mResult = new RechargePageParser(context)
						.parseMonthlyPayPage(html);
				// parseMonthlyPayPage puts the order link in its map under url; a false result is
				// reported like an unresolved page, with code 89.
				if (mResult.result) {
					url = (String) mResult.map.get("url");
					// The same HttpRequest is reused for the order, so getContent now returns the
					// result page instead of the first page.
					request.execute(context, url, HttpMethod.GET, null, false,
							null);
					html = request.getContent();
					notifyLog("(handleMonthlyPayResult)", html, url);
					// Success is checked before any page classification and gives what 200 and
					// code 0.
					if (new RechargePageParser(context).isMonthlyPaySuccess(html)) {
						// 包月订购成功
						result.result = true;
						result.what = 200;
						result.errType.setErrCode(action.actionCode(), 0);
						dispatchResult(result);
						return;
					}
					// 订购未成功，再识别结果页面类型
					PageType mPageType = parser.detectPageType(html);
					switch (mPageType) {
					case E_PAGE_TYPE_RECHARGE_LIST:
						// 书卷余额不足，需先充值
						if (3 == orderState) {
							result.result = false;
							result.what = 400;
							result.errType
									.setErrCode(
											action.actionCode(),
											82);
							dispatchResult(result);
							break;
						}
						result.result = true;
						result.what = 203;
						// redirect_url is params' original url, the first page, not the order link
						// now held in the local url.
						result.map.put("redirect_url", params
								.get("url"));
						result.map.put("page_content",
								"书卷余额不足，请先充值");
						dispatchResult(result);
						break;
					case E_PAGE_TYPE_EMPTY:
						// 页面为空
						result.result = false;
						result.what = 400;
						result.errType.setErrCode(action.actionCode(),
								90);
						dispatchResult(result);
						break;
					case E_PAGE_TYPE_CONFERR:
						// 错误页面
						result.result = false;
						result.what = 400;
						result.errType.setErrCode(action.actionCode(),
								91);
						dispatchResult(result);
						break;
					default:
						result.result = false;
						result.what = 400;
						DzLogger.logError("PAGE_CANNOT_RESOLVE," + tag
								+ ",type:" + mPageType);
						result.errType.setErrCode(action.actionCode(),
								89);
						result.map.put("errdes", "包月订购失败，请稍后再试");
						dispatchResult(result);
						break;
					}
				} else {
					result.result = false;
					result.what = 400;
					DzLogger.logError("PAGE_CANNOT_RESOLVE," + tag
							+ ",result-false");
					result.errType.setErrCode(action.actionCode(),
							89);
					result.map.put("errdes", "包月订购失败，请稍后再试");
					dispatchResult(result);
				}
				// Ends the outer case once the inner switch or the else branch has dispatched.
				break;
			case E_PAGE_TYPE_EMPTY:
				// 页面为空
				result.result = false;
				result.what = 400;
				result.errType.setErrCode(action.actionCode(),
						90);
				dispatchResult(result);
				break;
			case E_PAGE_TYPE_RECHARGE_LIST:
				// 书卷余额不足，需先充值
				if (3 == orderState) {
					result.result = false;
					result.what = 400;
					result.errType.setErrCode(action.actionCode(),
							82);
					dispatchResult(result);
					break;
				}
				result.result = true;
				result.what = 203;
				result.map.put("redirect_url", params.get("url"));
				result.map.put("page_content", "书卷余额不足，请先充值");
				dispatchResult(result);
				break;
			case E_PAGE_TYPE_CONFERR:
				// 错误页面
				result.result = false;
				result.what = 400;
				result.errType.setErrCode(action.actionCode(),
						91);
				dispatchResult(result);
				break;
			default:
				result.result = false;
				result.what = 400;
				DzLogger.logError("PAGE_CANNOT_RESOLVE," + tag + ",pageType:"
						+ type);
				result.errType.setErrCode(action.actionCode(),
						89);
				result.map.put("errdes", "包月订购失败，请稍后再试");
				dispatchResult(result);
				break;
			}
		} catch (MalformedURLException e) {
			result.result = false;
			result.errType.setErrCode(action.actionCode(),
					93);
			result.exception = e;
			dispatchResult(result);
		} catch (IOException e) {
			result.result = false;
			result.errType.setErrCode(action.actionCode(),
					94);
			result.exception = e;
			dispatchResult(result);
		} catch (Exception e) {
			result.result = false;
			result.errType.setErrCode(action.actionCode(),
					94);
			result.exception = e;
			dispatchResult(result);
		}
	}
}
