/*
 * Drives the registration screen under Robolectric along the path a user takes to reach it. The
 * shelf activity's login menu action opens a dialog, and that dialog's create-account button makes
 * the shelf start RegisterActivity, which the test builds from the captured intent. The register
 * helper fills the form, clicks register and then runs the started RegisterIntentService itself,
 * because Robolectric only records services started with startService. One test checks the answers
 * for a new and a taken e-mail, and the other checks the rules dialog, both with bulleted items
 * and with the server's error.
 */
package com.dalsaria.abaker.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsaria.abaker.Host;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.register.service.RegisterIntentService;
import com.dalsaria.abaker.shelf.ShelfHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.calvofen.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

	private RegisterActivity activity;

	@Before
	public void openFromLoginForm() {
		Host.start();
		LoginDataHolder.INSTANCE.resetLoginData();
		GindActivity shelf = Robolectric.buildActivity(GindActivity.class).setup().get();
		// The context check requires the first thumb to belong to this shelf instance, not to one
		// built for an earlier activity.
		Host.await(() -> !shelf.getMagazineThumbs().isEmpty() && shelf.getMagazineThumbs().get(0).getContext() == shelf);
		((Toolbar) shelf.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.action_login, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCreateAccount).performClick();
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
	}

	private void register(String mail) {
		((TextView) activity.findViewById(R.id.emailField)).setText(mail);
		((TextView) activity.findViewById(R.id.passwordField)).setText("secret12");
		((TextView) activity.findViewById(R.id.repasswordField)).setText("secret12");
		((CheckBox) activity.findViewById(R.id.rulesBox)).setChecked(true);
		View button = activity.findViewById(R.id.registerButton);
		button.performClick();
		// This is checked before the service runs, so the hidden button is a direct result of the
		// click.
		assertEquals(View.GONE, button.getVisibility());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Flags 0 and start id 1; without this call the recorded intent is never handled.
		Robolectric.buildService(RegisterIntentService.class, started).create().startCommand(0, 1);
		// Both tests expect the button back once the service's answer is handled, whether the
		// server accepted the mail or not.
		Host.await(() -> button.getVisibility() == View.VISIBLE);
	}

	@After
	public void settle() {
		Host.settle();
	}

	@Test
	public void newMailShowsSuccessDialogAndTakenMailTheServersMessage() {
		// nanoTime keeps the mail unused by any earlier registration in the same run.
		register("new" + System.nanoTime() + "@example.com");
		AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(success.isShowing());
		assertEquals(activity.getString(R.string.register_success), shadowOf(success).getMessage().toString());
		// Registering a mail the server already knows must show the server's own error text as a
		// toast.
		register("reader@example.com");
		assertEquals("An account with this e-mail already exists.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rulesTextOpensTheServersRulesWithBulletedItemsOrTheServersError() {
		activity.findViewById(R.id.rulesText).performClick();
		TextView rules = ShadowDialog.getLatestDialog().findViewById(R.id.tv_rules);
		Host.await(() -> rules.getText().toString().contains("Rules of the kiosk"));
		Spanned text = (Spanned) rules.getText();
		BulletSpan[] items = text.getSpans(0, text.length(), BulletSpan.class);
		// There is one BulletSpan per rules item: three are expected, and the second one's range,
		// trimmed of surrounding white space, must hold the promo-code rule.
		assertEquals(3, items.length);
		assertEquals("Promo codes can be used once.", text.subSequence(text.getSpanStart(items[1]), text.getSpanEnd(items[1])).toString().trim());

		// the server answers no rules for a newspaper that it does not know
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("Saved_new_newspaper_id", "no.such").commit();
		ShelfHolder.INSTANCE.init(activity);
		activity.findViewById(R.id.rulesText).performClick();
		TextView error = ShadowDialog.getLatestDialog().findViewById(R.id.tv_rules);
		// Instead of rules, the dialog must then show the e_invalid_token message.
		Host.await(() -> error.getText().toString().equals(activity.getString(R.string.e_invalid_token)));
	}
}
