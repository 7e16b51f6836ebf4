/*
 * Runs on a background thread to ask the backend API for the promo codes already used on the
 * current shelf, identified by ShelfHolder's current shelf id.
 */
package com.dalsaria.abaker.workers;

import android.os.AsyncTask;

import com.dalsaria.abaker.event.BackendApiService;
import com.dalsaria.abaker.model.PromoCodes;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.shelf.ShelfHolder;

import retrofit.Callback;

public class GetUsedPromoCodesTask extends AsyncTask<String, Void, String> {

    private Callback<PromoCodes> callback;

    public GetUsedPromoCodesTask(Callback<PromoCodes> callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        BackendApiService backend = ApiServicesFactory.INSTANCE.getBackendApiService();
        backend.getUsedPromoCodes(ShelfHolder.INSTANCE.getCurrentShelf().getId(),
                this.callback);
        // The answer reaches the caller only through the Retrofit callback, so the task's own
        // result is always null.
        return null;
    }
}
