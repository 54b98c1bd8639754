/*
 * Holds one constant version string and hands it out through a static getter.
 */
package com.dalreren.api;

public class UtilDalreren {
	/** Version of the pay plug-in build, written into every task's log. */
	private static final String PAY_DEX_TIME = "1.0";

	public static String getPayDexTime() {
		return PAY_DEX_TIME;
	}
}
