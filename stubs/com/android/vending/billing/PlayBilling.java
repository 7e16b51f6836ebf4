// Stand-in for Google Play billing, which can't be had here. Every item and subscription answers
// unpaid; only a test's own call to setPaid makes one answer paid. It prices the sample shelf's items.
package com.android.vending.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayBilling {

	public static final class Purchase {
		public final String sku;
		public final String purchaseToken;
		public final String purchaseTime;
		public final boolean autoRenewing;

		Purchase(String sku, boolean autoRenewing) {
			this.sku = sku;
			this.purchaseToken = UUID.randomUUID().toString();
			this.purchaseTime = String.valueOf(System.currentTimeMillis());
			this.autoRenewing = autoRenewing;
		}
	}

	private static final Map<String, Purchase> paid = new ConcurrentHashMap<>();
	private static final Map<String, String> prices = Map.of("paid_issue_1", "€2.49", "trial_issue_1", "€1.99");

	/** For tests only: the store answers this item paid from now on. */
	public static void setPaid(String sku, boolean autoRenewing) {
		paid.put(sku, new Purchase(sku, autoRenewing));
	}

	public static boolean isBillingSupported() {
		return true;
	}

	/** The store's price of sku, or null for an item it doesn't sell. */
	public static String getPrice(String sku) {
		return sku == null ? null : prices.get(sku);
	}

	/** The store's purchase flow for sku: the purchase, or null when it was not paid. */
	public static Purchase purchase(Activity activity, String sku) {
		return paid.get(sku);
	}

	/** The items the store says this account owns. */
	public static List<Purchase> getPurchases() {
		return new ArrayList<>(paid.values());
	}
}
