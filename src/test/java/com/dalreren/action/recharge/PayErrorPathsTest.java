/*
 * Drives several actions into the error branches they share and checks that each reports its own
 * action code followed by the branch's two digits: 96 without a network, 90 for a page that does
 * not exist, 70 when a required parameter is missing.
 */
package com.dalreren.action.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dalreren.PayFixture;
import com.dalreren.RecordingObserver.Update;
import com.dalreren.bean.Action;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error paths that the first-commit handlers share. */
@RunWith(RobolectricTestRunner.class)
public class PayErrorPathsTest extends PayFixture {
	static final String P = "http://wap.cmread.com/r/p/";

	/**
	 * Adding a.actionCode() in front lets one expected suffix serve every action, for example the
	 * same 96 for MONTH_DETAIL and MONTHLY_PAY.
	 */
	Update expect(Action a, String code, String... params) throws Exception {
		Update u = submit(a, params).next();
		assertEquals(a.actionCode() + code, u.code);
		return u;
	}

	@Test
	public void noNetworkIs96() throws Exception {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		expect(Action.MONTH_DETAIL, "96", "nid", "m1");
		expect(Action.MONTHLY_PAY, "96", "url", P + "monthlyPay?nid=m1");
		expect(Action.USER_NAME_REGIST_GET_VERIFY, "96", "file_path", new File(context.getCacheDir(), "v.png").getPath());
	}

	@Test
	public void emptyPageIs90() throws Exception {
		// nid m9 names a book bag WapSite does not have, and the page's own message reaches
		// errdes.
		assertEquals("您访问的书包不存在", expect(Action.MONTH_DETAIL, "90", "nid", "m9").map.get("errdes"));
		expect(Action.MONTHLY_PAY, "90", "url", P + "monthlyPay?nid=m9");
	}

	@Test
	public void missingUrlOrFilePathIs70() throws Exception {
		// No params at all, so MONTH_DETAIL gets no nid and the registration gets no file_path.
		expect(Action.MONTH_DETAIL, "70");
		expect(Action.USER_NAME_REGIST_GET_VERIFY, "70");
	}
}
