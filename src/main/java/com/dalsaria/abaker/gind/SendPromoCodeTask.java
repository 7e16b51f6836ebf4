/*
 * Sends a promotion code through the backend's asynchronous Retrofit method. doInBackground only
 * wraps the code in a request and queues the call, then returns null at once. The outcome reaches
 * the caller's Callback, not onPostExecute, and the execute parameters are ignored.
 */
package com.dalsaria.abaker.gind;

import android.os.AsyncTask;

import com.dalsaria.abaker.event.BackendApiService;
import com.dalsaria.abaker.model.PromotionCodeRequest;
import com.dalsaria.abaker.service.ApiServicesFactory;

import retrofit.Callback;
import retrofit.client.Response;

class SendPromoCodeTask extends AsyncTask<String, Void, String> {

	private String code;
	private Callback<Response> callback;

	public SendPromoCodeTask(String code, Callback<Response> callback) {
		this.code = code;
		this.callback = callback;
	}

	@Override
	protected String doInBackground(String... params) {
		BackendApiService backend = ApiServicesFactory.INSTANCE.getBackendApiService();
		PromotionCodeRequest body = new PromotionCodeRequest(code);
		backend.sendPromoCode(body, callback);
		return null;
	}
}
