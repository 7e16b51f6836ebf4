/*
 * Reports to the backend that an article was opened, as background work started by an Intent.
 * IntentService runs onHandleIntent on a worker thread, so the blocking Retrofit call can run
 * there directly. Only intents whose action matches the article-open action are acted on. The
 * article id comes from an extra and is sent along with the device id. Server and connection
 * failures are logged and the event is dropped without a retry.
 */
package com.dalsaria.abaker.event;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalsaria.abaker.model.EventArticleBody;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.service.ConnectionException;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.StringUtils;

import retrofit.RetrofitError;

public class EventIntentService extends IntentService {

	private static final String SERVICE_NAME = "EventIntentService";
	public static final String OPENED_ARTICLE_ACTION = "com.dalsaria.abaker.event.EventIntentService.OPENED_ARTICLE_ACTION";
	public static String ARTICLE_ID = "articleId";

	/**
	 * Obtained once, when the service instance is created, and reused for every intent.
	 */
	private BackendApiService backendApiService = ApiServicesFactory.INSTANCE.getBackendApiService();

	public EventIntentService() {
		super(SERVICE_NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// Other actions, including a null action, are silently ignored.
		if (OPENED_ARTICLE_ACTION.equals(action)) {
			logArticleOpening(intent);
		}
	}

	private void logArticleOpening(Intent intent) {
		String articleId = intent.getStringExtra(ARTICLE_ID);
		// Covers both a missing extra and an empty id; no request is made in either case.
		if (StringUtils.isEmpty(articleId)) {
			Log.w(SERVICE_NAME, "Cannot log article opening, wrong article id");
		} else {
			try {
				EventArticleBody body = new EventArticleBody();
				body.setUuid(DeviceIdHolder.getDeviceId());
				// Blocks until the server answers, so the success log line is only reached after a
				// completed call.
				backendApiService.logArticleOpening(articleId, body);
				Log.d(SERVICE_NAME, "Article opening logged properly");
			} catch (RetrofitError e) {
				Log.e(SERVICE_NAME, "Cannot log article opening due to server error");
			} catch (ConnectionException e) {
				Log.e(SERVICE_NAME, "Cannot log article opening due to connection problems");
			}
		}
	}
}
