/*
 * Checks login: a user registered through the plug-in can then log in with ACCOUNT, and ONEKEY
 * fails on a page that is not a login page.
 */
package com.dalreren.action.recharge;

import static org.junit.Assert.assertEquals;

import com.dalreren.PayFixture;
import com.dalreren.bean.Action;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest extends PayFixture {
	@Test
	public void accountLogsInWithTheUserRegisteredThroughThePlugIn() throws Exception {
		String png = new File(context.getCacheDir(), "vc.png").getPath();
		assertEquals(200, submit(Action.USER_NAME_REGIST_GET_VERIFY, "file_path", png).next().what);
		// site.lastCode() is the verify code WapSite handed out for the image just fetched.
		assertEquals(200, submit(Action.USER_NAME_REGIST_COMMIT, "uname", "reader07", "passwd", "secret7", "verifyNum",
				site.lastCode()).next().what);
		// ACCOUNT is submitted without uname or passwd, so its 0400 depends on the credentials the
		// registration left in prefs.
		assertEquals("0400", submit(Action.ACCOUNT).next().code);
	}

	@Test
	public void oneKeyOnAPageThatIsNoLoginPageFails() throws Exception {
		// The URL is a path WapSite serves as no login page, and ONEKEY reports 0289 for it.
		assertEquals("0289", submit(Action.ONEKEY, "url", "http://wap.cmread.com/sso/nope").next().code);
	}
}
