/*
 * Reads the stored text once, at construction, and parses it as JSON. Later changes to the setting
 * show only in a new AppConfig, and startUrl and NetConnectTask create a new one on every lookup.
 */
package com.dalreren.config;

import android.content.Context;

import com.dalreren.util.DzLogger;
import com.dalreren.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON object that the app stores through PrefsUtil under "pay_config". */
public class AppConfig {
	public static final String KEY = "pay_config";
	private final String config;
	private JSONObject json;

	public AppConfig(Context context) {
		String text = PrefsUtil.getString(context, KEY);
		config = text == null ? "" : text;
		// Missing or malformed text leaves json null, so every getValue returns null.
		if (!config.isEmpty()) {
			try {
				json = new JSONObject(config);
			} catch (JSONException e) {
				DzLogger.logError("bad " + KEY + ": " + e);
			}
		}
	}

	public String getConfig() {
		return config;
	}

	public String getValue(String key) {
		// An absent key or a JSON null gives null; other values come back as text through
		// optString.
		return json == null || json.isNull(key) ? null : json.optString(key);
	}

	public String getMonthlyUrl() {
		return getValue("monthly_url");
	}

	public String getNoMsisdnRegisterUrl() {
		return getValue("no_msisdn_register_url");
	}

	public String getVerifyCodeUrl() {
		return getValue("verify_code_url");
	}

	public String getRegisterUrl() {
		return getValue("register_url");
	}
}
