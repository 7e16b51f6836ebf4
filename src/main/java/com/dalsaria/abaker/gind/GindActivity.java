/*
 * The shelf screen. onCreate sets up the device id, shelf, login, event bus and drawer, then calls
 * refresh. refresh checks the connection, and the chain of task handlers leads to downloadShelf
 * and then readShelf. readShelf rebuilds the thumbs, unlocks free and bought issues, restores
 * purchases the first time, and shows prices. Results reach the handlers through postExecute on
 * the main thread. The thumb list is static and so is shared by every instance of this activity.
 */
package com.dalsaria.abaker.gind;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.billing.BillingGooglePlayUtils;
import com.dalsaria.abaker.billing.BillingServerUtils;
import com.dalsaria.abaker.billing.SubscriptionStatus;
import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.downloader.DownloaderTask;
import com.dalsaria.abaker.gind.mandator.GindMandatorHandlersHolder;
import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.LoginDialogHelper;
import com.dalsaria.abaker.login.LoginInterface;
import com.dalsaria.abaker.login.TokenRefresherHolder;
import com.dalsaria.abaker.login.facebook.FacebookLoginHelper;
import com.dalsaria.abaker.magazine.MagazineActivity;
import com.dalsaria.abaker.model.BookJson;
import com.dalsaria.abaker.model.Magazine;
import com.dalsaria.abaker.model.PurchaseRecoveryModel;
import com.dalsaria.abaker.model.RefreshShelfMessageEvent;
import com.dalsaria.abaker.prefs.ApplicationConfiguration;
import com.dalsaria.abaker.service.ApiServicesFactory;
import com.dalsaria.abaker.settings.Configuration;
import com.dalsaria.abaker.shelf.ShelfHolder;
import com.dalsaria.abaker.utils.AccountRetriever;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.MagazineUtils;
import com.dalsaria.abaker.utils.StringUtils;
import com.dalsaria.abaker.utils.TaskContstants;
import com.dalsaria.abaker.views.magazine.MagazineThumb;
import com.dalsaria.abaker.workers.CheckInternetTask;
import com.dalsaria.abaker.workers.InformServerAboutSubscriptionTask;
import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.calvofen.BuildConfig;
import pl.calvofen.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The shelf: the launcher activity. Background tasks report to it through GindMandator, and
 * GindMandatorHandlersHolder hands each result to the handler of its task id.
 */
public class GindActivity extends AppCompatActivity implements GindMandator, LoginInterface {

	private static final String LOG_TAG = GindActivity.class.getSimpleName();
	/**
	 * Package whose enabled state shows whether the system download manager can run.
	 */
	private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

	/**
	 * Static, so getMagazineThumb can look thumbs up without an instance; readShelf clears and
	 * refills it.
	 */
	private static List<MagazineThumb> magazineThumbs = new ArrayList<>();

