/*
 * Finishes a login. On error it closes the loading dialog and shows the message. Otherwise it
 * updates the menu, fetches purchases, reports success or failure and, if a user is logged in,
 * reruns the internet check. Success is judged by LoginDataHolder, not by the array, so a null
 * array with no refresh token in memory still shows the failure toast.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.LoginDialogHelper;
import com.dalsaria.abaker.utils.TaskContstants;
import com.dalsaria.abaker.workers.CheckInternetTask;
import com.dalsaria.abaker.workers.GetPurchasedMagazinesTask;

import pl.calvofen.R;

/**
 * Handles login results (LOGIN_TASK). A non-null array means the login failed, and its first
 * entry is the message shown.
 */
public class LoginTaskHandler extends MandatorHandler {

    public LoginTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] errors) {
        if (errors != null) {
            activity.dismissLoadingDialog();
            Toast.makeText(activity, errors[0], Toast.LENGTH_LONG).show();
        } else {
            // Logged in means the holder has a refresh token in memory, which LoginTask sets
            // through saveLoginData before it reports.
            if(LoginDataHolder.INSTANCE.isUserLoggedIn()){
                activity.setLoginMenuItemText(R.string.logOut);

                // GET_PURCHASED_MAGAZINES_TASK routes the purchased list back to
                // GetPurchasedMagazinesTaskHandler.
                GetPurchasedMagazinesTask purchasedMagazinesTask = new GetPurchasedMagazinesTask(activity, activity, TaskContstants.GET_PURCHASED_MAGAZINES_TASK);
                purchasedMagazinesTask.execute();
            }

            if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
                Toast.makeText(activity, R.string.logSuccess, Toast.LENGTH_LONG).show();
                LoginDialogHelper.INSTANCE.dismiss();
            } else {
                Toast.makeText(activity, R.string.logFailed, Toast.LENGTH_LONG).show();
            }

            // The loading dialog is dismissed before refreshShelfForLoggedInUser, which opens a
            // new one while the internet check runs.
            activity.dismissLoadingDialog();
            refreshShelfForLoggedInUser();
        }
    }

    /**
     * Does nothing unless a user is logged in, so a failed login leaves the shelf as it is.
     */
    public void refreshShelfForLoggedInUser() {
        if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
            String loadingMsg = activity.getString(R.string.loading_dialog_messagee);
            activity.showLoadingDialog(loadingMsg);

            // CHECK_INTERNET_TASK routes the result to CheckInternetTaskHandler, which chooses
            // between the cached shelf and a token refresh.
            CheckInternetTask checkInternetTask = new CheckInternetTask(activity, activity, TaskContstants.CHECK_INTERNET_TASK);
            checkInternetTask.execute();
        }
    }
}
