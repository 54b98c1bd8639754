/*
 * Fetches the catalogue page with one GET and always parses it with the update-chapters template,
 * whatever page type was detected. On success the parsed fields are merged into the result map and
 * reported as 200. The detected type only rejects a login page and, on failure, picks the code
 * through dispatchUnresolved.
 */
package com.dalreren.action.recharge;

import android.content.Context;

import com.dalreren.bean.Action;
import com.dalreren.bean.MsgResult;
import com.dalreren.constants.PageType;
import com.dalreren.net.HttpMethod;
import com.dalreren.net.HttpRequest;
import com.dalreren.parse.PageParser;
import com.dalreren.parse.ParamMap;

import java.io.IOException;
import java.util.Map;

/** Reads the newest chapter and the chapter count off the book's catalogue page at params "url". */
public class ChapterUpdateTask extends PageTask {
	public ChapterUpdateTask(Context context, Map params, Action action) {
		super(context, params, action);
	}

	@Override
	void execute(MsgResult result, HttpRequest request, PageParser parser) throws IOException {
		// There is no setting fallback: without params "url" the task ends with 70.
		String url = startUrl(result, null);
		if (url == null) {
			return;
		}
		request.execute(context, url, HttpMethod.GET, null, false, null);
		String html = request.getContent();
		notifyLog("(handleCatalogPage)", html, url);
		PageType type = parser.detectPageType(html);
		ParamMap fields = parser.parseResponse(html, PageType.E_PAGE_UPDATE_CHAPTERS);
		if (fields != null && type != PageType.E_PAGE_TYPE_LOGIN) {
			result.map.putAll(fields);
			dispatchResult(result, true, 200, 0);
		} else {
			dispatchUnresolved(result, type, null);
		}
	}
}
