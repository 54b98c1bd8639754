/*
 * Checks that SuccessNotifier.notifySuccess passes what and map on to a target's public onSuccess,
 * and that a target without such a method does not make the call fail.
 */
package com.dalreren.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuccessNotifierTest {
	public static class Target {
		int what;
		Map map;

		public void onSuccess(int what, Map map) {
			this.what = what;
			this.map = map;
		}
	}

	@Test
	public void reachesAPublicOnSuccessAndSwallowsATargetWithout() {
		// This anonymous subclass is not itself a public class, yet the call must still reach the
		// onSuccess it inherits from the public Target.
		Target t = new Target() {
		};
		Map m = new HashMap();
		SuccessNotifier.notifySuccess(t, 200, m);
		assertEquals(200, t.what);
		assertSame(m, t.map);
		// The test passes only if no exception escapes for a plain Object.
		SuccessNotifier.notifySuccess(new Object(), 200, m);
	}
}
