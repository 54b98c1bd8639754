/*
 * Claims a reward ticket as a PayTask. It fetches the page at params' url, trims it, and uses
 * PageParser.matchesPageType to tell a claim page, an already-claimed page and anything else
 * apart. On a claim page it requests the commit link that RechargePageParser extracts. It then
 * checks the reply for a login page, and the request's final address for a result page, before
 * reading errdes from the result. Each path ends by calling dispatchResult, with params reused as
 * result.map where data must flow back.
 */
package com.dalreren.action.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.action.PayTask;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.util.NetworkChecker;
import com.dalreren.parse.PageParser;
import com.dalreren.parse.RechargePageParser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

public class RewardTicketHandler extends PayTask {
	String tag = "RewardTicketImpl";

	public RewardTicketHandler(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	public void doExecute() {
		MsgResult result = new MsgResult();
		// Without a network no request is made: result is false, code 96, and what is not set.
		if (!NetworkChecker.isNetworkAvailable(context)) {
			result.result = false;
			result.errType.setErrCode(action.actionCode(),
					96);
			dispatchResult(result);
			return;
		}
		String url = "";
		if (params != null) {
			url = (String) params.get("url");
		}
		HttpRequest request = new HttpRequest(logTag);
		try {
			request.execute(context, url, HttpMethod.GET, null, false, null);
			String html = request.getContent();
			// A null body skips trimming and is passed on to notifyLog and the matchers as it is.
			if (html != null) {
				html = html.trim();
			}
			notifyLog("(handleRewardTicketPage)", html, url);
			PageParser parser = PageParser.getInstance(context);
			if (parser.matchesPageType(html, "type_reward_home")) {
				// 领取页面，发起领取请求
				RechargePageParser rechargeParser = new RechargePageParser(context);
				MsgResult mResult = rechargeParser.parseRewardHomePage(html);
				// commitUrl comes from the parsed claim page's map; the same HttpRequest then
				// fetches it, replacing the first page's content and last URL.
				String commitUrl = (String) mResult.map.get("url");
				request.execute(context, commitUrl, HttpMethod.GET, null, false, null);
				html = request.getContent();
				if (html != null) {
					html = html.trim();
				}
				notifyLog("(handleRewardTicketCommit)", html, commitUrl);
				// A login page stops the claim with what 201 and code 4; params' url is set back
				// to the first page's url.
				if (parser.matchesPageType(html, "type_login_vt2")) {
					// 请求登录
					result.result = false;
					result.what = 201;
					params.put("url", url);
					result.map = params;
					result.errType.setErrCode(action.actionCode(),
							4);
					dispatchResult(result);
				} else if (parser.matchesPageType(request.getLastUrl(),
						"type_reward_result_url")) {
					// 领取结果URL
					String errDes = (String) rechargeParser.parseRewardResult(html).map.get("errdes");
					if (errDes != null) {
						errDes = errDes.trim();
					}
					// A missing or blank errdes is replaced by a default failure text before the
					// success test.
					if (TextUtils.isEmpty(errDes)) {
						errDes = "领取书券失败，请稍后再试";
					}
					// Success rests only on the errdes text matching type_reward_result_success: a
					// match gives what 200 and code 0, anything else what 400 and code 10.
					if (parser.matchesPageType(errDes,
							"type_reward_result_success")) {
						result.what = 200;
						result.errType.setErrCode(action.actionCode(),
								0);
					} else {
						result.what = 400;
						result.errType.setErrCode(action.actionCode(),
								10);
					}
					// result.result is true whenever a result page was reached. Success or failure is
					// carried by what (200/400) and code (0/10).
					result.result = true;
					// params carries commitUrl, the final address and errdes back to the caller as
					// result.map.
					params.put("url", commitUrl);
					params.put("last_url", request.getLastUrl());
					params.put("errdes", errDes);
					result.map = params;
					dispatchResult(result);
				} else {
					// Neither a login page nor a result address: failure with code 89.
					result.result = false;
					result.what = 400;
					result.errType.setErrCode(action.actionCode(),
							89);
					result.map.put("errdes", "领取书券失败，请稍后再试");
					dispatchResult(result);
				}
			} else if (parser.matchesPageType(html,
					"type_reward_home_used")) {
				// 书券已领取
				result.what = 400;
				result.errType.setErrCode(action.actionCode(),
						10);
				// An already-claimed ticket still sets result.result true, with what 400 and code 10.
				result.result = true;
				// No commit request was made here, so url and getLastUrl both refer to the first
				// request.
				params.put("url", url);
				params.put("last_url", request.getLastUrl());
				params.put("errdes","您已经领取过书券，请勿重复领取。");
				result.map = params;
				dispatchResult(result);
			} else {
				// Any other first page is a failure with code 89.
				result.result = false;
				result.what = 400;
				result.errType.setErrCode(action.actionCode(),
						89);
				result.map.put("errdes", "领取书券失败，请稍后再试");
				dispatchResult(result);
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
