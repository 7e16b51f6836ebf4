/*
 * Refreshes the session when the app starts with a known login. The refresh token read from
 * LoginDataHolder is sent to the refresh endpoint, and the new login data replaces the old. Token
 * refreshing is then started, and the outcome goes to the mandator as null or a one-entry error
 * array.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.utils.TaskContstants;

import pl.calvofen.R;

import retrofit.RetrofitError;

/**
 * Exchanges the stored refresh token for fresh login data at start. It reports under
 * REFRESH_TOKEN_ON_START_TASK to RefreshingTokenOnStartTaskHandler.
 */
public class RefreshTokenOnStartTask extends AsyncTask<Void, Void, Void> {

    private LoginApiService loginApiService;
    private GindMandator gindMandator;
    private Context context;
    private String[] errors;

    public RefreshTokenOnStartTask(GindMandator gindMandator) {
        this.gindMandator = gindMandator;
        loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
        context = ABakerApp.getContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        errors = null;

        // getLoginData loads saved preferences if nothing is in memory; CheckInternetTaskHandler
        // starts this task only while isUserLoggedIn holds, so at that point the token in memory
        // is non-null.
        String refreshToken = LoginDataHolder.INSTANCE.getLoginData().getRefreshToken();

        try {
            LoginData loginData = loginApiService.refreshLoginOnStart(refreshToken);
            // Passing rememberMeOn keeps the earlier choice: with a stored token the new one is
            // persisted, otherwise preferences stay cleared.
            LoginDataHolder.INSTANCE.saveLoginData(loginData, LoginDataHolder.INSTANCE.rememberMeOn());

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

    @Override
    protected void onPostExecute(Void result) {
        gindMandator.postExecute(TaskContstants.REFRESH_TOKEN_ON_START_TASK, errors);
    }
}
