/*
 * Stand-in for the outside network library's exception type (not shipped with this project):
 * the book-server client throws it when a request fails.
 */
package com.iss.net.http;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