	private GindMandatorHandlersHolder handlersHolder;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private LinearLayout shelfContainer;
	private ProgressDialog loadingDialog;
	private MenuItem loginMenuItem;
	/**
	 * Thumb with the latest publish date; null while the shelf is empty.
	 */
	private MagazineThumb newestMagazine;
	/**
	 * Issue names, not product ids, that count as bought; isUnlocked checks against these names.
	 */
	private List<String> purchasedMagazines = new ArrayList<>();
	/**
	 * Lets restoreBoughtItems run only on this instance's first shelf read, after the thumbs it
	 * matches skus against exist.
	 */
	private boolean restoredOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gind);
		shelfContainer = (LinearLayout) findViewById(R.id.shelf_container);
		// Must exist before the call to postExecute below, which hands the result to this holder.
		handlersHolder = new GindMandatorHandlersHolder(this);

		// Set before any restore, which sends DeviceIdHolder.getDeviceId to the server.
		DeviceIdHolder.setDeviceId(AccountRetriever.getUserAccount(this));
		ShelfHolder.INSTANCE.init(this);
		// restores a remembered login; a session already held (a window built again) stays
		LoginDataHolder.INSTANCE.getLoginData();
		FacebookLoginHelper.INSTANCE.init(this);
		// Any RefreshShelfMessageEvent now reloads the shelf; onDestroy unregisters.
		EventBus.getDefault().register(this);
		initDrawer();

		// Sends the state as the text "true" or "false" through this activity's own postExecute,
		// so the handler for that task id deals with it. Called from the main thread,
		// runOnUiThread runs it at once.
		postExecute(TaskContstants.CHECK_DOWNLOADER_MANAGER_TASK, String.valueOf(isDownloadManagerEnabled()));
		// Does nothing when a registration id is already stored.
		GCMRegistrationHelper.INSTANCE.register(this, this);
		refresh();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		TokenRefresherHolder.INSTANCE.stop();
		dismissLoadingDialog();
		super.onDestroy();
	}

	private void initDrawer() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		List<String> rows = new ArrayList<>();
		for (String row : getResources().getStringArray(R.array.drawer_menu)) {
			rows.add(row);
		}
		// Added after the configured rows, so those keep their positions in the array.
		rows.add(getString(R.string.version, BuildConfig.VERSION_NAME));
		ListView drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
		drawerList.setOnItemClickListener(new DrawerListMenuOnItemClickListener(this));

		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
		drawerLayout.addDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Makes the toggle's icon match whether the drawer is open now.
		drawerToggle.syncState();
	}

	private boolean isDownloadManagerEnabled() {
		try {
			int state = getPackageManager().getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
			// DEFAULT and ENABLED both count as enabled; only the three disabled states fail.
			return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					&& state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
		} catch (IllegalArgumentException e) {
			// getApplicationEnabledSetting throws this when no such package is installed.
			return false;
		}
	}

	public void closeDrawer(int gravity) {
		drawerLayout.closeDrawer(gravity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gind, menu);
		loginMenuItem = menu.findItem(R.id.action_login);
		// Matches the current login when the menu is built; setLoginMenuItemText updates it
		// afterwards.
		loginMenuItem.setTitle(LoginDataHolder.INSTANCE.isUserLoggedIn() ? R.string.logOut : R.string.login);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the home button first, so it opens and closes the drawer.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		} else if (item.getItemId() == R.id.action_login) {
			if (LoginDataHolder.INSTANCE.isUserLoggedIn()) {
				logOut();
			} else {
				LoginDialogHelper.INSTANCE.showLoginDialog(this);
			}
			return true;
		} else if (item.getItemId() == R.id.action_promotion) {
			startActivity(new Intent(this, PromotionActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setLoginMenuItemText(int resId) {
		// Null until onCreateOptionsMenu has run.
		if (loginMenuItem != null) {
			loginMenuItem.setTitle(resId);
		}
	}

	/**
	 * Checks the connection; CheckInternetTaskHandler then loads the shelf.
	 */
	public void refresh() {
		// readShelf dismisses this dialog when it finishes.
		showLoadingDialog(getString(R.string.loading_dialog_messagee));
		new CheckInternetTask(this, this, TaskContstants.CHECK_INTERNET_TASK).execute();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRefreshShelfMessageEvent(RefreshShelfMessageEvent event) {
		refresh();
	}

	/**
	 * Online, the current shelf's JSON is downloaded into the cache, and DownloadShelfTaskHandler
	 * reads it; offline there is nothing to fetch.
	 */
	public void downloadShelf(boolean online) {
		if (online) {
			// For example, shelf id 3 gives the base URL followed by /shelf/3.json. It is saved in
			// the cache under the R.string.shelf name, the same path DownloadShelfTaskHandler
			// reads.
			String url = ApplicationConfiguration.INSTANCE.getBaseURL() + "/shelf/" + ShelfHolder.INSTANCE.getCurrentShelf().getId() + ".json";
			// The thread pool executor keeps this download from waiting behind other AsyncTasks on
			// the default serial executor.
			new DownloaderTask(this, this, TaskContstants.DOWNLOAD_SHELF_FILE, url, getString(R.string.shelf), getString(R.string.app_name), "",
					Configuration.getCacheDirectory(this), DownloadManager.Request.VISIBILITY_HIDDEN)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Builds a thumb for every issue of the shelf file at path; an issue that can't be read is
	 * left out.
	 */
	public void readShelf(String path) {
		// Clearing first keeps a second read from adding duplicate thumbs.
		shelfContainer.removeAllViews();
		magazineThumbs.clear();
		newestMagazine = null;
		try {
			// If the file can't be read or parsed, the shelf stays empty, but unlocking, restore
			// and dismissing the dialog below still run.
			JSONArray issues = new JSONArray(FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8));
			for (int i = 0; i < issues.length(); i++) {
				try {
					Magazine magazine = MagazineUtils.buildMagazine(issues.getJSONObject(i), this);
					// Set before the thumb is built, so its buttons start in the right state.
					magazine.setEnabled(isUnlocked(magazine));
					MagazineThumb thumb = MagazineUtils.buildThumb(magazine, this);
					// The index is the list's size, so skipped issues leave no gaps. If issue 1
					// fails, issue 2 gets index 1, the index getMagazineThumb uses.
					thumb.setListIndex(magazineThumbs.size());
					magazineThumbs.add(thumb);
					shelfContainer.addView(thumb);
					// Because after is strict, the earlier thumb wins when two publish dates are
					// equal.
					if (newestMagazine == null || magazine.getPublishDate().after(newestMagazine.getMagazine().getPublishDate())) {
						newestMagazine = thumb;
					}
					MagazineUtils.unzipPackage(thumb, this);
				} catch (Exception e) {
					Log.e(LOG_TAG, "Cannot read issue " + i + " of the shelf: " + e);
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Cannot read the shelf " + path + ": " + e);
		}
		unlockMagazines();
		if (!restoredOnStart) {
			restoredOnStart = true;
			// false keeps this automatic restore silent.
			restoreBoughtItems(false);
		}
		for (MagazineThumb thumb : magazineThumbs) {
			String price = BillingGooglePlayUtils.getPrice(thumb.getMagazine().getProductId());
			// A null price means the store has no such item, so that thumb shows no price.
			if (price != null) {
				thumb.showPrice(price);
			}
		}
		dismissLoadingDialog();
	}

	public static MagazineThumb getMagazineThumb(int listIndex) {
		// An index outside the list throws IndexOutOfBoundsException.
		return magazineThumbs.get(listIndex);
	}

	public List<MagazineThumb> getMagazineThumbs() {
		return magazineThumbs;
	}

	public MagazineThumb getNewestMagazine() {
		return newestMagazine;
	}

	private boolean isUnlocked(Magazine magazine) {
		// Free when StringUtils.isEmpty accepts the product id; otherwise bought only if the
		// issue's name is in purchasedMagazines.
		return StringUtils.isEmpty(magazine.getProductId()) || purchasedMagazines.contains(magazine.getName());
	}

	public void setPurchasedMagazinesList(List<String> purchasedMagazinesList) {
		// Replaces the list object itself and locks or unlocks nothing; call unlockMagazines
		// afterwards.
		purchasedMagazines = purchasedMagazinesList;
	}

	/**
	 * Free and bought issues are enabled, the others locked; every thumb's buttons follow.
	 */
	public void unlockMagazines() {
		for (MagazineThumb thumb : magazineThumbs) {
			thumb.getMagazine().setEnabled(isUnlocked(thumb.getMagazine()));
			thumb.setButtonsVisibility();
		}
	}

	public void markMagazineAsPurchased(String name) {
		// A name may be added twice; contains in isUnlocked is not affected.
		purchasedMagazines.add(name);
		unlockMagazines();
	}

	/**
	 * Forgets the login and reloads the shelf as a reader who is not logged in.
	 */
	public void logOut() {
		LoginDataHolder.INSTANCE.resetLoginData();
		TokenRefresherHolder.INSTANCE.stop();
		setLoginMenuItemText(R.string.login);
		// Cleared before unlockMagazines, so bought issues lock again before the shelf reloads.
		purchasedMagazines.clear();
		unlockMagazines();
		refresh();
	}

	public void viewMagazine(BookJson book, Magazine magazine) {
		Intent intent = new Intent(this, MagazineActivity.class);
		// The book goes to MagazineActivity as a Gson JSON string.
		intent.putExtra(MagazineActivity.BOOK, new Gson().toJson(book));
		intent.putExtra(MagazineActivity.TITLE, magazine.getTitle());
		startActivity(intent);
	}

	public void makeSubscription() {
		// purchase returns null when the reader did not pay.
		BillingServerUtils.PurchaseConfirmation confirmation = BillingGooglePlayUtils.purchase(this, getString(R.string.subscription_product_id));
		if (confirmation == null) {
			Toast.makeText(this, R.string.purchase_cancelled, Toast.LENGTH_LONG).show();
		} else {
			new InformServerAboutSubscriptionTask(confirmation, this).execute();
		}
	}

	/**
	 * Unlocks what the store says the reader owns and sends it to the server.
	 */
	public void restoreBoughtItems(final boolean showMessage) {
		PurchaseRecoveryModel recovery = new PurchaseRecoveryModel(DeviceIdHolder.getDeviceId(), ABakerApp.getApplicationPackage());
		String subscriptionId = getString(R.string.subscription_product_id);
		for (BillingServerUtils.PurchaseConfirmation owned : BillingGooglePlayUtils.getOwnedItems()) {
			recovery.addItem(owned.sku, owned.purchaseToken, owned.purchaseTime);
			// Only sets the flag; nothing here clears it.
			if (owned.sku.equals(subscriptionId)) {
				SubscriptionStatus.setSubscriptionActive(true);
			}
			for (MagazineThumb thumb : magazineThumbs) {
				// A store sku is matched to an issue by its product id, and the issue's name is
				// recorded.
				if (owned.sku.equals(thumb.getMagazine().getProductId())) {
					purchasedMagazines.add(thumb.getMagazine().getName());
				}
			}
		}
		// Unlocking follows the store alone and does not wait for the server's reply.
		unlockMagazines();
		ApiServicesFactory.INSTANCE.getBackendApiService().sendRestoredToBackend(recovery, new Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
				// Both toasts appear only for a restore started with showMessage true.
				if (showMessage) {
					Toast.makeText(GindActivity.this, R.string.restore_done, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (showMessage) {
					Toast.makeText(GindActivity.this, R.string.restore_failed, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void showLoadingDialog(String message) {
		// A dialog already shown only gets its message changed, so no second dialog stacks on top.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.setMessage(message);
		} else {
			// true makes the dialog indeterminate, with no progress value.
			loadingDialog = ProgressDialog.show(this, null, message, true);
		}
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Tasks may report from a background thread (the token refresher does): the handlers run on
	 * the main thread.
	 */
	@Override
	public void postExecute(final int taskId, final String... results) {
		// runOnUiThread runs at once on the main thread and posts from any other, so a handler may
		// run before or after this method returns.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handlersHolder.handleResults(taskId, results);
			}
		});
	}

	/**
	 * The shelf's own download shows no progress.
	 */
	@Override
	public void updateProgress(int taskId, Long... progress) {
	}
}
