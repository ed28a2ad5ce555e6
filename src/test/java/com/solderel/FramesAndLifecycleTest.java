/*
 * Checks how JupiterActivity and its renderer turn frame callbacks and lifecycle steps into Engine
 * calls, in order. Lifecycle steps also leave traces in Controller.calls() and f.events(), and the
 * tests read the last entry of each. Engine.clear() after setup keeps launch-time calls out of the
 * expected lists.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.bda.controller.Controller;
import com.flurry.android.f;

import engine.Engine;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FramesAndLifecycleTest {
	@Test
	public void framesReachTheEngineAndALaterSurfaceResetsTheContext() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		JupiterRenderer renderer = activity.renderer;
		Engine.clear();

		// The renderer is called directly with null GL objects. The first surface creation
		// initialises the engine, and a later creation resets the graphic context instead of
		// initialising a second time.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		// Advancing the clock 250 ms before the frame makes the delta passed to the engine 0.25
		// seconds, followed by EngineUpdate.
		ShadowSystemClock.advanceBy(Duration.ofMillis(250));
		renderer.onDrawFrame(null);
		renderer.onSurfaceCreated(null, null);
		assertEquals(Arrays.asList("EngineInit()", "EngineResizeScreen(800, 480)", "EngineSetCurrentDeltaTime(0.25)",
				"EngineUpdate()", "EngineGraphicContextReset()"), Engine.calls());
	}

	@Test
	public void pauseFlushesAndResumeWaitsForFocus() throws Exception {
		ActivityController<? extends JupiterActivity> controller = StartGame.launch();
		// Focus is dropped before the calls are cleared, so the later resume starts without focus.
		controller.windowFocusChanged(false);
		Engine.clear();

		controller.pause();
		// A pause flushes the graphic context twice, and the last call on Controller is onPause.
		assertEquals(Arrays.asList("EngineGraphicFlushContext()", "EngineGraphicFlushContext()"), Engine.calls());
		assertEquals("onPause", Controller.calls().get(Controller.calls().size() - 1));
		Engine.clear();

		controller.resume();
		// A resume without window focus leaves the device counted as locked. Regaining focus
		// clears that, enables pause again and sends only EngineAppGotFocus.
		assertTrue(JupiterActivity.isDeviceLocked());
		controller.windowFocusChanged(true);
		assertFalse(JupiterActivity.isDeviceLocked());
		assertTrue(JupiterActivity.isPauseEnabled());
		assertEquals(Collections.singletonList("EngineAppGotFocus()"), Engine.calls());
		assertEquals("onResume", Controller.calls().get(Controller.calls().size() - 1));
	}

	@Test
	public void focusChangesReachTheEngineAndAMuteIsUndoneOnResume() throws Exception {
		ActivityController<? extends JupiterActivity> controller = StartGame.launch();
		JupiterActivity activity = controller.get();
		Engine.clear();

		controller.windowFocusChanged(false);
		// The headset hook key mutes the sound. A pause and resume then flushes twice and unmutes,
		// so the mute does not outlast the resume.
		activity.onKeyDown(KeyEvent.KEYCODE_HEADSETHOOK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		assertTrue(JupiterActivity.GetSoundMuted());
		controller.pause().resume();
		assertFalse(JupiterActivity.GetSoundMuted());
		assertEquals(Arrays.asList("EngineAppLostFocus()", "EngineMuteSound()", "EngineGraphicFlushContext()",
				"EngineGraphicFlushContext()", "EngineUnMuteSound()"), Engine.calls());
	}

	@Test
	public void destroyReleasesEverythingThenShutsTheEngineDown() throws Exception {
		ActivityController<? extends JupiterActivity> controller = StartGame.launch();
		// Starting a session first gives destroy one to end.
		JupiterActivity.FlurryInit("flurry-key", false);
		Engine.clear();

		controller.pause().stop().destroy();
		// Idling the main looper runs any work posted during destroy before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// Destroy shuts the engine down after the two pause flushes. It also closes the purchase
		// database and unbinds at least one service connection, and it leaves endSession last in
		// f.events() and exit last on Controller.
		assertEquals(Arrays.asList("EngineGraphicFlushContext()", "EngineGraphicFlushContext()", "EngineShutdown()"),
				Engine.calls());
		assertFalse(controller.get().purchaseDatabase.isOpen());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
		assertEquals("endSession", f.events().get(f.events().size() - 1));
		assertEquals("exit", Controller.calls().get(Controller.calls().size() - 1));
	}
}
