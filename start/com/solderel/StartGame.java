/*
 * Holds the shared launch steps used by every test here, plus one runnable test that prints what
 * the engine received. launch installs a Market on the application and keeps it in the static
 * field market. launchInstalled then resets static state that would survive between runs, launches
 * the activity and gives it window focus. showSurface must come after a launch because it drives
 * that activity's renderer directly.
 */
package com.solderel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solderel.billing.BillingService;

import engine.Engine;
import market.Market;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: the device's part and no more. It installs the market stand-in, launches the
 * manifest's launcher activity (create, start, resume, window focus), runs the GL thread's surface
 * callbacks and one frame, and prints the engine calls recorded. Run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	/**
	 * The surface size handed to the renderer; StartTest expects EngineResizeScreen(1280, 720).
	 */
	static final int SCREEN_WIDTH = 1280;
	static final int SCREEN_HEIGHT = 720;

	/**
	 * The Market from the latest launch; each call to launch replaces it.
	 */
	static Market market;

	/** Launches the manifest's launcher activity as the device does, with the market installed. */
	static ActivityController<? extends JupiterActivity> launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		market = Market.install(app);
		return launchInstalled();
	}

	/**
	 * Launches without installing a new Market, so whatever is installed on the application stays
	 * in place.
	 */
	static ActivityController<? extends JupiterActivity> launchInstalled() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// A fresh process: Robolectric keeps static fields across runs, so the market connection of
		// an earlier run is dropped.
		ReflectionHelpers.setStaticField(BillingService.class, "service", null);
		// Clearing here means the recorded calls start with this launch's own calls, such as the
		// EngineAppGotFocus from the focus change below.
		Engine.clear();
		// The manifest must declare a launcher activity; otherwise this intent is null and the
		// next line throws.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws a ClassCastException if the launcher is not a JupiterActivity.
		Class<? extends JupiterActivity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(JupiterActivity.class);
		// setup runs create, start, post-create, resume and makes the activity visible, but it
		// does not give window focus.
		ActivityController<? extends JupiterActivity> controller = Robolectric.buildActivity(launcher, intent).setup();
		controller.windowFocusChanged(true);
		// Runs the work posted during start so the tests see a settled activity.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The GL thread's part: the surface comes, gets the screen's size, and one frame is drawn. */
	static void showSurface(JupiterActivity activity) {
		// Called on the test thread with null GL arguments, since no GL context exists here.
		activity.renderer.onSurfaceCreated(null, null);
		activity.renderer.onSurfaceChanged(null, SCREEN_WIDTH, SCREEN_HEIGHT);
		activity.renderer.onDrawFrame(null);
	}

	@Test
	public void start() throws Exception {
		// Prints the recorded engine calls so a run shows what the engine got at start.
		Activity activity = launch().get();
		showSurface((JupiterActivity) activity);
		System.out.println("Started " + activity.getClass().getName() + "; the engine got:");
		for (String call : Engine.calls())
			System.out.println("  " + call);
	}
}
