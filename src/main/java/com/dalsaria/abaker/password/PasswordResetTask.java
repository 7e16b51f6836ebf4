/*
 * Runs a password reset off the main thread. doInBackground builds the request from the address
 * and the current shelf id and posts it. It then fills results[0] with a success string, the
 * parsed server error, or a connection message. onPostExecute hands the whole array to the
 * mandator on the main thread.
 */
package com.dalsaria.abaker.password;

import android.content.Context;
import android.os.AsyncTask;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.password.model.ResetPasswordData;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.service.ErrorResponseParser;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.TaskContstants;

import pl.calvofen.R;

import retrofit.RetrofitError;

/**
 * Sends a password reset for the address in params[0] and reports one message to the mandator under
 * RESET_PASSWORD_TASK.
 */
public class PasswordResetTask extends AsyncTask<String, Void, Void> {

    private GindMandator gindMandator;
    private Context context;
    private PasswordApiService passwordApiService;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * the array is filled before it is delivered.
     */
    private String[] results;

    public PasswordResetTask(GindMandator gindMandator) {
        this.gindMandator = gindMandator;
        this.context = ABakerApp.getContext();
        this.passwordApiService = ApiServicesFactory.INSTANCE.getPasswordApiService();
    }

    @Override
    protected Void doInBackground(String... params) {
        results = new String[1];
        // Needs at least one argument; execute() with none throws ArrayIndexOutOfBoundsException
        // here.
        String mail = params[0];
        // The reset is tied to the shelf selected now; getCurrentShelf is dereferenced, so one
        // must be set.
        String newspapaerId = ShelfHolder.INSTANCE.getCurrentShelf().getId();
        ResetPasswordData resetPasswordData = new ResetPasswordData(mail, newspapaerId);
        try {
            // The response body is not read; any call that does not throw counts as success.
            passwordApiService.resetPassword(resetPasswordData);
            results[0] = context.getString(R.string.reseting_pasword_ok);
        } catch (RetrofitError e) {
            results[0] = ErrorResponseParser.INSTANCE.parseErrorResponseToMessage(e.getResponse());
        } catch (ConnectionException e) {
            results[0] = context.getString(R.string.connection_problem);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void value) {
        gindMandator.postExecute(TaskContstants.RESET_PASSWORD_TASK, results);
    }

}
