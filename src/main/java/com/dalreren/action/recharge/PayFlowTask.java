package com.dalreren.action.recharge;

import android.content.Context;

import com.dalreren.action.PayTask;
import com.dalreren.bean.Action;

import java.util.Map;

public class PayFlowTask extends PayTask {
	public PayFlowTask(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	public void doExecute() {
	}
}
