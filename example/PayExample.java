/*
 * Runs the pay tasks end to end in a Robolectric test. The site's start() answer is stored as
 * "pay_config". Each named action then gets a params map, is submitted to TaskDispatcher with an
 * AppObserver, and is waited for through the shared done queue. AppObserver prints every log and
 * update, and it offers each update's what to done, which the run loop polls to decide when to go
 * on.
 */
import com.dalreren.action.TaskDispatcher;
import com.dalreren.bean.Action;
import com.dalreren.stub.WapSite;
import com.dalreren.util.PrefsUtil;
import com.tormedex.pay.Observer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host app's part against the WAP-site stand-in: submits each action of -Daction=A[,B...]
 * in turn with the params of -Dparams=key=value,...[|key=value,...] and prints every log and update
 * it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
	/**
	 * Shared between the observer callbacks and the test thread, with one entry per update
	 * received.
	 */
	static final LinkedBlockingQueue<String> done = new LinkedBlockingQueue<>();

	public static class AppObserver extends Observer {
		final int ordinal;

		AppObserver(int ordinal) {
			this.ordinal = ordinal;
		}

		@Override
		public void update(boolean result, int what, Exception e, String errCode, String errDes, Map map) {
			System.out.println("update: result=" + result + " what=" + what + " code=" + errCode + " (" + errDes + ")"
					+ (e == null ? "" : " exception=" + e) + "\n  map=" + map);
			done.offer("" + what);
		}

		@Override
		public void addLog(String code, String msg, String url) {
			System.out.println("log: " + code + " " + url + "\n  " + msg);
		}

		@Override
		public int getActionOrdinal() {
			return ordinal;
		}
	}

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		WapSite site = new WapSite();
		PrefsUtil.putString(context, "pay_config", site.start());
		String[] actions = System.getProperty("action", "MONTH_DETAIL").split(",");
		// params of several actions are separated by |, the last group serving the rest
		String[] groups = System.getProperty("params", "nid=m1").split("\\|", -1);
		// Picks the params group for each action. For example, with actions A,B,C and params
		// "x=1|y=2", A gets x=1 and B and C both get y=2; the -1 split limit keeps trailing empty
		// groups.
		for (int i = 0; i < actions.length; i++) {
			String name = actions[i];
			Map params = new HashMap();
			for (String pair : groups[Math.min(i, groups.length - 1)].split(",")) {
				int eq = pair.indexOf('=');
				// Pairs with no "=" or an empty key are dropped; a value may itself hold "=",
				// since only the first one splits.
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			// the person reads the code off the verify image, or the text message
			String codeKey = name.equals("USER_NAME_REGIST_COMMIT") ? "verifyNum" : "verify_code";
			if (name.endsWith("_COMMIT") && !params.containsKey(codeKey)) {
				params.put(codeKey, site.lastCode());
				System.out.println("verify code read: " + site.lastCode());
			}
			// An unknown action name makes valueOf throw, which ends the run.
			Action action = Action.valueOf(name);
			System.out.println("== " + action + " " + params);
			TaskDispatcher.submit(context, params, action.ordinal(), new AppObserver(action.ordinal()));
			// an action may hand on to others (a login, a payment): wait for the first update, then for more
			for (long wait = 30; done.poll(wait, TimeUnit.SECONDS) != null; wait = 2) {
			}
		}
		site.stop();
	}
}
