/*
 * Holds recent log text per tag in a LimitedCache created with capacity 10. Every access is
 * synchronized on that cache. Writers append through addLog, and readers get either the joined
 * messages or the latest category and summary. The readers return "null" as a string when the tag
 * is null.
 */
package com.dalreren.action;

import com.dalreren.util.LimitedCache;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Stack;

public class PayLog {
	private static LimitedCache logCache = new LimitedCache(10);
	public static String lastMessage = "";
	public static long lastTimestamp = 0L;

	/**
	 * Turns an exception's printed stack trace into a string.
	 */
	public static String stackTraceOf(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		return sw.toString();
	}

	public static void removeLog(String tag) {
		synchronized (logCache) {
			if (tag != null) {
				logCache.remove(tag);
			}
		}
	}

	public static void addLog(String tag, String message, String category, String desc) {
		synchronized (logCache) {
			if (tag != null) {
				// The first message for a tag creates its entry; later messages append to it.
				LogEntry entry = (LogEntry) logCache.get(tag);
				if (entry == null) {
					entry = new LogEntry();
					logCache.put(tag, entry);
				}
				entry.push(message, category, desc);
			}
		}
	}

	public static String getLogs(String tag) {
		String value = "";
		synchronized (logCache) {
			if (tag == null) {
				value = "null";
			} else {
				LogEntry entry = (LogEntry) logCache.get(tag);
				if (entry != null) {
					Stack entries = entry.getEntries();
					StringBuilder sb = new StringBuilder();
					// Messages are joined oldest first with no separator. A tag with no entry
					// yields "" here, while a null tag yields "null".
					for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
						String e = (String) iterator.next();
						sb.append(e);
					}
					value = sb.toString();
				}
			}
			return value;
		}
	}

	public static String getCategoryOf(String tag) {
		String category = "";
		synchronized (logCache) {
			if (tag == null) {
				category = "null";
			} else {
				LogEntry entry = (LogEntry) logCache.get(tag);
				if (entry != null) {
					category = entry.getCategory();
					// A null tag, an unknown tag and an empty or null category all give "null";
					// getSummaryOf below follows the same rules.
					if (category == null || "".equals(category)) {
						category = "null";
					}
				} else {
					category = "null";
				}
			}
			return category;
		}
	}

	public static String getSummaryOf(String tag) {
		String summary = "";
		synchronized (logCache) {
			if (tag == null) {
				summary = "null";
			} else {
				LogEntry entry = (LogEntry) logCache.get(tag);
				if (entry != null) {
					summary = entry.getSummary();
					if (summary == null || "".equals(summary)) {
						summary = "null";
					}
				} else {
					summary = "null";
				}
			}
			return summary;
		}
	}
}
