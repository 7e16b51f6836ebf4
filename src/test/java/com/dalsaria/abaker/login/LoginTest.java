/*
 * Tests login against PublisherServer through the toolbar's login item, which opens the login form
 * when logged out and logs out when logged in. setUp starts Host, clears LoginDataHolder and stops
 * the token refresher before the first shelf. Helpers find an activity's paid-issue thumb, read
 * the menu title and stored preferences, and reach private fields by reflection. The tests cover
 * remembered and session-only login, form errors, the Facebook button, refused token refreshes and
 * password reset.
 */
package com.dalsaria.abaker.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsaria.abaker.Host;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.prefs.ApplicationPreferences;
import com.dalsaria.abaker.prefs.PreferenceKey;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.calvofen.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static final String MAIL = "reader@example.com";
	private GindActivity activity;
	private Dialog form;

	@Before
	public void setUp() {
		Host.start();
		LoginDataHolder.INSTANCE.resetLoginData();
		TokenRefresherHolder.INSTANCE.stop();
		activity = start();
	}

	private static GindActivity start() {
		GindActivity a = Robolectric.buildActivity(GindActivity.class).setup().get();
		// paid returns null until thumbs built for this activity exist, so the wait ends only once
		// this shelf has loaded.
		Host.await(() -> paid(a) != null);
		return a;
	}

	private static MagazineThumb paid(GindActivity a) {
		for (MagazineThumb t : a.getMagazineThumbs()) {
			// The context check skips thumbs of an earlier activity that can still be in the list.
			if (t.getContext() == a && t.getMagazine().getName().equals("paid-issue")) {
				return t;
			}
		}
		return null;
	}

	private static Menu menu(GindActivity a) {
		return ((Toolbar) a.findViewById(R.id.action_bar)).getMenu();
	}

	private static String title(GindActivity a) {
		return menu(a).findItem(R.id.action_login).getTitle().toString();
	}

	private static String stored(PreferenceKey key) {
		return ApplicationPreferences.INSTANCE.getString(key);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Reads only a field declared on the object's own class, not an inherited one, with private
	 * access lifted.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private View openForm(String mail, String password) {
		menu(activity).performIdentifierAction(R.id.action_login, 0);
		form = ShadowDialog.getLatestDialog();
		((TextView) form.findViewById(R.id.txtUsername)).setText(mail);
		((TextView) form.findViewById(R.id.txtPassword)).setText(password);
		return form.findViewById(R.id.btnLogin);
	}

	private void logIn(String password, boolean remember) {
		View button = openForm(MAIL, password);
		((CheckBox) form.findViewById(R.id.rememberMeBox)).setChecked(remember);
		button.performClick();
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void logInUnlocksPaidIssueIsRememberedAndLogOutLocksItAgain() {
		MagazineThumb before = paid(activity);
		assertTrue(before.isBuyButtonVisible());
		assertEquals("Log in", title(activity));
		logIn("secret1", true);
		// Login rebuilds the thumbs, so the wait is for a new paid thumb whose download button
		// shows.
		Host.await(() -> paid(activity) != before && paid(activity).isDownloadButtonVisible());
		assertFalse(paid(activity).isBuyButtonVisible());
		assertEquals("Log out", title(activity));
		assertEquals(activity.getString(R.string.logSuccess), toast());
		assertFalse(form.isShowing());
		String token = stored(PreferenceKey.USER_REFRESH_TOKEN);
		assertNotNull(token);

		// A new shelf logs in from the stored token and refreshes it, so the stored token changes
		// but stays set.
		GindActivity again = start();
		Host.await(() -> paid(again).isDownloadButtonVisible());
		assertEquals("Log out", title(again));
		assertNotEquals(token, stored(PreferenceKey.USER_REFRESH_TOKEN));
		assertNotNull(stored(PreferenceKey.USER_REFRESH_TOKEN));

		// Clicking the item while logged in logs out and clears both the stored login and the
		// stored token.
		menu(again).performIdentifierAction(R.id.action_login, 0);
		assertEquals("Log in", title(again));
		assertTrue(paid(again).isBuyButtonVisible());
		assertNull(stored(PreferenceKey.USER_LOGIN));
		assertNull(stored(PreferenceKey.USER_REFRESH_TOKEN));
	}

	@Test
	public void withoutRememberMeARebuiltWindowStaysLoggedInAndARestartIsLoggedOut() throws Exception {
		ActivityController<GindActivity> window = Robolectric.buildActivity(GindActivity.class).setup();
		activity = window.get();
		Host.await(() -> paid(activity) != null);
		logIn("secret1", false);
		Host.await(() -> "Log out".equals(title(activity)));
		assertNull(stored(PreferenceKey.USER_REFRESH_TOKEN));
		// Recreating the activity keeps the in-memory login, and the running token refresher is
		// pointed at the rebuilt activity.
		GindActivity rebuilt = window.recreate().get();
		Host.await(() -> paid(rebuilt) != null && paid(rebuilt).isDownloadButtonVisible());
		assertEquals("Log out", title(rebuilt));
		assertSame(rebuilt, field(field(TokenRefresherHolder.INSTANCE, "tokenRefresher"), "gindMandator"));

		// Nulling the holder's loginData drops the in-memory login; with no stored token, a fresh
		// shelf comes up logged out.
		Field held = LoginDataHolder.class.getDeclaredField("loginData");
		held.setAccessible(true);
		held.set(LoginDataHolder.INSTANCE, null);
		GindActivity again = start();
		assertEquals("Log in", title(again));
		assertTrue(paid(again).isBuyButtonVisible());
	}

	@Test
	public void emptyFieldsAndWrongPasswordDoNotLogIn() {
		// The form itself rejects a blank user name with an immediate toast; the wrong password
		// goes to the server, whose message is awaited.
		openForm(" ", "").performClick();
		assertEquals(activity.getString(R.string.enter_username_and_password), toast());
		logIn("wrong", true);
		Host.await(() -> "Wrong e-mail or password.".equals(toast()));
		assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
		assertEquals("Log in", title(activity));
		assertNull(stored(PreferenceKey.USER_REFRESH_TOKEN));
	}

	@Test
	public void facebookButtonLogsIn() {
		openForm("", "");
		View facebook = form.findViewById(R.id.btnFacebookLogin);
		assertEquals(View.VISIBLE, facebook.getVisibility());
		// No fields are filled; the Facebook button alone logs in and stores a login.
		facebook.performClick();
		Host.await(() -> "Log out".equals(title(activity)));
		assertTrue(stored(PreferenceKey.USER_LOGIN).endsWith("@facebook.example"));
	}

	@Test
	public void refusedRefreshLogsOutPeriodicallyAndAtStart() throws Exception {
		logIn("secret1", true);
		Host.await(() -> "Log out".equals(title(activity)));
		// A stale refresh token gets refused by the server. Running the refresher's task directly
		// on a thread and joining it makes one refresh happen now instead of waiting for its
		// schedule.
		LoginDataHolder.INSTANCE.getLoginData().setRefreshToken("stale");
		Thread run = new Thread((Runnable) field(field(TokenRefresherHolder.INSTANCE, "tokenRefresher"), "tokenRefresherTask"));
		run.start();
		run.join();
		Host.await(() -> "Log in".equals(title(activity)));
		assertEquals(activity.getString(R.string.e_invalid_token), toast());
		assertFalse(LoginDataHolder.INSTANCE.isUserLoggedIn());
		// A refused refresh also drops the holder's refresher.
		assertNull(field(TokenRefresherHolder.INSTANCE, "tokenRefresher"));

		// A stored login with a stale token makes the next shelf try a refresh at start; the
		// refusal logs out and clears the stored token.
		ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_LOGIN, MAIL);
		ApplicationPreferences.INSTANCE.putString(PreferenceKey.USER_REFRESH_TOKEN, "stale");
		GindActivity again = Robolectric.buildActivity(GindActivity.class).setup().get();
		Host.await(() -> !LoginDataHolder.INSTANCE.isUserLoggedIn());
		assertEquals("Log in", title(again));
		assertNull(stored(PreferenceKey.USER_REFRESH_TOKEN));
	}

	@Test
	public void passwordResetShowsTheServersAnswer() {
		openForm("", "");
		View reset = form.findViewById(R.id.btnRenewPassword);
		reset.performClick();
		// An empty e-mail is rejected locally. A known e-mail gets the success text, and an
		// unknown one shows the server's own message.
		assertEquals(activity.getString(R.string.renew_email_error), toast());
		((TextView) form.findViewById(R.id.txtUsername)).setText(MAIL);
		reset.performClick();
		Host.await(() -> activity.getString(R.string.reseting_pasword_ok).equals(toast()));
		((TextView) form.findViewById(R.id.txtUsername)).setText("nobody@example.com");
		reset.performClick();
		Host.await(() -> "No account uses this e-mail.".equals(toast()));
	}
}
