/*
 * Checks the offer-wall calls of JupiterActivity and the analytics calls that end up in
 * f.events(). Display starts an activity of class e for a result. Coin requests report their delta
 * or an error to the engine after the main looper runs. The analytics test counts only the events
 * added after its start, and expects nothing after destroy.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.a.a.b.a;
import com.a.a.b.c;
import com.a.a.b.e;
import com.flurry.android.f;

import engine.Engine;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class OfferWallAndAnalyticsTest {
	@Test
	public void offerWallReturnIsReportedOnceAndCoinsOrErrorsReachTheEngine() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		Engine.clear();
		JupiterActivity.SponsorPayInit();
		JupiterActivity.SponsorPayDisplayOfferWall();
		ShadowActivity.IntentForResult wall = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(e.class.getName(), wall.intent.getComponent().getClassName());
		// The result is delivered twice, but the expected calls hold only one
		// ReturnedFromOfferWall, so a repeated return is not reported.
		shadowOf(activity).receiveResult(wall.intent, Activity.RESULT_OK, null);
		shadowOf(activity).receiveResult(wall.intent, Activity.RESULT_OK, null);

		// After c.credit(120), the first coin request reports a delta of 120 and the second
		// reports 0, so the credit is counted once. After c.fail, the next request ends in the
		// error callback instead.
		c.credit(120);
		JupiterActivity.SponsorPayRequestNewCoins();
		JupiterActivity.SponsorPayRequestNewCoins();
		shadowOf(Looper.getMainLooper()).idle();
		c.fail(a.a_2.SERVER_RETURNED_ERROR, "ERROR_INVALID_USER", "unknown user");
		JupiterActivity.SponsorPayRequestNewCoins();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("EngineSponsorPayReturnedFromOfferWall()", "EngineSponsorPayGotCoinsDelta(120)",
				"EngineSponsorPayGotCoinsDelta(0)", "EngineSponsorPayRequestCoinError()"), Engine.calls());
	}

	@Test
	public void flurryEventsReachTheSdkUntilTheActivityIsDestroyed() throws Exception {
		ActivityController<? extends JupiterActivity> controller = StartGame.launch();
		// before skips the events left by launch and earlier tests, so only this test's own events
		// are compared.
		int before = f.events().size();
		JupiterActivity.FlurryInit("flurry-key", false);
		JupiterActivity.FlurrySendEvent("LevelStart");
		JupiterActivity.FlurrySendEventWithValue("Score", 1200);
		JupiterActivity.FlurrySendEventWithValue("Ship", "Falcon");
		JupiterActivity.FlurrySendTimedEvent("Level1");
		JupiterActivity.FlurrySendTimedEventWithValue("Level2", 3);
		JupiterActivity.FlurrySendTimedEventWithValue("Level3", "won");
		JupiterActivity.FlurryStopTimedEventWithValue("Boss", 7);
		// Once the activity is destroyed, endSession is the last event and the AfterDestroy event
		// never appears.
		controller.pause().stop().destroy();
		JupiterActivity.FlurrySendEvent("AfterDestroy");

		List<String> events = f.events();
		assertEquals(Arrays.asList("startSession flurry-key", "logEvent LevelStart", "logEvent Score {Value=1200}",
				"logEvent Ship {Value=Falcon}", "endTimedEvent Level1", "endTimedEvent Level2 {Value=3}",
				"endTimedEvent Level3 {Value=won}", "logMessage Boss", "endSession"), events.subList(before, events.size()));
	}
}
