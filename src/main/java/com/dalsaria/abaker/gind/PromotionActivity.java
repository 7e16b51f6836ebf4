/*
 * Lets the user enter a promotion code and see the codes already used. On creation it fetches the
 * used codes in the background and fills a RecyclerView with them. Apply sends the typed code
 * through SendPromoCodeTask and swaps the button for a spinner until a callback arrives. A
 * successful send reloads the used-code list. A failed send with status 500 is parsed for a known
 * error code to pick a message. Retrofit delivers these callbacks on the main thread, so they
 * update views directly.
 */
package com.dalsaria.abaker.gind;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalsaria.abaker.model.PromoCodeError;
import com.dalsaria.abaker.model.PromoCodes;
import com.dalsaria.abaker.workers.GetUsedPromoCodesTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import pl.calvofen.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public class PromotionActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Error codes the server returns in the message of the first error; they are compared by exact
	 * string.
	 */
	public static final String PROMO_CODE_NOT_VALID = "e_promo_not_valid";
	public static final String PROMO_CODE_USED = "e_promo_used";
	private Button btnApply;
	private Button btnCancel;
	private Button btnShowHistory;
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;
	private EditText etCode;
	private ProgressBar progresBarSendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_promotion);
		findViews();
		setOnClickListeners();
		initRecyclerView();
		// Runs after initRecyclerView so that the adapter set on success lands on a list that
		// already has its layout manager.
		getUsedPromoCodes();
	}

	private void initRecyclerView() {
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle arrow click here
		boolean handled;
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		} else
			handled = super.onContextItemSelected(item);
		return handled;

	}

	private void setOnClickListeners() {
		btnApply.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnShowHistory.setOnClickListener(this);
	}

	private void getUsedPromoCodes() {
		GetUsedPromoCodesTask task = new GetUsedPromoCodesTask(new Callback<PromoCodes>() {
			@Override
			public void success(PromoCodes promoCodes, Response response) {
				// Each successful load replaces the adapter with a new one. The history button
				// stays hidden until the first successful load.
				mAdapter = new PromoCodesAdapter(promoCodes.getCodes());
				mRecyclerView.setAdapter(mAdapter);
				btnShowHistory.setVisibility(View.VISIBLE);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplicationContext(), R.string.error_downloading_promo_codes, Toast.LENGTH_LONG)
					.show();
			}
		});
		task.execute();
	}

	/**
	 * Swaps the apply button and the spinner so only one is visible at a time; while the spinner
	 * shows, the code cannot be sent again.
	 */
	private void showProgressButton(boolean isloading) {
		if (isloading) {
			progresBarSendButton.setVisibility(View.VISIBLE);
			btnApply.setVisibility(View.GONE);
		} else {
			progresBarSendButton.setVisibility(View.GONE);
			btnApply.setVisibility(View.VISIBLE);
		}
	}

	private void findViews() {
		btnApply = (Button) findViewById(R.id.btn_apply_code);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnShowHistory = (Button) findViewById(R.id.btn_show_history);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_used_codes);
		etCode = (EditText) findViewById(R.id.et_code);
		progresBarSendButton = (ProgressBar) findViewById(R.id.pb_button);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_apply_code:
				showProgressButton(true);
				SendPromoCodeTask sendPromoCodeTask = new SendPromoCodeTask(etCode.getText().toString(), new Callback<Response>() {
					@Override
					public void success(Response response, Response response2) {
						Toast.makeText(getApplicationContext(), R.string.code_used, Toast.LENGTH_LONG).show();
						// Reloads the history so the code just used appears in the list.
						getUsedPromoCodes();
						showProgressButton(false);
					}

					@Override
					public void failure(RetrofitError error) {
						showProgressButton(false);
						// Failures with no HTTP response, such as network errors, end here with no
						// message after the button is restored.
						if (error == null || error.getResponse() == null) {
							return;
						}

						Response response = error.getResponse();
						// Only status 500 carries a parsed error; any other status shows nothing.
						if (response.getStatus() == 500) {
							// The raw body bytes are decoded with the platform default charset.
							String body = new String(((TypedByteArray) response.getBody()).getBytes());
							Gson gson = new Gson();
							PromoCodeError errors;
							try {
								errors = gson.fromJson(body, PromoCodeError.class);
							} catch (JsonSyntaxException e) {
								return;
							}
							// A body that is not JSON, is empty or lists no error shows no message.
							if (errors == null || errors.getErrors() == null || errors.getErrors().isEmpty()) {
								return;
							}
							// Only the first listed error decides the message.
							String errorCode = errors.getErrors().get(0).getMessage();
							// Codes other than the two known ones show no toast.
							switch (errorCode) {
								case PROMO_CODE_NOT_VALID:
									Toast.makeText(getApplicationContext(), R.string.error_promo_code_not_valid, Toast.LENGTH_LONG).show();
									break;
								case PROMO_CODE_USED:
									Toast.makeText(getApplicationContext(), R.string.error_promo_code_used, Toast.LENGTH_LONG).show();
									break;
							}
						}
					}
				});
				sendPromoCodeTask.execute();
				break;

			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_show_history:
				// Toggles the list and switches the button label to match the new state.
				if (mRecyclerView.getVisibility() == View.VISIBLE) {
					mRecyclerView.setVisibility(View.GONE);
					btnShowHistory.setText(R.string.show_code_history);
				} else {
					mRecyclerView.setVisibility(View.VISIBLE);
					btnShowHistory.setText(R.string.hide_code_history);
				}
				break;

		}
	}
}
