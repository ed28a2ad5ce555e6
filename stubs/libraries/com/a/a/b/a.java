/*
 * Stand-in for the offer-wall SDK (obfuscated names as the app calls them): the currency server's
 * error answer. c() is its kind, d() the server's error code and e() its message.
 */
package com.a.a.b;

public class a {
	public enum a_2 {
		ERROR_NO_INTERNET_CONNECTION, ERROR_INVALID_RESPONSE, SERVER_RETURNED_ERROR, ERROR_OTHER
	}

	private final a_2 kind;
	private final String code;
	private final String message;

	a(a_2 kind, String code, String message) {
		this.kind = kind;
		this.code = code;
		this.message = message;
	}

	public a_2 c() {
		return kind;
	}

	public String d() {
		return code;
	}

	public String e() {
		return message;
	}

	@Override
	public String toString() {
		return kind + " " + code + " " + message;
	}
}
