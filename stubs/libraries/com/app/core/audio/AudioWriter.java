/*
 * Stand-in for the outside audio library com.app.core.audio, which no registry serves. The app
 * uses it only as a lifecycle helper (start and stop with the activity); here it only keeps
 * whether it runs.
 */
package com.app.core.audio;

public class AudioWriter {
	private boolean running = false;

	public void start() {
		running = true;
	}

	public void stop() {
		running = false;
	}
}
