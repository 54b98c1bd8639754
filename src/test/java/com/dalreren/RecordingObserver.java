/*
 * The test side of an Observer. update calls become Update records, queued in the order they
 * arrive; addLog lines go into a list; next() hands the test one queued update at a time and fails
 * the test if none comes within 30 seconds. Each submission gets its own instance, made with the
 * ordinal of its action.
 */
package com.dalreren;

import static org.junit.Assert.assertNotNull;

import com.tormedex.pay.Observer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's part: an Observer that keeps what the plug-in reports. */
public class RecordingObserver extends Observer {
	/**
	 * Each entry is code, message and url joined by spaces, so a test can match the start of a
	 * code such as "ONEKEY>". CopyOnWriteArrayList lets a test go through the list while entries
	 * are still being appended.
	 */
	public final List<String> logs = new CopyOnWriteArrayList<>();
	/**
	 * Because the queue blocks, next() can wait on the test thread until update delivers a record.
	 */
	private final transient BlockingQueue<Update> updates = new LinkedBlockingQueue<>();
	private final int actionOrdinal;

	public RecordingObserver(int actionOrdinal) {
		this.actionOrdinal = actionOrdinal;
	}

	public static class Update {
		public boolean result;
		public int what;
		public Exception exception;
		public String code;
		public Map map;
	}

	@Override
	public void update(boolean result, int what, Exception e, String code, String des, Map map) {
		Update u = new Update();
		u.result = result;
		u.what = what;
		u.exception = e;
		u.code = code;
		u.map = map;
		updates.add(u);
	}

	@Override
	public void addLog(String code, String msg, String url) {
		logs.add(code + " " + msg + " " + url);
	}

	@Override
	public int getActionOrdinal() {
		return actionOrdinal;
	}

	/** The next update, waiting for it at most 30 s. */
	public Update next() throws InterruptedException {
		// poll returns null when the timeout runs out, and assertNotNull turns that into a failure
		// with the message "no update".
		Update u = updates.poll(30, TimeUnit.SECONDS);
		assertNotNull("no update", u);
		return u;
	}
}
