/*
 * Fetches a monthly-subscription detail page over HTTP, classifies it with PageParser, and turns
 * it into a MsgResult or a follow-up task. doExecute builds the URL from params, reads the
 * optional month_direct_action and order_state entries, then branches on the detected page type. A
 * detail page either hands its confirm or cancel URL to a new task through TaskDispatcher, aimed
 * at the first listener's target, or reports all three parsed values. A login page can likewise be
 * resubmitted as ONEKEY. All other outcomes, including network and I/O failures, end in a
 * dispatchResult call.
 */
package com.dalreren.action.recharge;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.config.AppConfig;
import com.dalreren.action.ObserverWrapper;
import com.dalreren.action.PayTask;
import com.dalreren.action.TaskDispatcher;
import com.dalreren.constants.PageType;
import com.dalreren.constants.PageNode;
import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.util.DzLogger;
import com.dalreren.util.NetworkChecker;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.parse.PageParser;
import com.dalreren.parse.ParamMap;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

public class MonthlyPayHandler extends PayTask
{
	String tag = "MonthlyDetailImpl";

	/**
	 * Default endpoint. A non-empty monthly URL from AppConfig replaces it in the constructor, and
	 * a nid from params is appended to it as is.
	 */
	private String baseUrl = "http://wap.cmread.com/r/p/MonthlyInterface.jsp?vt=9&pageSize=10&page=1&ftl_type=2&nid=";

	/**
	 * Stays null when month_direct_action is missing or is not an Action constant name, because
	 * valueOf then throws and the exception is swallowed.
	 */
	private Action monthDirectAction = null;

	// 订购状态参数 order_state
	private int orderState = 0;

	public MonthlyPayHandler(Context context, Map param, Action targetAction)
	{
		super(context, param, targetAction);
		// 动态配置的接口地址
		AppConfig mAppConfig = new AppConfig(context);
		String url = mAppConfig.getMonthlyUrl();
		if (!TextUtils.isEmpty(url))
		{
			baseUrl = url;
		}
	}

