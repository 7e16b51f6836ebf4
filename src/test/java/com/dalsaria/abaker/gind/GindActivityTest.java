/*
 * Checks the shelf activity from end to end. Startup downloads and caches the shelf and sets the
 * device id. A failed download or a missing network falls back to the cached shelf, drawer rows
 * start their screens, and a disabled download provider is reported. startShelf waits for the
 * newest magazine before it returns.
 */
package com.dalsaria.abaker.gind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import com.dalsaria.abaker.Host;
import com.dalsaria.abaker.InfoActivity;
import com.dalsaria.abaker.settings.SettingsActivity;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.io.File;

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

@RunWith(RobolectricTestRunner.class)
public class GindActivityTest {

	private Context context;

	@Before
	public void setUp() {
		Host.start();
		context = RuntimeEnvironment.getApplication();
	}

	private GindActivity startShelf() {
		GindActivity activity = Robolectric.buildActivity(GindActivity.class).setup().get();
		Host.await(() -> activity.getNewestMagazine() != null);
		return activity;
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void startDownloadsTheShelfAndShowsEachIssue() {
		// This overrides the ANDROID_ID that Host.start sets, so with no account the device id
		// read at startup must come from this setting.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-7");
		GindActivity activity = startShelf();
		assertEquals("android-id-7", DeviceIdHolder.getDeviceId());
		// Thumbs are read by position through GindActivity's static accessor: index 0 is the free
		// issue and index 2 the paid one.
		MagazineThumb free = GindActivity.getMagazineThumb(0), paid = GindActivity.getMagazineThumb(2);
		assertEquals("Free Issue", free.getMagazine().getTitle());
		assertTrue(free.isDownloadButtonVisible());
		assertTrue(paid.isBuyButtonVisible());
		assertFalse(paid.isDownloadButtonVisible());
		assertEquals("Trial Issue", activity.getNewestMagazine().getMagazine().getTitle());
		assertTrue(new File(context.getCacheDir(), context.getString(R.string.shelf)).exists());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withTheServerOutOrOfflineTheCachedShelfIsRead() {
		startShelf();
		// The first startShelf leaves a cached shelf. For the second activity, the pending request
		// ending in .json is marked failed. playDownloads skips any request whose status is not 0,
		// so it is never fetched and the shelf has to come from the cache.
		GindActivity failed = Robolectric.buildActivity(GindActivity.class).setup().get();
		Host.request(".json").setStatus(DownloadManager.STATUS_FAILED);
		Host.await(() -> failed.getNewestMagazine() != null);
		assertEquals(context.getString(R.string.shelf_downloading_error), ShadowToast.getTextOfLatestToast());
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network means offline; the cached shelf is still read, as the title of
		// thumb 2 shows.
		shadowOf(manager).setActiveNetworkInfo(null);
		GindActivity activity = startShelf();
		assertEquals(context.getString(R.string.no_internet_app_in_offline), ShadowToast.getTextOfLatestToast());
		assertEquals("Paid Issue", activity.getMagazineThumbs().get(2).getMagazine().getTitle());
	}

	@Test
	public void drawerRowsOpenTheirScreensAndCloseTheDrawer() {
		GindActivity activity = startShelf();
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		ListView rows = activity.findViewById(R.id.left_drawer);
		assertEquals("Version 2.7.13", rows.getAdapter().getItem(5));

		drawer.openDrawer(GravityCompat.START);
		// getNextStartedActivity returns the started intents in order. The InfoActivity intent is
		// then built into a real activity to check that its WebView loaded infoUrl.
		rows.performItemClick(null, 1, 1);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		rows.performItemClick(null, 2, 2);
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
		InfoActivity infoActivity = Robolectric.buildActivity(InfoActivity.class, info).setup().get();
		WebView page = (WebView) ((ViewGroup) infoActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(context.getString(R.string.infoUrl), shadowOf(page).getLastLoadedUrl());

		// Row 0 shows a dialog that closes once its work is done; afterwards the drawer opened
		// earlier is closed.
		rows.performItemClick(null, 0, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}

	@Test
	public void disabledDownloadManagerIsToldAndAccountGivesTheDeviceId() {
		// Host.start installed the download provider's package, so it can be disabled here. With
		// an account present the device id is type, underscore, name: com.google and reader give
		// com.google_reader.
		context.getPackageManager().setApplicationEnabledSetting("com.android.providers.downloads", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		shadowOf(AccountManager.get(context)).addAccount(new Account("reader", "com.google"));
		startShelf();
		assertEquals(context.getString(R.string.download_manager_disabled), ShadowToast.getTextOfLatestToast());
		assertEquals("com.google_reader", DeviceIdHolder.getDeviceId());
	}
}
