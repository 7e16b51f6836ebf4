// Stand-in for the Facebook sign-in, which can't be had here: it signs in one account of this
// device at once and hands back an access token for it ("fb-" and the account's id).
package com.facebook.login;

import android.app.Activity;

import java.util.UUID;

public class LoginManager {

	public interface Callback {
		void onSuccess(String accessToken);
	}

	private static final LoginManager INSTANCE = new LoginManager();
	private final String accountId = UUID.randomUUID().toString();

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void logIn(Activity activity, String appId, Callback callback) {
		callback.onSuccess("fb-" + accountId);
	}
}
