/*
 * Walks the purchase as a loop of GETs driven by a FlowStep, whose title, url and cookie name the
 * next request and whose state ends the loop. Each page's detected type picks the next move. The
 * full book page merges its fields and succeeds, the order page queues its action-specific link,
 * and a login page hands off to a one-key login. Recharge-type pages report a shortfall, and empty
 * or unknown pages count a retry. Every markFinish path has already dispatched; only a
 * NOTIFY_FINISH end is reported after the loop.
 */
package com.dalreren.action.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.action.ObserverWrapper;
import com.dalreren.action.TaskDispatcher;
import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.constants.PageType;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.parse.PageParser;
import com.dalreren.parse.ParamMap;

import java.io.IOException;
import java.util.Map;

/**
 * Buys a chapter, the book, or 10 / 20 chapters: drives a FlowStep from the chapter page of params
 * "url" through the order page to the content, or to the recharge page when the account is unpaid.
 */
public class PayFlowTask extends PageTask {
	/** The parse_order link of SINGLECHAPTER, SINGLEBOOK, TENCHAPTERS, TWEENTYCHAPTERS. */
	private static final String[] ORDER_LINKS = { "single_url", "book_url", "ten_url", "twenty_url" };

	public PayFlowTask(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	void execute(MsgResult result, HttpRequest request, PageParser parser) throws IOException {
		String first = startUrl(result, null);
		if (first == null) {
			return;
		}
		FlowStep step = new FlowStep(this, "handleChapterPage", first, null, null);
		PageType type = PageType.E_PAGE_TYPE_UNKNOWN;
		while (step.state != FlowState.FINISH && step.state != FlowState.NOTIFY_FINISH) {
			// An emptied url sends the step back to the chapter page under its first title.
			if (TextUtils.isEmpty(step.url)) {
				// 重试：回到章节页面
				step.title = "handleChapterPage";
				step.url = first;
			}
			request.execute(context, step.url, HttpMethod.GET, null, false, step.cookie);
			String html = request.getContent();
			notifyLog("(" + step.title + ")", html, step.url);
			type = parser.detectPageType(html);
			switch (type) {
			case E_PAGE_TYPE_BOOK_FULL: {
				ParamMap fields = parser.parseResponse(html, type);
				if (fields != null) {
					result.map.putAll(fields);
					// Replaces the raw "content" field with its getBookFormat form.
					result.map.put("content", parser.getBookFormat(fields.get("content")));
				}
				dispatchResult(result, true, 200, 0);
				step.markFinish();
				break;
			}
			case E_PAGE_TYPE_ORDER: {
				ParamMap fields = parser.parseResponse(html, type);
				// Only the four purchase actions fall inside the array; for example, TENCHAPTERS 8
				// minus SINGLECHAPTER 6 gives index 2, "ten_url".
				String link = fields == null ? null
						: parser.getUrlFormat(fields.get(ORDER_LINKS[action.ordinal() - Action.SINGLECHAPTER.ordinal()]));
				// 确认购买后又回到订购页面即购买未完成
				if (TextUtils.isEmpty(link) || "handleOrderPage".equals(step.title)) {
					notUnderstood(result, step);
					break;
				}
				// 订购页面：下一步确认本次购买
				result.map.put("order_msg", parser.getOrderMessage(action.ordinal(), html, null, 1));
				step.title = "handleOrderPage";
				step.url = link;
				break;
			}
			case E_PAGE_TYPE_CONTINUE_READ:
			case E_PAGE_TYPE_ALREADY_PAY:
				step.countRetryOrNotify();
				break;
			case E_PAGE_TYPE_LOGIN:
				// 自动一键登录后重新提交本次购买；重新提交的购买仍需登录时不再循环
				if (action.name().equals(result.map.get("last_action")) || listeners.isEmpty()) {
					dispatchResult(result, false, 201, 4);
				} else {
					result.map.put("last_action", action.name());
					TaskDispatcher.submit(context, result.map, Action.ONEKEY.ordinal(),
							((ObserverWrapper) listeners.get(0)).getTarget());
				}
				step.markFinish();
				break;
			case E_PAGE_TYPE_ORDER_TO_RECHARGE:
			case E_PAGE_TYPE_BOOK_COUPON_NOT_ENOUGH:
			case E_PAGE_TYPE_NOT_SUFFICIENT_FUNDS:
			case E_PAGE_TYPE_RECHARGE:
			case E_PAGE_TYPE_RECHARGE_LIST:
				// 书卷余额不足，需先充值
				if ("3".equals(result.map.get("order_state"))) {
					dispatchResult(result, false, 400, 82);
				} else {
					result.map.put("redirect_url", first);
					result.map.put("page_content", "书卷余额不足，请先充值");
					dispatchResult(result, true, 203, 0);
				}
				step.markFinish();
				break;
			case E_PAGE_TYPE_EMPTY:
			case E_PAGE_TYPE_BLANK:
			case E_PAGE_TYPE_HTML_NO_BODY:
			case E_PAGE_TYPE_UNKNOWN:
				step.countRetryOrNotify();
				break;
			case E_PAGE_TYPE_CONFERR:
				dispatchResult(result, false, 400, 91);
				step.markFinish();
				break;
			default:
				logError("PAGE_CANNOT_RESOLVE,pageType:" + type);
				notUnderstood(result, step);
				break;
			}
		}
		// 超过重试次数
		if (step.state == FlowState.NOTIFY_FINISH && (type == PageType.E_PAGE_TYPE_EMPTY || type == PageType.E_PAGE_TYPE_BLANK)) {
			dispatchResult(result, false, 400, 90);
		} else if (step.state == FlowState.NOTIFY_FINISH) {
			notUnderstood(result, step);
		}
	}

	private void notUnderstood(MsgResult result, FlowStep step) {
		result.map.put("errdes", "购买失败，请稍后再试");
		dispatchResult(result, false, 400, 89);
		step.markFinish();
	}
}
