/*
 * Collects the messages logged under one tag in the order they were pushed, keeping only the
 * category and summary from the most recent push.
 */
package com.dalreren.action;

import java.util.Stack;

public class LogEntry {
	private Stack entries = new Stack();
	private String summary;
	private String category;

	public Stack getEntries() {
		return entries;
	}

	public void push(String entry, String category, String desc) {
		entries.add(entry);
		this.summary = desc;
		this.category = category;
	}

	public String getSummary() {
		return summary;
	}

	public String getCategory() {
		return category;
	}

}
