/*
 * Base for the work units that ActionTask runs. A subclass implements doExecute, which runs on an
 * executor thread. It reports to the ObserverWrapper listeners through dispatchResult for results
 * and notifyLog for log lines. The constructor takes book and chapter ids from params and builds
 * the logTag used by logInfo and logError.
 */
package com.dalreren.action;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.util.DzLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class PayTask {
	public Context context;
	protected Action action = Action.NONE;
	protected Map params;
	protected String bookId;
	protected String chapterId;
	protected String logTag;
	
	/**
	 * ActionTask adds its observer just before doExecute and removes it afterwards, so listeners
	 * are only reached while the task runs.
	 */
	protected List listeners = new ArrayList();

	/**
	 * @param context
	 * @param params
	 * @param action 当前请求
	 */
	public PayTask(Context context, Map params, Action action) {
		this.context = context;
		this.params = params;
		this.action = action;
		
		// 生成 「请求」日志标识符
		if (params != null) {
			this.bookId = (String) params.get("book_id");
			this.chapterId = (String) params.get("chapter_id");
			if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId)) {
				// Example: book_id "12" with chapter_id "7" gives "buy-12_7"; if either id is
				// missing or empty, the tag falls back to the action name.
				logTag = "buy" + "-" + bookId + "_" + chapterId;
			}
		}
		if (TextUtils.isEmpty(logTag)) {
			logTag = action.name();
		}
	}

	/**
	 * 在子线程中实际执行的耗时代码
	 */
	public abstract void doExecute();
	
	/**
	 * 把结果返回给调用者
	 */
	public void dispatchResult(MsgResult msg) {
		if (msg != null) {
			// Every non-null result is logged at error level, whatever its outcome.
			logError("pay_result error_code=" + msg.errType.getErrCode());
			if (msg.map != null && DzLogger.isDebug()) {
				// The record tag is only added to the result map in debug mode, and only when the
				// map is not null.
				msg.map.put("err_record_tag", logTag);
			}
		}
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()){
			ObserverWrapper observer = (ObserverWrapper) iterator.next();
			// A null msg still reaches each listener, but ObserverWrapper drops it.
			observer.notifyUpdate(msg);
		}
	}
	
	/**
	 * 设置回调listener
	 * @param listener
	 */
	public void addListener(ObserverWrapper listener) {
		listeners.add(listener);
	}
	
	/**
	 * 记录日志
	 * @param msg
	 */
	public void logInfo(String msg) {
		if (!TextUtils.isEmpty(logTag)) {
			// Logs with the flag false; logError below uses true for the same tag.
			DzLogger.log(false, logTag, msg);
		}
	}
	
	/**
	 * 回传日志给listener
	 * @param tag
	 * @param msg
	 * @param flag
	 */
	public void notifyLog(String tag, String msg, String flag) {
		Iterator iterator = listeners.iterator();
		while(iterator.hasNext()){
			ObserverWrapper observer = (ObserverWrapper) iterator.next();
			observer.sendLog(tag, msg, flag);
		}
	}

	/**
	 * 解除回调
	 * 
	 * @param listener
	 */
	public void removeListener(ObserverWrapper listener) {
		listeners.remove(listener);
	}


	/**
	 * 记录日志
	 * @param msg
	 */
	public void logError(String msg) {
		if (!TextUtils.isEmpty(logTag)) {
			DzLogger.log(true, logTag, msg);
		}
	}
	
	/**
	 * 检查SD卡可用状态，供子类使用
	 * 
	 * @return true:SD卡可用
	 */
	public boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Only a fully mounted state counts, so read-only or removed storage returns false.
		return state.equals(Environment.MEDIA_MOUNTED);
	}
}
