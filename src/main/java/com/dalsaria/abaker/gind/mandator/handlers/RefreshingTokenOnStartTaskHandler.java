package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.workers.GetPurchasedMagazinesTask;

public class RefreshingTokenOnStartTaskHandler extends MandatorHandler {

    public RefreshingTokenOnStartTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] errors) {
        // Any refresh failure at start logs the user out. On success the shelf is downloaded and
        // purchased magazines are fetched under id 5.
        if (errors != null) {
            Toast.makeText(activity, errors[0], Toast.LENGTH_LONG).show();
            activity.logOut();
        } else {
            activity.downloadShelf(true);

            GetPurchasedMagazinesTask purchasedMagazinesTask = new GetPurchasedMagazinesTask(activity, activity, 5);
            purchasedMagazinesTask.execute();
        }
    }
}
