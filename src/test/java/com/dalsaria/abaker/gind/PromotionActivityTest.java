/*
 * Tests the promotion screen opened from the shelf menu. setUp resets login state, starts the
 * shelf and captures the intent the menu item starts, and each test builds PromotionActivity from
 * that intent. Logged in, a code applies once, a repeat or an unknown code gets its own error
 * toast, and the used-code list grows and toggles. Logged out, the history fails to load and its
 * button stays hidden.
 */
package com.dalsaria.abaker.gind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsaria.abaker.Host;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.TokenRefresherHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.calvofen.R;

@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

	private GindActivity shelf;
	private Intent intent;

	@Before
	public void setUp() {
		LoginDataHolder.INSTANCE.resetLoginData();
		TokenRefresherHolder.INSTANCE.stop();
		Host.start();
		shelf = Robolectric.buildActivity(GindActivity.class).setup().get();
		Host.await(() -> shelf.getNewestMagazine() != null);
		shadowOf(shelf).clickMenuItem(R.id.action_promotion);
		intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(PromotionActivity.class.getName(), intent.getComponent().getClassName());
	}

	@After
	public void tearDown() {
		Host.settle();
		TokenRefresherHolder.INSTANCE.stop();
	}

	private void awaitToast(int resId) {
		Host.await(() -> shelf.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
		// Resetting after each match keeps a later await from passing on a stale toast with the
		// same text, as when the same code is applied twice.
		ShadowToast.reset();
	}

	private void apply(PromotionActivity promo, String code, int toast) {
		((EditText) promo.findViewById(R.id.et_code)).setText(code);
		promo.findViewById(R.id.btn_apply_code).performClick();
		awaitToast(toast);
		// Whatever the answer, the apply button is visible again so another code can be entered.
		assertEquals(View.VISIBLE, promo.findViewById(R.id.btn_apply_code).getVisibility());
	}

	@Test
	public void codeAppliesOnceThenIsUsedUnknownIsInvalidAndHistoryToggles() {
		shadowOf(shelf).clickMenuItem(R.id.action_login);
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.txtUsername)).setText("reader@example.com");
		((EditText) login.findViewById(R.id.txtPassword)).setText("secret1");
		login.findViewById(R.id.btnLogin).performClick();
		awaitToast(R.string.logSuccess);
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing());

		PromotionActivity promo = Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
		Button history = promo.findViewById(R.id.btn_show_history);
		RecyclerView codes = promo.findViewById(R.id.rv_used_codes);
		// The history button only shows once the used codes have loaded, so the adapter read next
		// is the loaded one.
		Host.await(() -> history.getVisibility() == View.VISIBLE);
		RecyclerView.Adapter<?> before = codes.getAdapter();
		apply(promo, "WELCOME10", R.string.code_used);
		// The wait is for a new adapter object, and it must hold one item more than the one before
		// the code was applied.
		Host.await(() -> codes.getAdapter() != before);
		assertEquals(before.getItemCount() + 1, codes.getAdapter().getItemCount());
		// measure(0, 0) passes an unspecified spec. The 400 by 400 layout makes the RecyclerView
		// create child views, so the last row's text can be read.
		codes.measure(0, 0);
		codes.layout(0, 0, 400, 400);
		View last = codes.getChildAt(codes.getChildCount() - 1);
		assertEquals("WELCOME10", ((TextView) last.findViewById(R.id.tv_code)).getText().toString());
		apply(promo, "WELCOME10", R.string.error_promo_code_used);
		apply(promo, "NOSUCHCODE", R.string.error_promo_code_not_valid);

		// The list starts hidden; each history click flips its visibility and swaps the button
		// text between show and hide.
		assertEquals(View.GONE, codes.getVisibility());
		history.performClick();
		assertEquals(View.VISIBLE, codes.getVisibility());
		assertEquals(promo.getString(R.string.hide_code_history), history.getText().toString());
		history.performClick();
		assertEquals(View.GONE, codes.getVisibility());
		assertEquals(promo.getString(R.string.show_code_history), history.getText().toString());
	}

	@Test
	public void withoutLoginHistoryCannotLoadAndStaysHidden() {
		PromotionActivity promo = Robolectric.buildActivity(PromotionActivity.class, intent).setup().get();
		awaitToast(R.string.error_downloading_promo_codes);
		assertEquals(View.GONE, promo.findViewById(R.id.btn_show_history).getVisibility());
	}
}
