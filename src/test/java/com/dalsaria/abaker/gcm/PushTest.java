/*
 * Tests push handling. setUp clears the stored registration id and login state, starts Host and
 * waits for the shelf. The tests check that startup stores a new registration id, and that
 * broadcasts of the c2dm RECEIVE action post a notification and refresh the shelf behind a
 * progress dialog. Host.settle after each test lets running tasks finish in this test's looper.
 */
package com.dalsaria.abaker.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalsaria.abaker.Host;
import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Application app;
	private GindActivity activity;

	@Before
	public void setUp() {
		LoginDataHolder.INSTANCE.resetLoginData();
		TokenRefresherHolder.INSTANCE.stop();
		app = RuntimeEnvironment.getApplication();
		// Storing null makes registration at start observable: the id only becomes non-null if
		// startup registers again.
		GCMRegistrationHelper.INSTANCE.storeRegistrationId(null);
		Host.start();
		activity = Robolectric.buildActivity(GindActivity.class).setup().get();
		Host.await(() -> !activity.getMagazineThumbs().isEmpty() && activity.getMagazineThumbs().get(0).getContext() == activity);
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void registrationAtStartKeepsAnId() {
		Host.await(() -> GCMRegistrationHelper.INSTANCE.getRegistrationId(app) != null);
	}

	@Test
	public void pushShowsNotificationAndRefreshesShelf() {
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "New issue").putExtra("message", "December is out"));
		// Idling the main looper delivers the broadcast, so the notification is already posted and
		// the refresh dialog already showing when the next lines check them.
		shadowOf(Looper.getMainLooper()).idle();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("New issue", shadowOf(shown.get(0)).getContentTitle().toString());
		assertEquals("December is out", shadowOf(shown.get(0)).getContentText().toString());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "No title"));
		shadowOf(Looper.getMainLooper()).idle();
		shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(2, shown.size());
		// A push without a title still posts a notification. String.valueOf turns a null title
		// into the text null, so this assertion needs an actual empty title.
		assertEquals("", String.valueOf(shadowOf(shown.get(1)).getContentTitle()));
	}
}