	@Override
	public void doExecute()
	{
		MsgResult result = new MsgResult();
		
		// Checked before params is read, so this early failure leaves result.map unset.
		if (!NetworkChecker.isNetworkAvailable(context))
		{ //无网络连接
			result.result = false;
			result.errType.setErrCode(action.actionCode(), 96);
			dispatchResult(result);
			return;
		}
		String url = "";
		if (params != null)
		{
			// result.map aliases params, so every later put into result.map also changes the map
			// handed to TaskDispatcher.submit.
			params.put("last_action", action.toString());
			result.map = params;
			String tmp = (String) params.get("url");
			// An explicit url wins over nid. For example, nid "42" with no url gives baseUrl
			// followed by 42.
			if (!TextUtils.isEmpty(tmp))
			{
				url = tmp;
			}
			else
			{
				String bindId = (String) params.get("nid");
				if (!TextUtils.isEmpty(bindId))
				{
					url = baseUrl + bindId;
				}
			}
			try
			{
				monthDirectAction = Action.valueOf((String) params
						.get("month_direct_action"));
			} catch (Exception error)
			{
				// 未指定或无法识别的直接行为，忽略
			}
			try
			{
				// Non-numeric text throws NumberFormatException, which is caught, and orderState
				// keeps its previous value.
				if (params.containsKey("order_state"))
				{
					orderState = Integer
							.valueOf((String) params.get("order_state"));
				}
			} catch (Exception error)
			{
				// 订购状态无法解析，忽略
			}
		}

		// A non-empty url here implies params was non-null, so result.map is params in every
		// branch below.
		if (TextUtils.isEmpty(url))
		{
			result.result = false;
			result.errType.setErrCode(action.actionCode(), 70);
			dispatchResult(result);
			return;
		}

		HttpRequest request = new HttpRequest(logTag);
		try
		{
			request.execute(context, url, HttpMethod.GET, null, false, null);
			String pageContent = request.getContent();
			// A null body is passed on untrimmed to logging and page detection.
			if (pageContent != null)
			{
				pageContent = pageContent.trim();
			}
			notifyLog("(handleMonthlyPayPage)", pageContent, url);
			PageParser pageParser = PageParser.getInstance(context);
			PageType pageType = pageParser.detectPageType(pageContent);
			switch (pageType)
			{
			case E_PAGE_MONTH_DETAIL:
			{
				ParamMap procResult = pageParser.parseResponse(pageContent,
						PageType.E_PAGE_MONTH_DETAIL);
				//包月详情页面
				String desc = procResult.getText(PageNode.nodeMonthDesc);
				String monthConfirm = procResult.getUrl(
						PageNode.nodeMonthConfirmUrl);
				String monthCancel = procResult.getUrl(
						PageNode.nodeMonthCancelUrl);
				// 直接订购或退订
				if (monthDirectAction != null)
				{
					switch (monthDirectAction)
					{
					case MONTHLY_PAY:
					{
						// The confirm URL overwrites the url entry in params before submission, so
						// the new task works on that page. If the URL is empty or there is no
						// listener, the code falls through to the normal report.
						if (!TextUtils.isEmpty(monthConfirm)
								&& listeners != null && listeners.size() > 0)
						{
							ObserverWrapper mActionObserver = (ObserverWrapper) listeners.get(0);
							result.map.put("page_content", desc);
							result.map.put("url", monthConfirm);
							TaskDispatcher.submit(context, params,
									monthDirectAction.ordinal(),
									mActionObserver.getTarget());
							// This path returns without dispatching a result for the current task.
							return;
						}
						break;
					}
					case MONTHLY_CANCEL:
					{
						if (!TextUtils.isEmpty(monthCancel)
								&& listeners != null && listeners.size() > 0)
						{
							ObserverWrapper mActionObserver = (ObserverWrapper) listeners.get(0);
							result.map.put("page_content", desc);
							result.map.put("url", monthCancel);
							TaskDispatcher.submit(context, params,
									monthDirectAction.ordinal(),
									mActionObserver.getTarget());
							return;
						}
						break;
					}
					default:
						break;
					}
				}
				// Reached either with no direct action or when the direct action could not be
				// submitted. Empty confirm or cancel URLs are reported as they are.
				result.map.put("page_content", desc);
				result.map.put("MonthConfirmUrl", monthConfirm);
				result.map.put("MonthCancelUrl", monthCancel);
				result.result = true;
				result.what = 200;
				result.errType.setErrCode(action.actionCode(), 0);
				dispatchResult(result);
				return;
			}
			case E_PAGE_TYPE_LOGIN:
			{
				// 重新登陆 再次包月
				if (3 == orderState || (monthDirectAction != null))
				{
					// Only order state 3, MONTHLY_PAY or MONTHLY_CANCEL resubmit as ONEKEY with
					// the same params. Any other direct action falls through to the not-logged-in
					// result.
					if (3 == orderState
							|| (Action.MONTHLY_PAY == monthDirectAction)
							|| (Action.MONTHLY_CANCEL == monthDirectAction))
					{
						if ((listeners != null) && (listeners.size() > 0))
						{
							ObserverWrapper mActionObserver = (ObserverWrapper) listeners.get(0);
							TaskDispatcher.submit(context, params,
									Action.ONEKEY.ordinal(),
									mActionObserver.getTarget());
						}
						// Returns even when there is no listener, so in that case nothing is
						// dispatched.
						return;
					}
				}

				//没订购过，未登陆
				result.result = false;
				result.what = 201;
				// Returns the requested url and the raw login page so the caller can show or retry
				// it.
				result.map.put("url", url);
				result.map.put("page_content", pageContent);
				result.errType.setErrCode(action.actionCode(), 4);
				dispatchResult(result);
				return;
			}
			case E_PAGE_TYPE_EMPTY:
			{
				result.result = false;
				result.what = 400;
				result.errType.setErrCode(action.actionCode(), 90);
				result.map.put("errdes", "您访问的书包不存在");
				dispatchResult(result);
				return;
			}
			case E_PAGE_TYPE_CONFERR:
			{
				result.result = false;
				result.what = 400;
				result.errType.setErrCode(action.actionCode(), 91);
				dispatchResult(result);
				return;
			}
			default:
			{
				result.result = false;
				result.what = 400;
				DzLogger.logError("PAGE_CANNOT_RESOLVE," + tag + ",pageType:" + pageType);
				result.errType.setErrCode(action.actionCode(), 89);
				result.map.put("errdes", "包月订购失败，请稍后再试");
				dispatchResult(result);
				return;
			}
			}
		} catch (MalformedURLException error)
		{
			result.result = false;
			result.errType.setErrCode(action.actionCode(), 93);
			result.exception = error;
			dispatchResult(result);
		} catch (IOException e)
		{
			result.result = false;
			result.errType.setErrCode(action.actionCode(), 94);
			result.exception = e;
			dispatchResult(result);
		} catch (Exception e)
		{
			result.result = false;
			result.errType.setErrCode(action.actionCode(), 94);
			result.exception = e;
			dispatchResult(result);
		}
	}

}
