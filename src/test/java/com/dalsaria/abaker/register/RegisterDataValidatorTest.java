/*
 * Checks that RegisterDataValidator.validate applies its rules in a fixed order and toasts only
 * the first one that fails.
 */
package com.dalsaria.abaker.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalsaria.abaker.register.helpers.RegisterDataValidator;
import com.dalsaria.abaker.register.model.RegisterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.calvofen.R;

@RunWith(RobolectricTestRunner.class)
public class RegisterDataValidatorTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Builds data from the four arguments and expects a false result, with the given message as
	 * the latest toast.
	 */
	private void assertRejected(int message, String mail, boolean tos, String password, String repeated) {
		RegisterData data = new RegisterData();
		data.setMail(mail);
		data.setTos(tos);
		data.setPassword(password);
		data.setRpassword(repeated);
		assertFalse(RegisterDataValidator.validate(data, context));
		assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachRuleInOrderShowsTheFirstFailingOnesToast() {
		// This case breaks all four rules at once, yet the mail message must win, so the mail is
		// checked first.
		assertRejected(R.string.mail_is_not_valid, "not-a-mail", false, "", "x");
		assertRejected(R.string.rules_have_to, "a@example.com", false, "", "x");
		// A five-character password is too short, while the six-character one below gets past the
		// length rule to the mismatch, so six is the least length accepted.
		assertRejected(R.string.to_short_password, "a@example.com", true, "12345", "x");
		assertRejected(R.string.e_passwords_not_match_valid, "a@example.com", true, "123456", "1234567");
	}

	@Test
	public void validDataPasses() {
		RegisterData data = new RegisterData();
		data.setMail("a@example.com");
		data.setTos(true);
		data.setPassword("123456");
		data.setRpassword("123456");
		assertTrue(RegisterDataValidator.validate(data, context));
	}
}
