/*
 * Request methods; tasks choose POST whenever they have a form to send.
 */
package com.dalreren.net;

public enum HttpMethod {
	GET, POST
}
