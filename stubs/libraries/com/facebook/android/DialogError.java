/*
 * Stand-in for the Facebook SDK: a dialog that failed to load.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
