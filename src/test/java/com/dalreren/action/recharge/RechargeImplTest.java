/*
 * Checks the recharge actions. ALIPAYRECHARGE returns a cashier URL for the app to open. The
 * phone-bill path goes from the operator page through a verify code to the commit, where WapSite
 * leaves the request waiting for the operator.
 */
package com.dalreren.action.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalreren.PayFixture;
import com.dalreren.RecordingObserver.Update;
import com.dalreren.bean.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeImplTest extends PayFixture {
	/**
	 * The recharge pages sit below /r/p/recharge/, unlike the P used in the other tests.
	 */
	static final String P = "http://wap.cmread.com/r/p/recharge/";

	@Test
	public void alipayHandsTheCashierToTheApp() throws Exception {
		Update u = submit(Action.ALIPAYRECHARGE).next();
		assertEquals("1000", u.code);
		String url = (String) u.map.get("url");
		// Only the start of the URL is checked, because the value after order= is not fixed.
		assertTrue(url, url.startsWith("http://wap.cmread.com/pay/alipay/cashier?amount=1000&order="));
	}

	@Test
	public void phoneBillRechargeGoesAsFarAsTheOperatorConfirms() throws Exception {
		Update u = submit(Action.TELECOMRECHARGE).next();
		assertEquals("1200", u.code);
		assertEquals(P + "phone?way=telecom", u.map.get("commit_url"));
		u = submit(Action.UNICOMRECHARGE).next();
		assertEquals("1100", u.code);
		assertEquals(P + "phone?way=unicom", u.map.get("commit_url"));
		u = submit(Action.RECHARGE_PULL_VERIFY_CODE, "url", P + "phone?way=unicom", "phone", "13900139000").next();
		assertEquals("1300", u.code);
		// The commit URL carries way and the phone number that was given, and it is passed
		// unchanged to RECHARGE_ENSURE_COMMIT below.
		assertEquals(P + "commit?way=unicom&phone=13900139000", u.map.get("commit_url"));
		u = submit(Action.RECHARGE_ENSURE_COMMIT, "url", (String) u.map.get("commit_url"), "verify_code", site.lastCode()).next();
		assertEquals("1410", u.code);
		// 1410 with what 400 is what the plug-in reports when WapSite accepts the recharge but the
		// operator has not yet confirmed it.
		assertEquals(400, u.what);
		assertEquals("充值请求已受理，等待运营商确认", u.map.get("errdes"));
	}
}
