/*
 * Checks purchases made through PlayBilling against PublisherServer. setUp resets login, token
 * refresher and subscription state, starts Host, adds a Google account and builds the shelf. Each
 * test marks SKUs as paid with PlayBilling.setPaid, then clicks buy or subscribe buttons or drawer
 * rows. It reads the lock state from each thumb's buy and download buttons and checks the server's
 * confirmed and recovered purchase lists. Without setPaid, a purchase attempt ends in
 * purchase_cancelled.
 */
package com.dalsaria.abaker.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.dalsaria.abaker.Host;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.calvofen.R;
import publisher.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private GindActivity activity;

	@Before
	public void setUp() {
		// Login data, the token refresher and the subscription flag are singleton or static state
		// that outlives one test, so they are reset before Host.start and the first shelf.
		LoginDataHolder.INSTANCE.resetLoginData();
		TokenRefresherHolder.INSTANCE.stop();
		SubscriptionStatus.setSubscriptionActive(false);
		Host.start();
		// a device with an account, whose id the app sends as uuid
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("reader", "com.google"));
		start();
	}

	private void start() {
		activity = Robolectric.buildActivity(GindActivity.class).setup().get();
		// The context check waits until the thumbs belong to this activity, because the list can
		// still hold thumbs from an earlier shelf when start() runs again within a test.
		Host.await(() -> !activity.getMagazineThumbs().isEmpty() && activity.getMagazineThumbs().get(0).getContext() == activity);
	}

	@After
	public void tearDown() throws Exception {
		Host.settle();
		// PlayBilling keeps owned items in a static map named paid that can only be reached by
		// reflection. Clearing it keeps one test's purchases from showing as owned in the next.
		Field paid = PlayBilling.class.getDeclaredField("paid");
		paid.setAccessible(true);
		((Map<?, ?>) paid.get(null)).clear();
		SubscriptionStatus.setSubscriptionActive(false);
		TokenRefresherHolder.INSTANCE.stop();
	}

	private MagazineThumb thumb(String name) {
		for (MagazineThumb t : activity.getMagazineThumbs()) {
			if (t.getMagazine().getName().equals(name)) {
				return t;
			}
		}
		throw new AssertionError(name);
	}

	private void drawerRow(int position) {
		ListView drawer = activity.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, position, position);
	}

	private void awaitToast(int resId) {
		Host.await(() -> activity.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Locked means the buy button shows and the download button is hidden; unlocked is the
	 * reverse. The issue name is used as the assertion message.
	 */
	private void assertLocked(String name, boolean locked) {
		assertEquals(name, locked, thumb(name).isBuyButtonVisible());
		assertEquals(name, !locked, thumb(name).isDownloadButtonVisible());
	}

	@Test
	public void unpaidBuyAndSubscriptionShowCancelledAndUnlockNothing() {
		// With nothing marked paid, both paths end in the purchase_cancelled toast and unlock
		// nothing: the buy button, which shows the price text, and drawer row 3.
		assertEquals("€2.49", ((TextView) thumb("paid-issue").findViewById(R.id.txtSize)).getText().toString());
		thumb("paid-issue").findViewById(R.id.btnBuy).performClick();
		assertEquals(activity.getString(R.string.purchase_cancelled), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		drawerRow(3);
		assertEquals(activity.getString(R.string.purchase_cancelled), ShadowToast.getTextOfLatestToast());
		Host.await(() -> true);
		assertFalse(SubscriptionStatus.isSubscriptionActive());
		assertLocked("paid-issue", true);
		assertLocked("trial-issue", true);
	}

	@Test
	public void paidIssueIsConfirmedToServerAndUnlocked() {
		PlayBilling.setPaid("paid_issue_1", false);
		thumb("paid-issue").findViewById(R.id.btnBuy).performClick();
		Host.await(() -> thumb("paid-issue").isDownloadButtonVisible());
		assertTrue(PublisherServer.confirmedPurchases().contains("paid_issue_1"));
		assertFalse(thumb("paid-issue").isBuyButtonVisible());
		assertLocked("trial-issue", true);
	}

	@Test
	public void paidSubscriptionUnlocksOnlyTheNewestIssue() {
		// Here setPaid's flag is true, while the single-issue SKU uses false. Subscribing unlocks
		// trial-issue, the newest issue, but paid-issue stays locked.
		PlayBilling.setPaid("subscription_monthly", true);
		thumb("trial-issue").findViewById(R.id.btnSubscribe).performClick();
		Host.await(() -> thumb("trial-issue").isDownloadButtonVisible());
		assertTrue(SubscriptionStatus.isSubscriptionActive());
		assertTrue(PublisherServer.confirmedPurchases().contains("subscription_monthly"));
		assertLocked("paid-issue", true);
	}

	@Test
	public void withoutLoginOwnedItemsAreRestoredByDeviceAtStartAndFromTheDrawer() {
		PlayBilling.setPaid("paid_issue_1", false);
		// Counts are taken relative to the server's list as it stands now. Example: from a
		// baseline of 0, the restore during restart adds paid_issue_1 (1), then the drawer restore
		// sends both paid_issue_1 and subscription_monthly, giving 3.
		int recovered = PublisherServer.recoveredPurchases().size();
		start();
		// The owned issue is already unlocked right after start, but the server records the
		// restore later, hence the await on its count.
		assertLocked("paid-issue", false);
		assertLocked("trial-issue", true);
		Host.await(() -> PublisherServer.recoveredPurchases().size() == recovered + 1);
		PlayBilling.setPaid("subscription_monthly", true);
		drawerRow(4);
		assertLocked("trial-issue", false);
		awaitToast(R.string.restore_done);
		assertEquals(recovered + 3, PublisherServer.recoveredPurchases().size());
	}

	@Test
	public void restoreWhenLoggedInIsSentToServer() {
		// Once logged in, the drawer restore reports exactly one recovered item, paid_issue_1, the
		// only SKU marked paid.
		shadowOf(activity).clickMenuItem(R.id.action_login);
		android.app.Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.txtUsername)).setText("reader@example.com");
		((EditText) login.findViewById(R.id.txtPassword)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		awaitToast(R.string.logSuccess);
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		PlayBilling.setPaid("paid_issue_1", false);
		int recovered = PublisherServer.recoveredPurchases().size();
		drawerRow(4);
		awaitToast(R.string.restore_done);
		assertEquals(recovered + 1, PublisherServer.recoveredPurchases().size());
		assertTrue(PublisherServer.recoveredPurchases().contains("paid_issue_1"));
	}
}
