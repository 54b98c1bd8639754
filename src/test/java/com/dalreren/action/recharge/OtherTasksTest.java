/*
 * Runs three more tasks against WapSite and checks the code and map fields each of them reports.
 */
package com.dalreren.action.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalreren.PayFixture;
import com.dalreren.RecordingObserver;
import com.dalreren.RecordingObserver.Update;
import com.dalreren.bean.Action;
import com.dalreren.stub.WapSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chapter update, monthly cancel and net connect. */
@RunWith(RobolectricTestRunner.class)
public class OtherTasksTest extends PayFixture {
	static final String P = "http://wap.cmread.com/r/p/";

	@Test
	public void chapterUpdateReadsTheNewestChapter() throws Exception {
		Update u = submit(Action.UPDATE_CHAPTERS, "url", P + "catalog?bid=1001").next();
		assertEquals("1500", u.code);
		// Book 1001's catalog on WapSite ends at chapter 30, so the id, the name and the count all
		// come out as 30.
		assertEquals("30", u.map.get("last_chapter_id"));
		assertEquals("第30章", u.map.get("last_chapter_name"));
		assertEquals("30", u.map.get("chapter_count"));
	}

	@Test
	public void monthlyCancelEndsThePlanOnce() throws Exception {
		// The plan has to be bought first: a login, a balance of 500, then a successful
		// MONTHLY_PAY, before any cancel.
		assertEquals(200, submit(Action.ONEKEY).next().what);
		site.giveBalance(WapSite.PHONE_USER, 500);
		assertEquals(200, submit(Action.MONTHLY_PAY, "url", P + "monthlyPay?nid=m1").next().what);
		// the detail hands its cancel link on to MONTHLY_CANCEL
		assertEquals("1800", submit(Action.MONTH_DETAIL, "nid", "m1", "month_direct_action", "MONTHLY_CANCEL").next().code);
		// The detail's 1800 starts with 18 like MONTHLY_CANCEL's codes, not with MONTH_DETAIL's
		// own 1600, so the cancel already ran from the detail. This second cancel of the ended
		// plan must therefore fail with 1889 and the site's error text.
		Update u = submit(Action.MONTHLY_CANCEL, "url", P + "monthlyCancel?nid=m1").next();
		assertEquals("1889", u.code);
		assertEquals("包月退订失败，请稍后再试", u.map.get("errdes"));
	}

	@Test
	public void netConnectReachesTheHomePage() throws Exception {
		RecordingObserver o = submit(Action.CM_NET_CONNECT);
		assertEquals("2200", o.next().code);
		// The logs are also the failure message, and they must contain text from the home page.
		assertTrue(o.logs.toString(), o.logs.toString().contains("手机阅读"));
	}
}
