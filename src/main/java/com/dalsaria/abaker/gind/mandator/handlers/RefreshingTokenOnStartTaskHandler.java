package com.dalsaria.abaker.gind.mandator.handlers;

import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.utils.TaskContstants;
import com.dalsaria.abaker.workers.GetPurchasedMagazinesTask;

public class RefreshingTokenOnStartTaskHandler extends MandatorHandler {

    public RefreshingTokenOnStartTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] errors) {
        // Any refresh failure at start logs the user out. On success the shelf is downloaded and
        // purchased magazines are fetched under GET_PURCHASED_MAGAZINES_TASK.
        if (errors != null) {
            Toast.makeText(activity, errors[0], Toast.LENGTH_LONG).show();
            activity.logOut();
        } else {
            activity.downloadShelf(true);

            GetPurchasedMagazinesTask purchasedMagazinesTask = new GetPurchasedMagazinesTask(activity, activity, TaskContstants.GET_PURCHASED_MAGAZINES_TASK);
            purchasedMagazinesTask.execute();
        }
    }
}
