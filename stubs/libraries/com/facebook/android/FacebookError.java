/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): an error that Facebook answered.
 * a() is the error's type.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private final String type;
	private final int code;

	public FacebookError(String message) {
		this(message, null, 0);
	}

	public FacebookError(String message, String type, int code) {
		super(message);
		this.type = type;
		this.code = code;
	}

	public String a() {
		return type;
	}

	public int getErrorCode() {
		return code;
	}
}
