/*
 * Stand-in for the MOGA pad library. A pad is a device, so this is a plain stand-in: it reports no
 * pad (not connected, every key up, sticks and triggers at 0) until a test's or a try's own call
 * connects one (connectPad) and sets its keys (setKey) and axes (setAxis). The lifecycle calls it
 * gets are kept in calls().
 */
package com.bda.controller;

import android.content.Context;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Controller {
	public static final int STATE_CONNECTION = 1;
	public static final int ACTION_DISCONNECTED = 0;
	public static final int ACTION_CONNECTED = 1;

	private static boolean padConnected = false;
	private static final Set<Integer> keysDown = new HashSet<Integer>();
	private static final Map<Integer, Float> axes = new HashMap<Integer, Float>();
	private static final List<String> calls = new ArrayList<String>();

	private Controller() {
	}

	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public static synchronized void connectPad(boolean connected) {
		padConnected = connected;
		if (!connected) {
			keysDown.clear();
			axes.clear();
		}
	}

	public static synchronized void setKey(int keyCode, boolean down) {
		if (down)
			keysDown.add(keyCode);
		else
			keysDown.remove(keyCode);
	}

	public static synchronized void setAxis(int axis, float value) {
		axes.put(axis, value);
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	/**
	 * Returns true without binding to anything, whereas MOGA's init binds to the pad service and
	 * returns whether that worked.
	 */
	public boolean init() {
		calls.add("init");
		return true;
	}

	public void exit() {
		calls.add("exit");
	}

	public void onPause() {
		calls.add("onPause");
	}

	public void onResume() {
		calls.add("onResume");
	}

	public int getState(int state) {
		if (state == STATE_CONNECTION)
			return padConnected ? ACTION_CONNECTED : ACTION_DISCONNECTED;
		return 0;
	}

	public int getKeyCode(int keyCode) {
		return (padConnected && keysDown.contains(keyCode)) ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;
	}

	public float getAxisValue(int axis) {
		Float value = axes.get(axis);
		return (padConnected && value != null) ? value : 0.0f;
	}
}
