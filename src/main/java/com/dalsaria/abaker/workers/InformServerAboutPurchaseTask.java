/*
 * Reports a one-time purchase to the server through the shared InformServerTask request, then
 * unlocks the bought issue in the activity. The constructor sets the subscription and auto-renew
 * flags to false and uses the purchase time as the original date. After the request, the matching
 * magazine is marked purchased whatever the server answered, and a rejection only adds a long
 * toast.
 */
package com.dalsaria.abaker.workers;

import android.widget.Toast;

import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.views.magazine.MagazineThumb;

import java.util.List;

import pl.calvofen.R;

public class InformServerAboutPurchaseTask extends InformServerTask {

    private List<MagazineThumb> magazinesThumbList;

    public InformServerAboutPurchaseTask(BillingServerUtils.PurchaseConfirmation confirmation, GindActivity activity, List<MagazineThumb> magazinesThumbList) {
        super(confirmation, activity);
        this.magazinesThumbList = magazinesThumbList;
        LOG_TAG = InformServerAboutPurchaseTask.class.getSimpleName();
        isSubscription = false;
        isAutoRenewing = false;
        originalPurchaseDate = confirmation.purchaseTime;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        unlockJustPurchasedItem();
        if (!result)
            Toast.makeText(activity, R.string.purchase_not_accepted, Toast.LENGTH_LONG).show();

    }

    private void unlockJustPurchasedItem() {
        String sku = confirmation.sku;
        if (sku != null) {
            // The loop stops at the first thumb whose product id equals the SKU. With no match or
            // a null SKU, nothing is unlocked.
            for (MagazineThumb magazineThumb : magazinesThumbList) {
                Magazine magazine = magazineThumb.getMagazine();
                if (magazine.getProductId().equals(sku)) {
                    activity.markMagazineAsPurchased(magazine.getName());
                    break;
                }
            }
        }
    }

}
