/*
 * Carries a failed request's code and message, both readable separately.
 */
package com.cysavo.xuanpan.remote;

/**
 * A failed request: the server's status code (or a local code such as -100000 for a network
 * failure) and its message.
 */
public class HttpRemoteException extends Exception {

	private final int returnCode;
	private final String errorMessage;

	public HttpRemoteException(int returnCode, String errorMessage) {
		// The message joins both parts, e.g. 404 and Not Found give "404:Not Found".
		super(returnCode + ":" + errorMessage);
		this.returnCode = returnCode;
		this.errorMessage = errorMessage;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
