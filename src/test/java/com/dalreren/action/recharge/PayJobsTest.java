/*
 * Each test submits through PayFixture and reads updates with expect, which always checks what and
 * checks the code only when one is given. Most tests first call login, a ONEKEY submission,
 * because WapSite answers a logged-in user differently, as monthDetailWithoutLoginAsksForIt shows.
 * site.giveBalance adds money where a purchase has to succeed.
 */
package com.dalreren.action.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalreren.PayFixture;
import com.dalreren.RecordingObserver;
import com.dalreren.RecordingObserver.Update;
import com.dalreren.bean.Action;
import com.dalreren.stub.WapSite;
import com.dalreren.util.PrefsUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each first-commit handler, submitted as the app does, against the WAP-site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest extends PayFixture {
	static final String P = "http://wap.cmread.com/r/p/";

	static Update expect(RecordingObserver o, int what, String code) throws Exception {
		Update u = o.next();
		assertEquals(what, u.what);
		// A null code skips the code check, for updates such as 203 redirects where the test does
		// not fix the code.
		if (code != null) {
			assertEquals(code, u.code);
		}
		return u;
	}

	void login() throws Exception {
		expect(submit(Action.ONEKEY), 200, "0200");
	}

	@Test
	public void monthDetailAfterOneKeyLogin() throws Exception {
		login();
		Update u = expect(submit(Action.MONTH_DETAIL, "nid", "m1"), 200, "1600");
		assertEquals("言情包月，每月5元", u.map.get("page_content"));
		// The confirm URL comes back absolute and with &amp; unescaped, the same rewriting
		// PageParser.getUrlFormat does.
		assertEquals(P + "monthlyPay?nid=m1&vt=9", u.map.get("MonthConfirmUrl"));
		assertEquals(P + "monthlyCancel?nid=m1", u.map.get("MonthCancelUrl"));
	}

	@Test
	public void monthDetailDirectPayLogsInThenGoesOnIntoMonthlyPay() throws Exception {
		// No login first: the direct action makes MONTH_DETAIL log in by itself and then go on
		// toward MONTHLY_PAY.
		RecordingObserver o = submit(Action.MONTH_DETAIL, "nid", "m2", "month_direct_action", "MONTHLY_PAY");
		Update u = expect(o, 203, null);
		// 203 with last_action MONTHLY_PAY means the pay step was sent to recharge, and the map
		// names the action it stopped in.
		assertEquals(P + "monthlyPay?nid=m2&vt=9", u.map.get("redirect_url"));
		assertEquals("MONTHLY_PAY", u.map.get("last_action"));
		assertTrue(o.logs.toString(), o.logs.toString().contains("ONEKEY>"));
	}

	@Test
	public void monthDetailWithoutLoginAsksForIt() throws Exception {
		Update u = expect(submit(Action.MONTH_DETAIL, "nid", "m1"), 201, "1604");
		// 201 with the interface URL and a login prompt in page_content is how the plug-in asks
		// for a login.
		assertTrue(((String) u.map.get("url")).startsWith(P + "MonthlyInterface.jsp?"));
		assertTrue(((String) u.map.get("page_content")).contains("请登录后继续"));
	}

	@Test
	public void monthlyPayNeedsRechargeUntilTheAccountHasMoney() throws Exception {
		login();
		String url = P + "monthlyPay?nid=m1&vt=9";
		// Without money the first MONTHLY_PAY is redirected (203) back to its own URL; after
		// giveBalance 500 the same URL succeeds with 1700.
		assertEquals(url, expect(submit(Action.MONTHLY_PAY, "url", url), 203, null).map.get("redirect_url"));
		site.giveBalance(WapSite.PHONE_USER, 500);
		expect(submit(Action.MONTHLY_PAY, "url", url), 200, "1700");
	}

	@Test
	public void rewardTicketIsClaimedOnlyOnce() throws Exception {
		login();
		String url = P + "reward?tid=t1";
		Update u = expect(submit(Action.REWARD_TICKET, "url", url), 200, "1900");
		assertEquals(P + "rewardResult?tid=t1&claimed=1", u.map.get("last_url"));
		assertEquals("领取成功，书券已放入您的账户", u.map.get("errdes"));
		// A second claim of t1 gives 1910 with what 400, and tid t3 gives the failure code 1989.
		u = expect(submit(Action.REWARD_TICKET, "url", url), 400, "1910");
		assertEquals("您已经领取过书券，请勿重复领取。", u.map.get("errdes"));
		assertEquals("领取书券失败，请稍后再试", expect(submit(Action.REWARD_TICKET, "url", P + "reward?tid=t3"), 400, "1989")
				.map.get("errdes"));
	}

	@Test
	public void registrationSavesTheVerifyImageThenChecksItsCode() throws Exception {
		String png = new File(context.getCacheDir(), "vc.png").getPath();
		expect(submit(Action.USER_NAME_REGIST_GET_VERIFY, "file_path", png), 200, "2000");
		// In a PNG file bytes 1 to 3 are the letters PNG, so this checks that the image was saved
		// under file_path.
		assertEquals("PNG", new String(Files.readAllBytes(new File(png).toPath()), 1, 3, "ISO-8859-1"));
		assertTrue(expect(submit(Action.USER_NAME_REGIST_COMMIT, "uname", "reader01", "passwd", "secret1", "verifyNum",
				site.lastCode()), 200, "2100").result);
		assertEquals("reader01", PrefsUtil.getString(context, "cm.user.name"));
		assertEquals("secret1", PrefsUtil.getString(context, "cm.user.password"));
		expect(submit(Action.USER_NAME_REGIST_GET_VERIFY, "file_path", png), 200, "2000");
		// Adding 9 to the code that was issued makes sure the code is wrong. The failure has what
		// 0 and code 2110, and the user saved earlier stays in prefs.
		Update u = expect(submit(Action.USER_NAME_REGIST_COMMIT, "uname", "reader02", "passwd", "secret1",
				"verifyNum", site.lastCode() + "9"), 0, "2110");
		assertEquals("请输入正确的验证码。", u.map.get("errdes"));
		assertEquals("reader01", PrefsUtil.getString(context, "cm.user.name"));
	}
}
