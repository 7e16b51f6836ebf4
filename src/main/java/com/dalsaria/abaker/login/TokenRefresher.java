/*
 * Refreshes the login tokens every three minutes on a single background thread. execute schedules
 * one shared TokenRefresherTask at a fixed rate and stop cancels it and shuts the executor down,
 * so execute must come first. Each run reads the current LoginData from LoginDataHolder. It sends
 * the access token as a Bearer header, along with the refresh token and expiry, to the login
 * service. When the answer carries a refresh token, it is saved. Connection failures are skipped
 * until the next run, while other Retrofit errors are reported and end refreshing through
 * TokenRefresherHolder.
 */
package com.dalsaria.abaker.login;

import android.util.Log;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.utils.TaskContstants;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

public class TokenRefresher {

    /**
     * Minutes before the first refresh and also between refreshes.
     */
    private static final int MINUES_INTERVAL = 3;
    private static final String LOG_TAG = TokenRefresher.class.getSimpleName();

    private LoginApiService loginApiService;
    private ScheduledExecutorService scheduler;
    private TokenRefresherTask tokenRefresherTask;
    private Future<?> future;
    private GindMandator gindMandator;

    public TokenRefresher(GindMandator gindMandator) {
        this.gindMandator = gindMandator;
        scheduler = Executors.newSingleThreadScheduledExecutor();
        tokenRefresherTask = new TokenRefresherTask();
        loginApiService = ApiServicesFactory.INSTANCE.getLoginApiService();
    }

    public void execute() {
        // The first run comes after one interval, not at once; a run that overruns the period
        // delays the next one instead of overlapping it.
        future = scheduler.scheduleAtFixedRate(tokenRefresherTask, MINUES_INTERVAL, MINUES_INTERVAL, TimeUnit.MINUTES);
    }

    public void stop() {
        // Needs execute to have run, since future is null before that; true interrupts a run
        // already in progress.
        future.cancel(true);
        // Ends the executor's thread; a later init makes a new refresher.
        scheduler.shutdown();
    }

    class TokenRefresherTask implements Runnable {
        @Override
        public void run() {
            try {
                LoginData loginData = LoginDataHolder.INSTANCE.getLoginData();
                // The access token goes in as a standard Bearer authorization value.
                String authorization = "Bearer " + loginData.getAccessToken();
                LoginData freshLoginData = loginApiService.refreshLogin(authorization, loginData.getRefreshToken(), loginData.getExpire());
                // A null refresh token in the answer means there is nothing new, so the held data
                // is left as it is.
                if (freshLoginData.getRefreshToken() != null) {
                    Log.d(LOG_TAG, "Refresh token refreshed");
                    // Stores the fresh data under the remember-me choice already in force.
                    LoginDataHolder.INSTANCE.saveLoginData(freshLoginData, LoginDataHolder.INSTANCE.rememberMeOn());
                    return;
                } else {
                    Log.d(LOG_TAG, "Refresh token still the same");
                    return;
                }
            } catch (ConnectionException ex) {
                // Connection problems are silent; the schedule goes on and retries one interval
                // later.
                return;
            } catch (RetrofitError ex) {
                // Any other server error ends refreshing for good. The parsed message goes to the
                // mandator under REFRESH_TOKEN_TASK, and the holder stops and clears this
                // refresher.
                String message = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(ex.getResponse());
                gindMandator.postExecute(TaskContstants.REFRESH_TOKEN_TASK, message);
                // Runs on the executor's own thread, so the holder's stop cancels the very future
                // that is running this task.
                TokenRefresherHolder.INSTANCE.stop();
            }
        }
    }
}
