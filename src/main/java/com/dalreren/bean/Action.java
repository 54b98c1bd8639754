/*
 * The ordinal is each action's identity: tasks are submitted by ordinal, getByOrdinal maps it
 * back, actionCode prefixes error codes, and PayFlowTask indexes from SINGLECHAPTER. Reordering
 * the constants therefore changes all of these.
 */
package com.dalreren.bean;

public enum Action {
	NONE, IMPLICIT, ONEKEY, OSLOGIN, ACCOUNT, RETRY_ONKEY, SINGLECHAPTER, SINGLEBOOK, TENCHAPTERS, TWEENTYCHAPTERS,
	ALIPAYRECHARGE, UNICOMRECHARGE, TELECOMRECHARGE, RECHARGE_PULL_VERIFY_CODE, RECHARGE_ENSURE_COMMIT,
	UPDATE_CHAPTERS, MONTH_DETAIL, MONTHLY_PAY, MONTHLY_CANCEL, REWARD_TICKET, USER_NAME_REGIST_GET_VERIFY,
	USER_NAME_REGIST_COMMIT, CM_NET_CONNECT;

	/** NONE when the ordinal names no action. */
	public static Action getByOrdinal(int ordinal) {
		Action[] all = values();
		// Out-of-range input, such as -1 or 23, gives NONE.
		return ordinal >= 0 && ordinal < all.length ? all[ordinal] : NONE;
	}

	/** Two digits, e.g. "05". */
	public String actionCode() {
		return (ordinal() < 10 ? "0" : "") + ordinal();
	}
}
