package com.dalsaria.abaker.billing;

/**
 * Whether the reader's subscription is active; it unlocks the newest issue.
 */
public class SubscriptionStatus {

	private static boolean subscriptionActive = false;

	public static boolean isSubscriptionActive() {
		return subscriptionActive;
	}

	public static void setSubscriptionActive(boolean active) {
		subscriptionActive = active;
	}
}
