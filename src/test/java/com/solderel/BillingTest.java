/*
 * Robolectric tests that drive billing through StartGame and its Market, then check the list
 * Engine records, the PurchaseDatabase and the market's request log. idle runs queued main-looper
 * work, which is where ResponseHandler's posted callbacks land, so most tests idle before
 * asserting.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.solderel.billing.PurchaseDatabase;

import engine.Engine;
import market.Market;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private static final String TOKENS = "com.solderel.spaceshooterblitz.buy_tokens_tier_1";

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens its own PurchaseDatabase handle and reads the _id column, which holds the product ids
	 * owned now; it closes both the cursor and the database.
	 */
	private static List<String> ownedInDatabase(Context context) {
		List<String> owned = new ArrayList<String>();
		PurchaseDatabase db = new PurchaseDatabase(context);
		Cursor cursor = db.queryAllPurchasedItems();
		while (cursor.moveToNext())
			owned.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
		cursor.close();
		db.close();
		return owned;
	}

	/** An activity whose one product is managed, to follow ownership. */
	public static class ManagedCatalogActivity extends JupiterActivity {
		@Override
		protected CatalogEntry[] getCatalog() {
			return new CatalogEntry[] { new CatalogEntry("test.managed_item", "Remove Ads", 1.99f, Managed.MANAGED) };
		}
	}

	@Test
	public void catalogGivesEachEntry() throws Exception {
		StartGame.launch();
		// The catalog size and the sample entries, indexed by short, come from the game's default
		// catalog.
		assertEquals(14, JupiterActivity.GetProductCount());
		assertEquals("com.solderel.spaceshooterblitz.buy_remnants_tier_1", JupiterActivity.GetProductID((short) 0));
		assertEquals("Buy Additionnal Lottery Ticket", JupiterActivity.GetProductTitle((short) 13));
		assertEquals(12.99f, JupiterActivity.GetProductPrice((short) 12), 0.0f);
	}

	@Test
	public void paidPurchaseReachesTheEngineAndTheDatabaseWithoutFocusChanges() throws Exception {
		ActivityController<? extends JupiterActivity> controller = StartGame.launch();
		JupiterActivity activity = controller.get();
		Engine.clear();

		assertTrue(JupiterActivity.BuyProduct(TOKENS, "payload"));
		assertNotNull("buy page opened", shadowOf(activity).getNextStartedActivity());
		// Focus is lost and regained before payment, and the assertions below still expect exactly
		// one success.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		StartGame.market.pay(TOKENS);
		idle();

		assertEquals(Collections.singletonList("EnginePurchaseSucceeded(" + TOKENS + ")"), Engine.calls());
		assertEquals(Collections.singletonList(TOKENS), ownedInDatabase(activity));
		assertFalse("unmanaged items are not kept as owned", JupiterActivity.IsProductPurchased(TOKENS));
		// The last request sent must confirm the paid order's notification.
		assertEquals("CONFIRM_NOTIFICATIONS", StartGame.market.requests.get(StartGame.market.requests.size() - 1));
	}

	@Test
	public void declinedPurchasesReachTheEngine() throws Exception {
		StartGame.launch();
		Engine.clear();
		JupiterActivity.BuyProduct(TOKENS, null);
		// As ResponseCode ordinals, 1 is RESULT_USER_CANCELED and 4 is RESULT_ITEM_UNAVAILABLE.
		// The engine must get a cancel and then a failure, in that order.
		StartGame.market.answer(TOKENS, 1);
		JupiterActivity.BuyProduct(TOKENS, null);
		StartGame.market.answer(TOKENS, 4);
		idle();
		assertEquals(Arrays.asList("EnginePurchaseUserCancelled(" + TOKENS + ")", "EnginePurchaseFailed(" + TOKENS + ")"),
				Engine.calls());
	}

	@Test
	public void managedItemIsOwnedUntilCanceledAndReadBackAtStart() throws Exception {
		// The first activity is torn down so that the managed-catalog activity is the only
		// observer registered.
		StartGame.launch().pause().stop().destroy();
		Market market = StartGame.market;
		ActivityController<ManagedCatalogActivity> controller = Robolectric.buildActivity(ManagedCatalogActivity.class).setup();
		idle();
		JupiterActivity.BuyProduct("test.managed_item", null);
		market.pay("test.managed_item");
		idle();
		assertTrue(JupiterActivity.IsProductPurchased("test.managed_item"));

		controller.pause().stop().destroy();
		// Emptying the in-memory set makes IsProductPurchased depend on what is read from the
		// database at start.
		JupiterActivity.ownedItems.clear();
		controller = Robolectric.buildActivity(ManagedCatalogActivity.class).setup();
		// The read back may finish after setup, so this polls up to 100 times, 20 ms apart, which
		// is about two seconds.
		for (int i = 0; i < 100 && !JupiterActivity.IsProductPurchased("test.managed_item"); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("read back from the database", JupiterActivity.IsProductPurchased("test.managed_item"));

		Engine.clear();
		// As a PurchaseState ordinal, 1 is CANCELED. With no other order held, the count falls to
		// 0 and the product row is deleted.
		market.notifyOrder("test.managed_item", 1);
		idle();
		assertFalse(JupiterActivity.IsProductPurchased("test.managed_item"));
		assertTrue(ownedInDatabase(controller.get()).isEmpty());
		assertEquals(Collections.singletonList("EnginePurchaseFailed(test.managed_item)"), Engine.calls());
	}

	@Test
	public void restoreIsAskedUntilItSucceedsOnce() throws Exception {
		ActivityController<? extends JupiterActivity> controller = StartGame.launch();
		List<String> requests = StartGame.market.requests;
		// Restore must have run during launch, and the db_initialized preference marks it as done
		// so that a resume does not ask again.
		int restores = Collections.frequency(requests, "RESTORE_TRANSACTIONS");
		assertTrue(restores > 0);
		assertTrue(controller.get().getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
		int checks = Collections.frequency(requests, "CHECK_BILLING_SUPPORTED");
		controller.pause().resume();
		idle();
		// Each resume checks billing support again, but restore is not repeated.
		assertEquals(checks + 1, Collections.frequency(requests, "CHECK_BILLING_SUPPORTED"));
		assertEquals(restores, Collections.frequency(requests, "RESTORE_TRANSACTIONS"));
	}

	@Test
	public void pausedObserverHearsNothing() throws Exception {
		ActivityController<? extends JupiterActivity> controller = StartGame.launch();
		JupiterActivity.BuyProduct(TOKENS, null);
		// Pausing must unregister the observer, so an answer that comes afterwards makes no engine
		// call.
		controller.pause();
		Engine.clear();
		StartGame.market.answer(TOKENS, 1);
		idle();
		assertTrue(Engine.calls().isEmpty());
	}

	@Test
	public void withoutTheMarketBillingIsUnsupportedWithADialog() throws Exception {
		// With no market to bind, IsBillingSupported is false at once and the error dialog appears
		// after idle.
		StartGame.launchInstalled();
		assertFalse(JupiterActivity.IsBillingSupported());
		idle();
		assertEquals("Error : Could Not Connect To Android Market!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
