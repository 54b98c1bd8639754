/*
 * Carries one task outcome: PageTask.dispatchResult fills result, what and errType before
 * dispatching, and tasks add their fields to map.
 */
package com.dalreren.bean;

import java.util.HashMap;
import java.util.Map;

public class MsgResult {
	public boolean result;
	public int what;
	public Exception exception;
	public ErrType errType = new ErrType();
	public Map map;

	public MsgResult() {
		this(null);
	}

	/** Keeps the given map (a null one is replaced by an empty map). */
	public MsgResult(Map map) {
		this.map = map != null ? map : new HashMap();
	}
}
