package com.dalsaria.abaker.login.facebook;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.FacebookLoginTask;
import com.facebook.login.LoginManager;

import pl.calvofen.R;

/**
 * Signs in with Facebook for the activity it was set up with, and logs in with the token.
 */
public enum FacebookLoginHelper {

    INSTANCE;

    private GindActivity activity;

    public void init(GindActivity activity) {
        this.activity = activity;
    }

    public void loginViaFacebook() {
        LoginManager.getInstance().logIn(activity, activity.getString(R.string.facebook_app_id), new LoginManager.Callback() {
            @Override
            public void onSuccess(String accessToken) {
                new FacebookLoginTask(activity).execute(accessToken);
            }
        });
    }
}
