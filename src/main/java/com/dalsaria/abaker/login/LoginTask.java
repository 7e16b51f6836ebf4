/*
 * Performs email and password login off the main thread. doInBackground collects the device id,
 * current shelf id and push registration id and posts them with the credentials. It then adjusts
 * the parent newspaper id, stores the login and starts token refreshing and shelf setup.
 * onPostExecute reports the errors field to the mandator. Retrofit and connection failures each
 * become a one-entry errors array, so the handler receives either null or a single message.
 */
package com.dalsaria.abaker.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.gind.GCMRegistrationHelper;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.model.SimpleLoginData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.TaskContstants;

import pl.calvofen.R;

import retrofit.RetrofitError;

/**
 * Email and password login on a background thread. It reports under LOGIN_TASK, where null
 * errors mean success.
 */
public class LoginTask extends AsyncTask<String, Void, Void> {

    /**
     * Positions of the execute arguments; LoginDialogHelper passes mail, password and the
     * remember-me flag as text, in this order.
     */
    private static final int MAIL_INDEX = 0;
    private static final int PASSWORD_INDEX = 1;
    private static final int REMEMBER_ME_INDEX = 2;

    private LoginApiService loginApiService;
    private GindMandator gindMandator;
    private Context context;
    private String[] errors;

    public LoginTask(GindMandator mandator) {
        this.gindMandator = mandator;
        context = ABakerApp.getContext();
        loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
    }

    @Override
    protected Void doInBackground(String... params) {

        errors = null;

        // Boolean.valueOf yields true only for the text true in any letter case, so any other
        // value means the login is not remembered.
        boolean rememberMe = Boolean.valueOf(params[REMEMBER_ME_INDEX]);

        String deviceId = DeviceIdHolder.getDeviceId();
        String shelfId = ShelfHolder.INSTANCE.getCurrentShelf().getId();
        String gcmToken = GCMRegistrationHelper.INSTANCE.getRegistrationId(context);
        SimpleLoginData loginInput = new SimpleLoginData(params[MAIL_INDEX], params[PASSWORD_INDEX], rememberMe, deviceId, shelfId, gcmToken);

        try {
            LoginData loginData = loginApiService.login(loginInput);

            // Only one application package keeps the parent newspaper id, saving it to default
            // shared preferences; for every other package it is cleared before the data is stored.
            if(!ABakerApp.getApplicationPackage().equals("pl.publico24")){
                loginData.setParentNewspaperId(null);
            }else{
                saveNewIdToPrefs(loginData.getParentNewspaperId());
            }

            LoginDataHolder.INSTANCE.saveLoginData(loginData, rememberMe);

            TokenRefresherHolder.INSTANCE.init(gindMandator);
            ShelfHolder.INSTANCE.init(context);
        } catch (RetrofitError retrofitError) {
            errors = new String[1];
            errors[0] = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(retrofitError.getResponse());
        } catch (ConnectionException e) {
            errors = new String[1];
            errors[0] = context.getString(R.string.connection_problem);
        }

        return null;
    }

    private void saveNewIdToPrefs(String parentNewspaperIdDTO) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key is the literal Saved_new_newspaper_id in default shared preferences, separate
        // from ApplicationPreferences, so readers must use the same key and store.
        editor.putString("Saved_new_newspaper_id", parentNewspaperIdDTO);
        editor.apply();
    }

    @Override
    protected void onPostExecute(Void result) {
        gindMandator.postExecute(TaskContstants.LOGIN_TASK, errors);
    }
}
