/*
 * Exposes submit, which wraps each request in an ActionRunner. From the main looper thread the
 * runner is queued on a private single-thread executor; from any other thread it runs inline, and
 * submit is synchronized. The runner then places the PayTask on taskExecutor or
 * backgroundExecutor. It also shares config and the runningTasks map with ActionRunner and
 * ActionTask.
 */
package com.dalreren.action;

import android.content.Context;
import android.os.Looper;

import com.dalreren.bean.Action;
import com.dalreren.executor.DelayExecutor;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 对外暴露方法,用于线程池管理
 * */
public class TaskDispatcher {
	public static String config = "";
	
	// 主线程提交时使用
	private static final Executor mainExecutor = Executors.newSingleThreadExecutor();
	public static final Executor backgroundExecutor = Executors
			.newSingleThreadExecutor();
	// 普通调用
	public static final Executor taskExecutor = new DelayExecutor();
			
	// 储存已在运行中的task
	static final ConcurrentMap runningTasks = new ConcurrentHashMap();

	public static synchronized void submit(Context context, Map params, int what, Serializable observer) {
		Runnable r = new ActionRunner(what, observer, context, params);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// Main Thread Executor
			mainExecutor.execute(r);
		} else {
			r.run();
		}
	}
	
	/**
	 * Example: params {book_id=1} with SINGLEBOOK give "{book_id=1}SINGLEBOOK"; null params give
	 * just the action name.
	 */
	static String taskKey(Map params, Action action) {
		StringBuffer sb = new StringBuffer();
		if (params != null) {
			sb.append(params.toString());
		}
		if (action != null) {
			sb.append(action.name());
		}
		return sb.toString();
	}
}
