/*
 * Runs one login. It fetches the start page, and if that is a login page it sends either the
 * credential form or the one-key request, repeating while a login-wait page comes back. The final
 * page type decides the outcome: a login page again reports 201/4 with the page's msg, and a
 * personal-space or fast-login success page counts as logged in. Anything else goes to
 * dispatchUnresolved. Once logged in, loggedIn either hands the triggering action back to
 * TaskDispatcher or reports success itself, never both.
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
import com.dalreren.util.PrefsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * Logs in on the login page of params "url" (or setting "login_url"): ACCOUNT and IMPLICIT post
 * the user name and password, the one-key actions follow the page's one-key link. Once logged in,
 * the action named by params "last_action" is submitted again.
 */
public class LoginTask extends PageTask {
	public LoginTask(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	void execute(MsgResult result, HttpRequest request, PageParser parser) throws IOException {
		String url = startUrl(result, "login_url");
		if (url == null) {
			return;
		}
		request.execute(context, url, HttpMethod.GET, null, false, null);
		String html = request.getContent();
		notifyLog("(handleLoginPage)", html, url);
		PageType type = parser.detectPageType(html);
		// A start page that is not a login page skips the form and goes straight to the logged-in
		// check.
		if (type == PageType.E_PAGE_TYPE_LOGIN) {
			ParamMap fields = parser.parseResponse(html, PageType.E_PAGE_TYPE_LOGIN);
			List form = null;
			if (action == Action.ACCOUNT || action == Action.IMPLICIT) {
				String uname = (String) result.map.get("uname");
				String passwd = (String) result.map.get("passwd");
				// Both values come from the saved settings together whenever params "uname" is
				// empty, even if params "passwd" is set.
				if (TextUtils.isEmpty(uname)) {
					uname = PrefsUtil.getString(context, "cm.user.name");
					passwd = PrefsUtil.getString(context, "cm.user.password");
				}
				if (TextUtils.isEmpty(uname) || TextUtils.isEmpty(passwd)) {
					dispatchResult(result, false, 0, 70);
					return;
				}
				form = new ArrayList();
				form.add(new BasicNameValuePair("uname", uname));
				form.add(new BasicNameValuePair("passwd", passwd));
				url = fields == null ? null : parser.getUrlFormat(fields.get("submit_url"));
			} else {
				url = fields == null ? null : parser.getUrlFormat(fields.get("onekey_url"));
			}
			// 登录等待页面时重新请求，最多3次
			for (int asked = 0; asked <= 3 && (asked == 0 || type == PageType.E_PAGE_TYPE_LONGI_WAIT); asked++) {
				request.execute(context, url, form == null ? HttpMethod.GET : HttpMethod.POST, form, false, null);
				html = request.getContent();
				notifyLog("(handleLoginResult)", html, url);
				type = parser.detectPageType(html);
			}
			if (type == PageType.E_PAGE_TYPE_LOGIN) {
				fields = parser.parseResponse(html, PageType.E_PAGE_TYPE_LOGIN);
				result.map.put("errdes", fields == null ? null : fields.get("msg"));
				dispatchResult(result, false, 201, 4);
				return;
			}
		}
		// 只有个人空间与快速登录成功页面算已登录
		if (type == PageType.E_PAGE_TYPE_MY_SPACE || type == PageType.E_PAFE_TYPE_FAST_LOGIN_SUCESS) {
			loggedIn(result);
		} else {
			dispatchUnresolved(result, type, "登录失败，请稍后再试");
		}
	}

	/** 已登录：重新提交触发登录的请求，否则回调成功 */
	private void loggedIn(MsgResult result) {
		Action last = null;
		try {
			last = Action.valueOf((String) result.map.get("last_action"));
		} catch (Exception e) {
			// 没有或无法识别的 last_action
		}
		// The resubmitted action reports to the first listener's target, so this task dispatches
		// nothing itself. PayFlowTask sets "last_action" to its own name before asking for a
		// one-key login, which is how a purchase comes back through here.
		if (last != null && last != Action.NONE && listeners.size() > 0) {
			ObserverWrapper observer = (ObserverWrapper) listeners.get(0);
			TaskDispatcher.submit(context, params, last.ordinal(), observer.getTarget());
			return;
		}
		dispatchResult(result, true, 200, 0);
	}
}
