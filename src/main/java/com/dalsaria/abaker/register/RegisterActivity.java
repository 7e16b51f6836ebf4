/*
 * Registration screen. It collects mail, passwords, country, terms and newsletter choices,
 * validates them, stores them in RegisterDataHolder and starts RegisterIntentService. The outcome
 * comes back as a local broadcast: an empty result shows a success dialog and any other text is
 * shown as a toast. Progress lives in RegisterDataHolder's state (INITIAL, IN_PROGRESS,
 * SUCCESSFUL) rather than in the activity, so onResume can rebuild the spinner or dialog after
 * recreation. The receiver is registered only while the screen is resumed.
 */
package com.dalsaria.abaker.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsaria.abaker.register.helpers.RegisterDataHolder;
import com.dalsaria.abaker.register.helpers.RegisterDataValidator;
import com.dalsaria.abaker.register.helpers.RegisterState;
import com.dalsaria.abaker.register.model.RegisterData;
import com.dalsaria.abaker.register.service.RegisterIntentService;
import com.dalsaria.abaker.utils.DeviceIdHolder;
import com.dalsaria.abaker.utils.StringUtils;

import pl.calvofen.R;

public class RegisterActivity extends AppCompatActivity {

    private LocalBroadcastManager localBroadcastManager;
    private RegisterBroadcastReceiver registerBroadcastReceiver;
    private Dialog successDialog;
    private Button registerButton;
    private EditText emailField;
    private EditText passwordField;
    private EditText repasswordField;
    private CheckBox newsletterBox;
    private CheckBox rulesBox;
    private TextView rulesText;
    private ProgressBar registerProgress;
    private Spinner countriesSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh launch resets the state; after recreation the held state, such as
        // IN_PROGRESS, is kept so onResume can restore it.
        if (savedInstanceState == null) {
            RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        setContentView(R.layout.activity_register);
        // Assumes the theme supplies a support action bar; getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().hide();

        findViews();
        initCountriesSpinner();
        initRulesText();
        initRegisterButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on each resume and unregistered in onPause, so results arrive only while the
        // screen is in front.
        initRegisterBroadcastReceiver();
        // SUCCESSFUL re-shows the dialog that onPause dismissed; IN_PROGRESS swaps the button for
        // the spinner, as after a click.
        if (RegisterDataHolder.INSTANCE.getState() == RegisterState.SUCCESSFUL) {
            showSuccessDialog();
        } else if (RegisterDataHolder.INSTANCE.getState() == RegisterState.IN_PROGRESS) {
            setVisibilities(View.GONE, View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (registerBroadcastReceiver != null) {
            localBroadcastManager.unregisterReceiver(registerBroadcastReceiver);
        }
        // The dialog is closed so it does not outlive the activity window; onResume shows it again
        // while the state is still SUCCESSFUL.
        if (successDialog != null && successDialog.isShowing()) {
            successDialog.dismiss();
        }
    }

    private void initRegisterBroadcastReceiver() {
        registerBroadcastReceiver = new RegisterBroadcastReceiver();
        // Only REGISTER_FINISHED_ACTION broadcasts reach the receiver.
        IntentFilter registerFilter = new IntentFilter(RegisterIntentService.REGISTER_FINISHED_ACTION);
        localBroadcastManager.registerReceiver(registerBroadcastReceiver, registerFilter);
    }

    private void findViews() {
        registerButton = (Button) findViewById(R.id.registerButton);
        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        repasswordField = (EditText) findViewById(R.id.repasswordField);
        newsletterBox = (CheckBox) findViewById(R.id.newsletterBox);
        rulesBox = (CheckBox) findViewById(R.id.rulesBox);
        registerProgress = (ProgressBar) findViewById(R.id.registerProgress);
        countriesSpinner = (Spinner) findViewById(R.id.countriesSpinner);
        rulesText = (TextView) findViewById(R.id.rulesText);
    }

    private void initCountriesSpinner() {
        // These are display names only; prepareRegisterData maps the chosen position into
        // countires_resolver, so both arrays must list countries in the same order and length.
        String[] countries = getResources().getStringArray(R.array.avail_countries);
        ArrayAdapter<String> countriesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
        countriesSpinner.setAdapter(countriesAdapter);
    }

    private void initRulesText(){
        rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated without a parent because the dialog supplies the container.
                View customLayout = inflater.inflate(R.layout.dialog_rules, null);
                AlertDialog myDialog = new AlertDialog.Builder(RegisterActivity.this)
                        .setTitle(R.string.dlg_rules_title)
                        .setView(customLayout)
                        .create();

                TextView tvRules = (TextView) customLayout.findViewById(R.id.tv_rules);
                ProgressBar progressBar = (ProgressBar) customLayout.findViewById(R.id.pb_recycler);
                // The rules are fetched again on every tap; the task fills tvRules and hides
                // progressBar when it finishes.
                RulesAsyncTask rulesAsyncTask = new RulesAsyncTask(tvRules, progressBar);
                rulesAsyncTask.execute();
                myDialog.show();
            }
        });
    }

    private void initRegisterButton() {
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterData data = prepareRegisterData();
                // Only valid data is stored and sent; on failure the button stays visible and the
                // state is unchanged.
                if(RegisterDataValidator.validate(data, RegisterActivity.this)) {
                    setVisibilities(View.GONE, View.VISIBLE);
                    // The intent built in registerUser carries no extras; the data is kept in
                    // RegisterDataHolder instead and is set before the service starts.
                    RegisterDataHolder.INSTANCE.setRegisterData(data);
                    RegisterDataHolder.INSTANCE.setState(RegisterState.IN_PROGRESS);
                    registerUser();
                }
            }
        });
    }

    private RegisterData prepareRegisterData() {
        RegisterData data = new RegisterData();
        data.setMail(emailField.getText().toString());
        data.setPassword(passwordField.getText().toString());
        data.setRpassword(repasswordField.getText().toString());
        data.setTos(rulesBox.isChecked());
        data.setNewsletter(newsletterBox.isChecked());
        String[] countries = getResources().getStringArray(R.array.countires_resolver);
        // The spinner position picks the value sent, e.g. position 2 sends countires_resolver[2]
        // rather than the shown name.
        data.setCountry(countries[countriesSpinner.getSelectedItemPosition()]);
        // The newspaper id is the first shelf_ids entry parsed as an integer; a non-numeric entry
        // throws NumberFormatException.
        data.setNewspaperId(Integer.valueOf((getResources().getStringArray(R.array.shelf_ids)[0])));
        data.setUuid(DeviceIdHolder.getDeviceId());
        return data;
    }

    private void registerUser() {
        Intent registerIntent = new Intent(this, RegisterIntentService.class);
        registerIntent.setAction(RegisterIntentService.REGISTER_ACTION);
        startService(registerIntent);
    }

    private void showSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so leaving goes through OK, which also resets the state to INITIAL.
        builder.setCancelable(false);
        builder.setTitle(R.string.register_title);
        builder.setMessage(R.string.register_success);
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
                // Leaves the screen as if back were pressed.
                RegisterActivity.this.onBackPressed();
            }
        });
        successDialog = builder.show();
    }

    private void setVisibilities(int registerButtonVisibility, int registerProgressVisibiliity){
        registerButton.setVisibility(registerButtonVisibility);
        registerProgress.setVisibility(registerProgressVisibiliity);
    }

    private class RegisterBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either outcome brings the button back and hides the spinner.
            setVisibilities(View.VISIBLE, View.GONE);
            String result = intent.getStringExtra(RegisterIntentService.REGISTER_RESULT);
            // An empty result means success; any text is an error message, after which the form is
            // ready for another try.
            if (StringUtils.isEmpty(result)) {
                RegisterDataHolder.INSTANCE.setState(RegisterState.SUCCESSFUL);
                showSuccessDialog();
            } else {
                Toast.makeText(RegisterActivity.this, result, Toast.LENGTH_LONG).show();
                RegisterDataHolder.INSTANCE.setState(RegisterState.INITIAL);
            }
        }
    }

}
