/*
 * Reports a subscription purchase to the server and takes its auto-renew flag from the
 * confirmation. Once the request finishes, it marks the subscription active, unlocks the magazines
 * and rebuilds the options menu, whatever the result. A rejection only adds a long toast.
 */
package com.dalsaria.abaker.workers;

import android.util.Log;
import android.widget.Toast;

import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.gind.GindActivity;

import pl.calvofen.R;

public class InformServerAboutSubscriptionTask extends InformServerTask {

    public InformServerAboutSubscriptionTask(BillingServerUtils.PurchaseConfirmation confirmation, GindActivity activity) {
        super(confirmation, activity);
        LOG_TAG = InformServerAboutSubscriptionTask.class.getSimpleName();
        isSubscription = true;
        originalPurchaseDate = confirmation.purchaseTime;
        isAutoRenewing = confirmation.autoRenewing;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        Log.i(LOG_TAG, "subscription confirmed status: " + result);
        SubscriptionStatus.setSubscriptionActive(true);
        activity.unlockMagazines();
        // Rebuilds the menu so it shows the new subscription state.
        activity.invalidateOptionsMenu();

        if (!result)
            Toast.makeText(activity, R.string.subscription_not_accepted, Toast.LENGTH_LONG).show();
    }

}
