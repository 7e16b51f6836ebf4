/*
 * Runs a Facebook login off the main thread. doInBackground builds the request from the token plus
 * platform, newspaper id, device id and GCM registration id. It then calls the login API, stores
 * the result and starts token refreshing. onPostExecute hands the outcome to the mandator on the
 * main thread. The errors field carries that outcome between the two steps: null for success, or a
 * one-entry array with the message.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.login.model.FacebookLoginData;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.TaskContstants;

import pl.calvofen.R;

import retrofit.RetrofitError;

/**
 * Logs in with a Facebook access token on a background thread. It reports under LOGIN_TASK, the
 * same id as LoginTask, so LoginTaskHandler handles both kinds of login.
 */
public class FacebookLoginTask extends AsyncTask<String, Void, Void> {

    private static final int TOKEN_INDEX = 0;

    private LoginApiService loginApiService;
    private GindMandator gindMandator;
    private Context context;
    /**
     * AsyncTask runs onPostExecute after doInBackground returns, which is why this plain field can
     * pass the outcome between threads.
     */
    private String[] errors;

    public FacebookLoginTask(GindMandator gindMandator) {
        this.gindMandator = gindMandator;
        context = ABakerApp.getContext();
        loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
    }

    @Override
    protected Void doInBackground(String... params) {
        errors = null;

        String accessToken = params[TOKEN_INDEX];

        FacebookLoginData loginInput = prepareLoginInput(accessToken);

        try {
            LoginData loginData = loginApiService.loginViaFacebook(loginInput);
            // Facebook logins are always remembered: passing true persists the mail and refresh
            // token to preferences.
            LoginDataHolder.INSTANCE.saveLoginData(loginData, true);

            TokenRefresherHolder.INSTANCE.init(gindMandator);
        } catch (RetrofitError retrofitError) {
            errors = new String[1];
            errors[0] = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(retrofitError.getResponse());
        } catch (ConnectionException e) {
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        }

        return null;
    }

    private FacebookLoginData prepareLoginInput(String accessToken) {
        String provider = "android";
        // The first shelf_ids entry must parse as an int, since Integer.valueOf runs here, before
        // the try block.
        int newspaperId = Integer.valueOf(context.getResources().getStringArray(R.array.shelf_ids)[0]);
        String uuid = DeviceIdHolder.getDeviceId();
        String gcmToken = GCMRegistrationHelper.INSTANCE.getRegistrationId(context);

        return new FacebookLoginData(accessToken, provider, newspaperId, uuid, gcmToken);
    }

    @Override
    protected void onPostExecute(Void result) {
        gindMandator.postExecute(TaskContstants.LOGIN_TASK, errors);
    }
}
