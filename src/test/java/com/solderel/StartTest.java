/*
 * Checks what launching the manifest's launcher activity sets up: landscape orientation, a hidden
 * video view and the GL view both inside frameLayout, the purchase database, a billing check, a
 * bound service, controller init and rate-prompt availability. It then draws one GL frame and
 * asserts the exact order of the engine calls.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.bda.controller.Controller;

import engine.Engine;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherActivityShowsTheGameAndStartsTheEngine() throws Exception {
		JupiterActivity activity = StartGame.launch().get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).screenOrientation);
		FrameLayout frame = (FrameLayout) activity.findViewById(R.id.frameLayout);
		assertSame(frame, activity.getVideoView().getParent());
		assertEquals(View.INVISIBLE, activity.getVideoView().getVisibility());
		assertSame(frame, activity.getGLView().getParent());
		assertNotNull(activity.purchaseDatabase);
		assertTrue("billing checked with the market", JupiterActivity.IsBillingSupported());
		// A non-empty list shows the activity bound at least one service while starting.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		assertTrue(Controller.calls().contains("init"));
		assertTrue(PromptRateManager.CanRemindRate());

		StartGame.showSurface(activity);
		// EngineAppGotFocus comes from the window focus that launch gives. The resize carries
		// StartGame's 1280x720, and the first frame's delta time is 0.0.
		assertEquals(Arrays.asList("EngineAppGotFocus()", "EngineInit()", "EngineResizeScreen(1280, 720)",
				"EngineSetCurrentDeltaTime(0.0)", "EngineUpdate()"), Engine.calls());
	}
}
