/*
 * Base for the pay plug-in tests. Before each test it starts a new WapSite and stores what start()
 * returns under pay_config; after each test it stops the site. submit hands one action to
 * TaskDispatcher together with a fresh RecordingObserver, and the test reads the outcome from that
 * observer.
 */
package com.dalreren;

import android.content.Context;

import com.dalreren.action.TaskDispatcher;
import com.dalreren.bean.Action;
import com.dalreren.stub.WapSite;
import com.dalreren.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Starts the WAP-site stand-in and points the plug-in's settings at it, as the app would. */
public abstract class PayFixture {
	protected Context context;
	protected WapSite site;

	@Before
	public void startSite() throws Exception {
		context = RuntimeEnvironment.getApplication();
		site = new WapSite();
		PrefsUtil.putString(context, "pay_config", site.start());
	}

	@After
	public void stopSite() {
		site.stop();
	}

	/** Submits the action with params given as key, value, key, value ... */
	protected RecordingObserver submit(Action action, String... keysAndValues) {
		// keysAndValues must have an even length: with an odd length the last key's value would be
		// read past the end of the array.
		Map params = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		// The observer and the dispatcher both get action.ordinal(), so getActionOrdinal agrees
		// with the action that was submitted.
		RecordingObserver observer = new RecordingObserver(action.ordinal());
		TaskDispatcher.submit(context, params, action.ordinal(), observer);
		return observer;
	}
}
