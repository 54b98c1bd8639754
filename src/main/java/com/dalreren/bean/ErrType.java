/*
 * Holds an action code and a numeric code; getErrCode joins them into one string, and getErrDes
 * gives a fixed description per code.
 */
package com.dalreren.bean;

public class ErrType {
	/**
	 * Before setErrCode is called, the code reads "0000".
	 */
	private String actionCode = Action.NONE.actionCode();
	private int code;

	public void setErrCode(String actionCode, int code) {
		this.actionCode = actionCode;
		this.code = code;
	}

	/** Action code plus the two-digit code, e.g. "1996". */
	public String getErrCode() {
		// Codes from 0 to 9 get a leading zero: TENCHAPTERS "08" with 4 gives "0804".
		return actionCode + (code >= 0 && code < 10 ? "0" : "") + code;
	}

	public String getErrDes() {
		switch (code) {
		case 0:
			return "成功";
		case 4:
			return "需要登录";
		case 10:
			return "失败";
		case 70:
			return "缺少参数";
		case 82:
			return "余额不足";
		case 89:
			return "页面无法识别";
		case 90:
			return "页面为空";
		case 91:
			return "配置错误";
		case 93:
			return "URL错误";
		case 94:
			return "网络错误";
		case 96:
			return "无网络连接";
		default:
			return "未知错误";
		}
	}
}
