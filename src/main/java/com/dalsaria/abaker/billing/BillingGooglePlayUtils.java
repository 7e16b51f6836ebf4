package com.dalsaria.abaker.billing;

import android.app.Activity;

import com.android.vending.billing.PlayBilling;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's way to the store: whether it sells single issues, a purchase, and what the reader owns.
 */
public class BillingGooglePlayUtils {

	public static boolean isSingleItemBillingAvailable() {
		return PlayBilling.isBillingSupported();
	}

	/**
	 * Runs the store's purchase of sku; null when it was not paid.
	 */
	public static BillingServerUtils.PurchaseConfirmation purchase(Activity activity, String sku) {
		PlayBilling.Purchase purchase = PlayBilling.purchase(activity, sku);
		return purchase == null ? null : toConfirmation(purchase);
	}

	/**
	 * The store's price of sku, as the reader is to see it; null when the store sells no such item.
	 */
	public static String getPrice(String sku) {
		return PlayBilling.getPrice(sku);
	}

	public static List<BillingServerUtils.PurchaseConfirmation> getOwnedItems() {
		List<BillingServerUtils.PurchaseConfirmation> owned = new ArrayList<>();
		for (PlayBilling.Purchase purchase : PlayBilling.getPurchases()) {
			owned.add(toConfirmation(purchase));
		}
		return owned;
	}

	private static BillingServerUtils.PurchaseConfirmation toConfirmation(PlayBilling.Purchase purchase) {
		return new BillingServerUtils.PurchaseConfirmation(purchase.sku, purchase.purchaseToken, purchase.purchaseTime, purchase.autoRenewing);
	}
}
