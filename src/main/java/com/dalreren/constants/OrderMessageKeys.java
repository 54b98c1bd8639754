/*
 * A bare enum of three constants with no fields or methods.
 */
package com.dalreren.constants;

/** Field names of the parsed order page. */
public enum OrderMessageKeys {
	orderMsg, buyTenMsg, buyTwentyMsg
}
