/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt): an error that Facebook answered.
 * a() is the error's type.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	private final String type;

	public FacebookError(String message) {
		this(message, null);
	}

	public FacebookError(String message, String type) {
		super(message);
		this.type = type;
	}

	public String a() {
		return type;
	}
}
