/*
 * Mutable result record that starts as STATUS_OK with all numbers 0; copyFrom overwrites all four
 * fields, so one instance can be refilled from another.
 */
package com.melridex.mbsmap;

/**
 * Outcome of one HTTP request: status is the request state (ok, timeout, error, invalid url; a
 * timeout is retried), statusCode the HTTP code, idmts the server's Idmts header, maxAge the
 * cache lifetime the server gave.
 */
public class RequestResult {
	public static final int STATUS_OK = 0;
	public static final int STATUS_TIMEOUT = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATE_INVALID_URL = 3;
	/**
	 * Same value as STATUS_TIMEOUT, so a status of 1 matches both constants.
	 */
	public static final int STATE_RETRY = STATUS_TIMEOUT;

	public int status = STATUS_OK;
	public int statusCode = 0;
	public int idmts = 0;
	public int maxAge = 0;

	public void copyFrom(RequestResult other) {
		status = other.status;
		statusCode = other.statusCode;
		idmts = other.idmts;
		maxAge = other.maxAge;
	}
}
