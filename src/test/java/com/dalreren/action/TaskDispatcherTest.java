/*
 * Checks TaskDispatcher.submit on two paths. An ordinal that matches no action is reported to the
 * observer as a failed update. A task run without a network reports its action's no-network code
 * and keeps its log lines under the tag that it returns in the map.
 */
package com.dalreren.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dalreren.RecordingObserver;
import com.dalreren.bean.Action;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void unknownActionReachesTheObserver() throws Exception {
		RecordingObserver observer = new RecordingObserver(999);
		// 999 serves as an ordinal that matches no Action; the dispatcher must still call update
		// rather than drop the request.
		TaskDispatcher.submit(context, new HashMap(), 999, observer);
		RecordingObserver.Update update = observer.next();
		assertFalse(update.result);
		assertEquals("Action 未知", update.map.get("err_page"));
	}

	@Test
	public void taskLogsAreKeptUnderTheTagHandedOut() throws Exception {
		ShadowLog.setLoggable("DzPay", Log.DEBUG);
		// With no active network the task stops on its no-network branch. As in PayErrorPathsTest,
		// the expected code is the action code followed by 96.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Map params = new HashMap();
		params.put("url", "http://wap.cmread.com/r/p/reward?tid=t1");
		RecordingObserver observer = new RecordingObserver(Action.REWARD_TICKET.ordinal());
		TaskDispatcher.submit(context, params, Action.REWARD_TICKET.ordinal(), observer);
		RecordingObserver.Update update = observer.next();
		assertEquals(Action.REWARD_TICKET.actionCode() + "96", update.code);
		// err_record_tag names this run's entry in PayLog, and that entry must hold a pay_result
		// line with the same code the observer received.
		String tag = (String) update.map.get("err_record_tag");
		assertTrue(PayLog.getLogs(tag).contains("pay_result error_code=" + update.code));
	}
}
