/*
 * Wraps one SQLite file with two tables. history keeps every order by its order id, and purchased
 * keeps, for each product, the count of that product's orders that are not canceled.
 * updatePurchase keeps the two in step by rewriting the order and then recounting. Each instance
 * opens its own writable handle, which the caller must close.
 */
package com.solderel.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's record of orders (history) and of the products owned now (purchased, with how many
 * orders still hold each). Opening it may throw SQLiteException.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String HISTORY_TABLE = "history";
	private static final String PURCHASED_TABLE = "purchased";

	private final SQLiteDatabase db;

	public PurchaseDatabase(Context context) {
		db = new Helper(context).getWritableDatabase();
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}

	/**
	 * One row per product owned now; column "_id" holds the product id.
	 */
	public Cursor queryAllPurchasedItems() {
		return db.query(PURCHASED_TABLE, new String[] { "_id", "quantity" }, null, null, null, null, null);
	}

	/**
	 * Records the order and returns how many orders of the product still hold it: purchased or
	 * refunded ones, as the observer keeps refunded items. A product that none hold is removed.
	 */
	int updatePurchase(String orderId, String productId, Consts.PurchaseState state,
			long purchaseTime, String developerPayload) {
		ContentValues order = new ContentValues();
		order.put("_id", orderId);
		order.put("productId", productId);
		order.put("state", state.ordinal());
		order.put("purchaseTime", purchaseTime);
		order.put("developerPayload", developerPayload);
		// replace inserts or overwrites on the order id primary key, so a repeated or updated
		// order replaces its row instead of adding one.
		db.replace(HISTORY_TABLE, null, order);

		// Counts every state except CANCELED, so two purchased orders and one canceled order give
		// a quantity of 2.
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + HISTORY_TABLE + " WHERE productId = ? AND state != ?",
				new String[] { productId, String.valueOf(Consts.PurchaseState.CANCELED.ordinal()) });
		// Stays 0 if the count query returns no row.
		int quantity = 0;
		try {
			if (cursor.moveToFirst())
				quantity = cursor.getInt(0);
		} finally {
			cursor.close();
		}

		// Zero removes the row rather than storing 0, so queryAllPurchasedItems lists only the
		// products owned now.
		if (quantity == 0) {
			db.delete(PURCHASED_TABLE, "_id = ?", new String[] { productId });
		} else {
			ContentValues owned = new ContentValues();
			owned.put("_id", productId);
			owned.put("quantity", quantity);
			db.replace(PURCHASED_TABLE, null, owned);
		}
		return quantity;
	}

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + HISTORY_TABLE + " (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER,"
					+ " purchaseTime INTEGER, developerPayload TEXT)");
			db.execSQL("CREATE TABLE " + PURCHASED_TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
