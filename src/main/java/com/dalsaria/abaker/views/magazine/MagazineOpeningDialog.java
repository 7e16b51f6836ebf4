package com.dalsaria.abaker.views.magazine;

import android.app.ProgressDialog;
import android.content.Context;

import pl.calvofen.R;

/**
 * Shown while an issue is being opened; a second read click is dropped while it waits.
 */
public class MagazineOpeningDialog {

	private Context context;
	private ProgressDialog dialog;

	public MagazineOpeningDialog(Context context) {
		this.context = context;
	}

	public void showDialog() {
		if (!alreadyWaiting()) {
			dialog = ProgressDialog.show(context, null, context.getString(R.string.opening_magazine), true);
		}
	}

	public void hideDialog() {
		if (alreadyWaiting()) {
			dialog.dismiss();
		}
	}

	public boolean alreadyWaiting() {
		return dialog != null && dialog.isShowing();
	}
}
