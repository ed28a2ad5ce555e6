/*
 * Game activity built on JupiterActivity. It loads the native game library when the class loads
 * and answers the base class's configuration queries with constants: billing on, lifecycle helper
 * off, the in-app catalog, names and the rating-prompt mode. onCreate and onDestroy only forward
 * to the base class.
 */
package com.solderel.android.SpaceShooterBlitz;

import android.os.Bundle;

import com.solderel.JupiterActivity;
import com.solderel.PromptRateManager;

public class SpaceShooterBlitz extends JupiterActivity {
	static {
		// Loading happens in the static initializer, before any instance exists, so the library is
		// already in place when onCreate runs.
		System.loadLibrary("SpaceShooter");
	}

	/**
	 * These flags are static and never reassigned, so isBillingEnabled and usesLifecycleHelper
	 * return the same values for the whole process.
	 */
	private static boolean billingEnabled = true;
	private static boolean lifecycleHelperUsed = false; 
	
	private final static int MAX_STREAMS = 15;
	private final static String APP_PNAME = "com.solderel.android.SpaceShooterBlitz";
	private final static String APP_TITLE = "A Space Shooter Blitz";
	private final static String PREF_NAME = "SpaceShooterBlitz";
	
	/**
	 * Fourteen purchasable entries, all unmanaged. getCatalog returns this array itself rather
	 * than a copy, so every caller shares it.
	 */
	private final static CatalogEntry[] catalogEntries = {
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_remnants_tier_1", "Buy 10 000 Remnants",
				0.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_remnants_tier_2", "Buy 30 000 Remnants",
				1.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_remnants_tier_3", "Buy 100 000 Remnants",
				2.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_remnants_tier_4", "Buy 200 000 Remnants",
				3.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_remnants_tier_5", "Buy 300 000 Remnants",
			4.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_remnants_tier_6", "Buy 1 000 000 Remnants",
			9.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_tokens_tier_1", "Buy 10 Tokens",
			0.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_tokens_tier_2", "Buy 30 Tokens",
			1.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_tokens_tier_3", "Buy 50 Tokens",
			2.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_tokens_tier_4", "Buy 100 Tokens",
			4.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_tokens_tier_5", "Buy 200 Tokens",
			9.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_tokens_one_day", "Buy 1 Day Tokens Membership",
			6.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_tokens_one_week", "Buy 1 Week Tokens Membership",
			12.99f, Managed.UNMANAGED),
		new CatalogEntry("com.solderel.spaceshooterblitz.buy_lottery_ticket", "Buy Additionnal Lottery Ticket",
			1.99f, Managed.UNMANAGED)
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected final String[] getProductIds() {
		// A new array is built on each call, so a caller that changes it does not affect later
		// calls.
		return new String[]{"publish_stream", "read_stream", "publish_actions"};
	}

	@Override
	protected final CatalogEntry[] getCatalog() {
		return catalogEntries;
	}

	@Override
	public final boolean isBillingEnabled() {
		return billingEnabled;
	}

	@Override
	public final boolean usesLifecycleHelper() {
		return lifecycleHelperUsed;
	}
	
	@Override
	public final int getMinimumMemory() {
		return MAX_STREAMS;
	}
	
	@Override
	public final String getAppName() {
		return APP_TITLE;
	}

	@Override
	public final String getAppPackageName() {
		return APP_PNAME;
	}

	@Override
	public final String getPreferencesName() {
		return PREF_NAME;
	}
	
	@Override
	public final PromptRateManager.RemindMode getRemindMode() {
		return PromptRateManager.RemindMode.RemindMode_LEVELS_PLAYED;
	}
}
