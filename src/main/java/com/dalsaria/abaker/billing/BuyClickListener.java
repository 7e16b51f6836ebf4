package com.dalsaria.abaker.billing;

import android.view.View;
import android.widget.Toast;

import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.workers.InformServerAboutPurchaseTask;

import pl.calvofen.R;

/**
 * The buy button of a paid issue: the store's purchase, then the server is told and the issue
 * unlocked.
 */
public class BuyClickListener implements View.OnClickListener {

	private Magazine magazine;
	private GindActivity activity;

	public BuyClickListener(Magazine magazine, GindActivity activity) {
		this.magazine = magazine;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BillingServerUtils.PurchaseConfirmation confirmation = BillingGooglePlayUtils.purchase(activity, magazine.getProductId());
		if (confirmation == null) {
			Toast.makeText(activity, R.string.purchase_cancelled, Toast.LENGTH_LONG).show();
		} else {
			new InformServerAboutPurchaseTask(confirmation, activity, activity.getMagazineThumbs()).execute();
		}
	}
}
