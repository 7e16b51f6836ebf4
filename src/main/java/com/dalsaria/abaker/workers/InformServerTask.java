/*
 * Sends a purchase confirmation to the server as a JSON POST and returns true only when the server
 * answers with status 200. Subclasses set the subscription flags, the original purchase date and
 * the log tag in their constructors, and then handle the Boolean in onPostExecute. doInBackground
 * builds the request from three sources: the URL from the activity's string resource, a bearer
 * token when a user is logged in, and a JSON body made from the confirmation, the device id and
 * the application package.
 */
package com.dalsaria.abaker.workers;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.gind.GindActivity;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.utils.DeviceIdHolder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import pl.calvofen.R;

public class InformServerTask extends AsyncTask<Void, Void, Boolean> {

    protected GindActivity activity;
    protected BillingServerUtils.PurchaseConfirmation confirmation;
    protected boolean isSubscription;
    protected boolean isAutoRenewing;
    /**
     * Static, so the subclass constructor that ran last sets the tag every task logs under.
     */
    protected static String LOG_TAG;
    protected String originalPurchaseDate;

    public InformServerTask(BillingServerUtils.PurchaseConfirmation confirmation, GindActivity activity) {
        this.confirmation = confirmation;
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String url = activity.getString(R.string.purchase_confirm_url);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setHeader("Content-Type", "application/json");
        if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
            // Without a login the request goes out with no Authorization header.
            httpPost.setHeader("Authorization", "Bearer " + LoginDataHolder.INSTANCE.getLoginData().getAccessToken());
        }
        httpPost = setRequestBody(httpPost);
        boolean result = false;
        HttpParams httpParameters = new BasicHttpParams();
        // Three seconds, applied only to opening the connection, not to reading the response.
        int timeout = 3_000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        try {
            HttpResponse response = httpclient.execute(httpPost);
            Log.d(LOG_TAG, "Response status line = " + response.getStatusLine());
            // Any other status, such as 201 or 500, counts as not confirmed.
            result = (response.getStatusLine().getStatusCode() == 200);
        } catch (IOException ex) {
            // Network failures and any other exception both leave result false, so callers treat
            // them as a rejection.
            Log.e(LOG_TAG, "Unable to confirm purchase, due to connection error: " + ex);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Unable to confirm purchase, due to response parsing error: " + ex);
        }
        return result;
    }

    private HttpPost setRequestBody(HttpPost request) {
        try {
            HttpEntity requestParams = prepareRequestParams();
            request.setEntity(requestParams);
        } catch (UnsupportedEncodingException uee) {
            // On encoding failure the request is returned without a body and is still sent.
            Log.e(LOG_TAG, "Unable to set correct request body, due to exception: " + uee);
        }
        return request;
    }

    private HttpEntity prepareRequestParams() throws UnsupportedEncodingException {

        String deviceId = DeviceIdHolder.getDeviceId();
        HashMap<String, Object> params = new HashMap<>();
        params.put("IdProduct", confirmation.sku);
        params.put("ConfirmToken", confirmation.purchaseToken);
        params.put("UUID", deviceId);
        params.put("ApplicationName", ABakerApp.getApplicationPackage());
        params.put("IsSubscription", isSubscription);
        // Keys are sent exactly as written here, including this spelling.
        params.put("OrginalPurchaseDate", originalPurchaseDate);
        params.put("AutoRenewing", isAutoRenewing);

        JSONObject obj = new JSONObject(params);
        // the body carries the purchase token, so its content is not logged
        Log.d(LOG_TAG, "Request body prepared for product: " + confirmation.sku);
        // StringEntity's default charset is used for the JSON text.
        return new StringEntity(obj.toString());
    }

}
