/*
 * Turns a numeric action code into a concrete PayTask, gives it a priority from the order
 * parameters, and hands it to one of TaskDispatcher's executors. Each run re-initialises network
 * setup and reloads AppConfig, copying its config string into TaskDispatcher.config and updating
 * the DelayExecutor delays before any task is built. A base order level taken from order_state and
 * pay_times is added to a fixed offset for each action group. Actions with no case here send an
 * err_page result straight to the observer and submit nothing.
 */
package com.dalreren.action;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.config.AppConfig;
import com.dalreren.action.recharge.ChapterUpdateTask;
import com.dalreren.action.recharge.LoginTask;
import com.dalreren.action.recharge.MonthlyCancelTask;
import com.dalreren.action.recharge.MonthlyPayHandler;
import com.dalreren.action.recharge.MonthlyPayHandler2;
import com.dalreren.action.recharge.NetConnectTask;
import com.dalreren.action.recharge.PayFlowTask;
import com.dalreren.action.recharge.RechargeImpl;
import com.dalreren.action.recharge.RegisterHandler;
import com.dalreren.action.recharge.RewardTicketHandler;
import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.executor.DelayExecutor;
import com.dalreren.util.DzLogger;
import com.dalreren.net.NetInitializer;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 根据action进行任务优先级的设定
 * */
class ActionRunner implements Runnable {
	private final int what;
	private final Serializable observer;
	private final Context context;
	private final Map params;

	ActionRunner(int what, Serializable observer, Context context, Map params) {
		this.what = what;
		this.observer = observer;
		this.context = context;
		this.params = params;
	}

	@Override
	public void run() {
		Action action = Action.getByOrdinal(what);
		DzLogger.logDebug("## Action:" + action);
		ObserverWrapper obs = new ObserverWrapper(observer);
		
		// 初始化网络配置
		NetInitializer.init(context);

		AppConfig config = new AppConfig(context);
		TaskDispatcher.config = config.getConfig();

		try {
			// A missing or non-numeric config value makes Long.valueOf throw; the exception is
			// swallowed and the executor keeps its current delay.
			DelayExecutor.setLowDelay(Long.valueOf(config.getValue("task_low_delay")));
		} catch (Exception e) {
		}
		try {
			DelayExecutor.setEmptyDelay(Long.valueOf(config.getValue("task_empty_delay")));
		} catch (Exception e) {
		}
		
		// 确定订单层级
		int orderLevel = 0;
		// 确定订单状态
		int orderState = -1;
		// The order level stays 0 and the state stays -1 when params are null or have no
		// order_state.
		if (params != null && params.containsKey("order_state")) {
			String order_state = (String) params.get("order_state");
			// A value that is not a String or not numeric throws here, and nothing catches it, so
			// the runner ends without submitting a task.
			orderState = Integer.parseInt(order_state);

			// Examples: state "2" gives level 10, state "3" keeps 0, and any other number gives
			// 20.
			switch (orderState) {
			case 2:
				orderLevel = 10;
				break;
			case 3:
				break;
			default:
				orderLevel = 20;
				break;
			}

			String pay_times = (String) params.get("pay_times");
			// A first payment (pay_times "1") gets level 30 whatever the state was.
			if ("1".equals(pay_times)) {
				orderLevel = 30;
			}
		}

		PayTask task = null;
		Executor executor = null;
		// Tasks sent to backgroundExecutor keep priority -1; only taskExecutor entries get a
		// computed priority.
		int priority = -1;
		
		switch (action) {
		// 登录相关
		case IMPLICIT:
		case ONEKEY:
		case OSLOGIN:
		case ACCOUNT:
		case RETRY_ONKEY:
			task = new LoginTask(context, params, action);
			// Login priority sits 2000 above purchases at the same level, e.g. state "2" gives 10
			// + 2001 = 2011. State "3" drops this to 0 + 2 = 2, just above a purchase's 1.
			priority = orderLevel + 2001;
			if (3 == orderState) {
				priority = orderLevel + 2;
			}
			executor = TaskDispatcher.taskExecutor;
			break;
		// 单章 单本 多章的购买
		case SINGLECHAPTER:
		case SINGLEBOOK:
		case TENCHAPTERS:
		case TWEENTYCHAPTERS:
			task = new PayFlowTask(context, params, action);
			priority = orderLevel + 1;
			executor = TaskDispatcher.taskExecutor;
			break;
		case ALIPAYRECHARGE:
		case UNICOMRECHARGE:
		case TELECOMRECHARGE:
		case RECHARGE_PULL_VERIFY_CODE:
		case RECHARGE_ENSURE_COMMIT:
			task = new RechargeImpl(context, params, action);
			priority = orderLevel + 1;
			executor = TaskDispatcher.taskExecutor;
			break;
		case UPDATE_CHAPTERS:
			task = new ChapterUpdateTask(context, params, action);
			executor = TaskDispatcher.backgroundExecutor;
			break;
		case MONTHLY_PAY:
			task = new MonthlyPayHandler2(context, params, action);
			executor = TaskDispatcher.backgroundExecutor;
			break;
		case MONTHLY_CANCEL:
			task = new MonthlyCancelTask(context, params, action);
			executor = TaskDispatcher.backgroundExecutor;
			break;
		case MONTH_DETAIL:
			task = new MonthlyPayHandler(context, params, action);
			executor = TaskDispatcher.backgroundExecutor;
			break;
		case REWARD_TICKET:
			task = new RewardTicketHandler(context, params, action);
			executor = TaskDispatcher.backgroundExecutor;
			break;
		case USER_NAME_REGIST_GET_VERIFY:
		case USER_NAME_REGIST_COMMIT:
			task = new RegisterHandler(context, params, action);
			priority = orderLevel + 2001;
			executor = TaskDispatcher.taskExecutor;
			break;
		case CM_NET_CONNECT:
			task = new NetConnectTask(context, params, action);
			executor = TaskDispatcher.backgroundExecutor;
			break;
		default: {
			// Action 未知
			MsgResult msgResult = new MsgResult();
			msgResult.map.put("err_page", "Action 未知");
			// No task is created on this path, so the submit step below is skipped.
			obs.notifyUpdate(msgResult);
			executor = TaskDispatcher.backgroundExecutor;
		}
		}
		if (task != null) {
			final String desc_from = params == null ? null : (String) params.get("desc_from");
			// The log tag becomes the action name plus "-" and desc_from, e.g. "SINGLEBOOK-x" for
			// desc_from "x", or the bare action name when desc_from is null or empty.
			final String desc = "-" + desc_from;
			executor.execute(new ActionTask(action + (TextUtils.isEmpty(desc_from) ? "" : desc), priority, task, params,
					action, obs));
		}
	}
}
