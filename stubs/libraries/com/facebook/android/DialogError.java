/*
 * Stand-in for the Facebook SDK: a dialog that failed to load.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private final int errorCode;
	private final String failingUrl;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}
}
