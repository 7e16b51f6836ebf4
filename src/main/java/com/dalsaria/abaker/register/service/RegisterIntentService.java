/*
 * Runs user registration on the IntentService worker thread and reports the outcome through a
 * local broadcast. onCreate obtains the broadcast manager and the shared registration API,
 * onHandleIntent accepts only REGISTER_ACTION, and registerUser posts the data staged in
 * RegisterDataHolder, so callers must fill the holder before starting the service. The finished
 * broadcast carries a null result on success or a user-facing message on failure.
 */
package com.dalsaria.abaker.register.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalsaria.abaker.register.helpers.RegisterDataHolder;
import com.dalsaria.abaker.register.model.RegisterData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;

import pl.calvofen.R;

import retrofit.RetrofitError;

public class RegisterIntentService extends IntentService
{
    private static final String SERVICE_NAME = "RegsiterIntentService";

    public static String REGISTER_ACTION = "com.dalsaria.abaker.register.service.RegisterIntentService.REGISTER_ACTION";
    public static String REGISTER_FINISHED_ACTION = "com.dalsaria.abaker.register.service.RegisterIntentService.REGISTER_FINISHED_ACTION";
    public static String REGISTER_RESULT = "registerResult";

    private RegisterApiService registerApiService;
    private LocalBroadcastManager localBroadcastManager;

    public RegisterIntentService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        registerApiService = ApiServicesFactory.INSTANCE.getRegisterApiService();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String action = intent.getAction();
        // Intents with any other action are only logged, and no finished broadcast is sent for
        // them.
        if(!REGISTER_ACTION.equals(action))
        {
            Log.e(SERVICE_NAME, "Wrong action send to service");
        }
        else
        {
            registerUser();
        }
    }

    private void registerUser()
    {
        RegisterData registerData = RegisterDataHolder.INSTANCE.getRegisterData();

        String result = null;
        try
        {
            registerApiService.register(registerData);
        }
        catch(RetrofitError re)
        {
            // The register API is built with OfflineErrorHandler, which turns failures with no
            // response or no body into ConnectionException, so a RetrofitError caught here carries
            // a response body to parse.
            result = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(re.getResponse());
        }
        catch(ConnectionException ce)
        {
            result = getString(R.string.connection_problem);
        }

        // Sent after a success and after both handled failures, so a waiting screen gets an answer
        // for every handled registration.
        Intent registerFinishIntent = new Intent();
        registerFinishIntent.setAction(REGISTER_FINISHED_ACTION);
        registerFinishIntent.putExtra(REGISTER_RESULT, result);
        localBroadcastManager.sendBroadcast(registerFinishIntent);
    }
}
