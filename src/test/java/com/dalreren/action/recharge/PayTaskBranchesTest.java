/*
 * Checks branches that the purchase and login tasks share. Some branches show only in how often a
 * step ran, so those tests count log lines by prefix.
 */
package com.dalreren.action.recharge;

import static org.junit.Assert.assertEquals;

import com.dalreren.PayFixture;
import com.dalreren.RecordingObserver;
import com.dalreren.RecordingObserver.Update;
import com.dalreren.bean.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branches the six tasks rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayTaskBranchesTest extends PayFixture {
	static long count(RecordingObserver o, String prefix) {
		// Each line starts with the logged code, so the prefix is matched against that code.
		return o.logs.stream().filter(l -> l.startsWith(prefix)).count();
	}

	@Test
	public void loginMetMidFlowLogsInThenResubmitsTheAction() throws Exception {
		RecordingObserver o = submit(Action.SINGLECHAPTER, "url", "http://wap.cmread.com/r/p/chapter?bid=1001&cid=3");
		Update u = o.next();
		assertEquals("0600", u.code);
		assertEquals(203, u.what);
		// One ONEKEY line and two SINGLECHAPTER lines: the login met on the chapter page was
		// carried out and the action was then run a second time, and the final 203 comes from that
		// second run.
		assertEquals(1, count(o, "ONEKEY>"));
		assertEquals(2, count(o, "SINGLECHAPTER>"));
	}

	@Test
	public void pageNotUnderstoodIsRetriedThenGivenUp() throws Exception {
		RecordingObserver o = submit(Action.SINGLECHAPTER, "url", "http://wap.cmread.com/");
		assertEquals("0689", o.next().code);
		// The site root is not a chapter page. handleChapterPage must log exactly four times
		// before 0689, so changing the retry limit changes this count.
		assertEquals(4, count(o, "(handleChapterPage)"));
	}

	@Test
	public void wrongPasswordAsksForLoginAgain() throws Exception {
		Update u = submit(Action.ACCOUNT, "uname", "reader07", "passwd", "wrong").next();
		assertEquals("0404", u.code);
		assertEquals(201, u.what);
		assertEquals("用户名或密码错误", u.map.get("errdes"));
	}

	@Test
	public void purchaseWithoutUrlMissesAParameter() throws Exception {
		// TWEENTYCHAPTERS with no url: its 09 prefix followed by the missing-parameter 70.
		assertEquals("0970", submit(Action.TWEENTYCHAPTERS).next().code);
	}
}
