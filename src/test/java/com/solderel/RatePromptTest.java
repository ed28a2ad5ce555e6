/*
 * Tests the rate-the-app prompt: when PromptRateManager may remind, how the later, decline and
 * rate answers change that, which store URL rating opens, and the typed preference accessors. The
 * first test shows that a fresh launch leaves the manager able to remind and counting levels, not
 * launches. Other tests switch to launch counting with initialize. The dialog test clicks the real
 * buttons of the shown dialog, which it finds by their position in its layout.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {
	/**
	 * The package name used in the expected store URLs and passed to initialize.
	 */
	private static final String PACKAGE = "com.solderel.android.SpaceShooterBlitz";

	private static Button dialogButton(int index) {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		return (Button) ((LinearLayout) content.getChildAt(0)).getChildAt(index + 1);
	}

	@Test
	public void freshInstallCountsLevelsUntilRatedOrDeclined() throws Exception {
		StartGame.launch();
		assertTrue(PromptRateManager.CanRemindRate());
		assertFalse(PromptRateManager.IsRated());
		assertFalse(PromptRateManager.IsVersionRated());

		// After a later answer, reminders stay off until five levels are counted: four increments
		// leave it false and the fifth makes it true.
		PromptRateManager.LaterAction();
		assertFalse(PromptRateManager.CanRemindRate());
		for (int level = 0; level < 4; level++)
			PromptRateManager.IncrementLevelsPlayedCount();
		PromptRateManager.IncrementLaunchCount();
		assertFalse("launches do not count in the levels mode", PromptRateManager.CanRemindRate());
		PromptRateManager.IncrementLevelsPlayedCount();
		assertTrue(PromptRateManager.CanRemindRate());

		// A decline turns reminders off for good: five more levels, enough after a later answer,
		// still give false, and the app is still not rated.
		PromptRateManager.NoAction();
		for (int level = 0; level < 5; level++)
			PromptRateManager.IncrementLevelsPlayedCount();
		assertFalse(PromptRateManager.CanRemindRate());
		assertFalse(PromptRateManager.IsRated());
	}

	@Test
	public void launchesModeCountsLaunches() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		// Re-initialises in launch-counting mode. After a later answer, two launches give false
		// and the third gives true.
		PromptRateManager.initialize(activity, "A Space Shooter Blitz", PACKAGE, PromptRateManager.RemindMode.RemindMode_APP_LAUNCHES);
		PromptRateManager.LaterAction();
		PromptRateManager.IncrementLaunchCount();
		PromptRateManager.IncrementLaunchCount();
		assertFalse(PromptRateManager.CanRemindRate());
		PromptRateManager.IncrementLaunchCount();
		assertTrue(PromptRateManager.CanRemindRate());
	}

	@Test
	public void ratingOpensTheStoreAndMarksThisVersionRated() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		PromptRateManager.YesAction(1);
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE,
				shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		PromptRateManager.YesAction(0);
		assertEquals("market://details?id=" + PACKAGE, shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(PromptRateManager.IsRated());
		assertTrue(PromptRateManager.IsVersionRated());
		assertFalse(PromptRateManager.CanRemindRate());
	}

	@Test
	public void dialogButtonsRunTheirActions() throws Exception {
		JupiterActivity activity = StartGame.launch().get();
		PromptRateManager.ShowRateDialog();
		Button later = dialogButton(1);
		assertEquals("I will later.", later.getText().toString());
		later.performClick();
		assertFalse(PromptRateManager.CanRemindRate());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		PromptRateManager.ShowRateDialog();
		dialogButton(2).performClick();
		// Writing the level count directly as 9, above the five a later answer needs, still gives
		// no reminder after a decline.
		PromptRateManager.SetSharedPrefInt("LevelsPlayedCount", 9);
		assertFalse("declined: no more reminders", PromptRateManager.CanRemindRate());

		PromptRateManager.ShowRateDialog();
		dialogButton(0).performClick();
		assertTrue(PromptRateManager.IsVersionRated());
		assertEquals("market://details?id=" + PACKAGE, shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		// A null here shows the rate button started exactly one activity.
		assertNull("the store opens once", shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void genericAccessorsKeepValues() throws Exception {
		StartGame.launch();
		PromptRateManager.SetSharedPrefBool("b", true);
		PromptRateManager.SetSharedPrefInt("i", 7);
		// 1L << 40 is 1099511627776, beyond the int range, so a value stored or read as an int
		// would fail the check below. 0.5f is exact in binary, so a delta of 0 is enough.
		PromptRateManager.SetSharedPrefLong("l", 1L << 40);
		PromptRateManager.SetSharedPrefFloat("f", 0.5f);
		PromptRateManager.SetSharedPrefString("s", "text");
		StartGame.launch();
		assertTrue(PromptRateManager.GetSharedPrefBool("b", false));
		assertEquals(7, PromptRateManager.GetSharedPrefInt("i", 0));
		assertEquals(1L << 40, PromptRateManager.GetSharedPrefLong("l", 0));
		assertEquals(0.5f, PromptRateManager.GetSharedPrefFloat("f", 0), 0);
		assertEquals("text", PromptRateManager.GetSharedPrefString("s", ""));
	}
}
