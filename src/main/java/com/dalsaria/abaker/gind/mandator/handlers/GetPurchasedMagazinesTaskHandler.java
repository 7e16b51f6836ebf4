/*
 * Copies the result entries into a resizable ArrayList, which Arrays.asList alone is not, stores
 * it on the activity as the purchased list, and then unlocks magazines.
 */
package com.dalsaria.abaker.gind.mandator.handlers;

import com.dalsaria.abaker.gind.GindActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetPurchasedMagazinesTaskHandler extends MandatorHandler {

    public GetPurchasedMagazinesTaskHandler(GindActivity activity) {
        super(activity);
    }

    @Override
    public void handleResults(String[] results) {
        List<String> purchasedMagazinesList = new ArrayList<String>(Arrays.asList(results));
        activity.setPurchasedMagazinesList(purchasedMagazinesList);
        activity.unlockMagazines();
    }
}
