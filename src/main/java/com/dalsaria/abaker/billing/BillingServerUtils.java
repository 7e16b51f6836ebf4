package com.dalsaria.abaker.billing;

/**
 * What the server is told of a purchase the store confirmed.
 */
public class BillingServerUtils {

	public static class PurchaseConfirmation {
		public String sku;
		public String purchaseToken;
		public String purchaseTime;
		public boolean autoRenewing;

		public PurchaseConfirmation(String sku, String purchaseToken, String purchaseTime, boolean autoRenewing) {
			this.sku = sku;
			this.purchaseToken = purchaseToken;
			this.purchaseTime = purchaseTime;
			this.autoRenewing = autoRenewing;
		}
	}
}
