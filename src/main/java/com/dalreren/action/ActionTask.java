/*
 * Runs one PayTask unless a task with the same key is already recorded in
 * TaskDispatcher.runningTasks, in which case it does nothing. While the task runs, the wrapped
 * observer is attached as its listener and the key is held in runningTasks; both are removed once
 * doExecute returns.
 */
package com.dalreren.action;

import com.dalreren.api.UtilDalreren;
import com.dalreren.bean.Action;
import com.dalreren.executor.NamedRunnable;
import com.dalreren.util.DzLogger;

import java.util.Map;

/**
 * 作具体执行任务
 * */
class ActionTask extends NamedRunnable {
	private final Map params;
	private final Action action;
	private final ObserverWrapper observer;
	private final PayTask task;

	ActionTask(String logTag, int executePriority, PayTask task, Map params, Action action, ObserverWrapper observer) {
		super(logTag, executePriority);
		this.task = task;
		this.params = params;
		this.action = action;
		this.observer = observer;
	}

	@Override
	public void run() {
		DzLogger.log(true, task.logTag, "======> v" + UtilDalreren.getPayDexTime() + ",task:" + this);
		// The key joins params.toString() with the action name, so repeating a request with equal
		// params and the same action is skipped while the first one is still running.
		String action_token = TaskDispatcher.taskKey(params, action);
		if (!TaskDispatcher.runningTasks.containsKey(action_token)) {
			if (observer != null) {
				task.addListener(observer);
				// Sends the action name with a ">" suffix to the observer's log before the work
				// starts.
				observer.sendLog(action.name() + ">", "", "");
			}
			TaskDispatcher.runningTasks.put(action_token, this);
			task.doExecute();
			if (observer != null) {
				task.removeListener(observer);
			}
			TaskDispatcher.runningTasks.remove(action_token);
			DzLogger.log(true, task.logTag, "<------ v" + UtilDalreren.getPayDexTime() + ",task:" + this + "\n<\n<\n\n");
		}
	}
}
