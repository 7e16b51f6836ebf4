/*
 * Builds the login form, used both as a standalone dialog and as an embedded view, and wires its
 * buttons to password login, Facebook login, registration and password reset. Both entry points
 * inflate the same layout, look up the widgets into the singleton's fields and attach listeners,
 * so the fields refer to the most recently built form. The activity passed in must implement
 * LoginInterface and GindMandator, because the button handlers cast it to both: one to show the
 * loading dialog, the other to receive task results.
 */
package com.dalsaria.abaker.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dalsaria.abaker.client.GindMandator;
import com.dalsaria.abaker.login.facebook.FacebookLoginHelper;
import com.dalsaria.abaker.password.PasswordResetTask;
import com.dalsaria.abaker.register.RegisterActivity;
import com.dalsaria.abaker.utils.StringUtils;

import pl.calvofen.R;

public enum LoginDialogHelper {

    INSTANCE;
    /**
     * Set only by showLoginDialog; getLoginView leaves it as it was, so dismiss and the
     * create-account button act on an earlier dialog if one exists.
     */
    private Dialog login;
    private Button btnLogin, btnFacebook, btnCancel, btnCreateAccount, btnRenewPassword;
    private EditText txtUsername, txtPassword;
    private CheckBox rememberMeBox;

    public void showLoginDialog(final Activity activity) {
        // Layout
        LayoutInflater loginInflater = activity.getLayoutInflater();
        // Inflated with a null parent because the AlertDialog attaches the view itself.
        final View loginDialogView = loginInflater.inflate(R.layout.login_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(loginDialogView);

        // Widgets must be looked up before the init methods below, which attach listeners to these
        // fields.
        initDialogGUI(loginDialogView);
        // Buttons
        initLoginButton(activity);
        initFacebookButton(activity);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login.dismiss();
            }
        });

        initCreateAccountButton(activity);
        initRenewPasswordButton(activity);

        // builder.show creates and displays the dialog. Its result is stored in login, which the
        // cancel listener reads at click time, so it dismisses this dialog even though the
        // listener was attached earlier.
        login = builder.show();
    }

    public View getLoginView(final Activity activity, View.OnClickListener cancelClickListener) {
        // Layout
        LayoutInflater loginInflater = activity.getLayoutInflater();
        final View logingView = loginInflater.inflate(R.layout.login_dialog, null);


        initDialogGUI(logingView);
        // Buttons
        initLoginButton(activity);
        initFacebookButton(activity);
        // The caller decides what cancel does here, since no dialog is created to dismiss.
        btnCancel.setOnClickListener(cancelClickListener);
        initCreateAccountButton(activity);
        initRenewPasswordButton(activity);

        return logingView;
    }

    private void initDialogGUI(View loginView) {
        btnLogin = (Button) loginView.findViewById(R.id.btnLogin);
        btnFacebook = (Button) loginView.findViewById(R.id.btnFacebookLogin);
        btnCancel = (Button) loginView.findViewById(R.id.btnCancel);
        btnCreateAccount = (Button) loginView.findViewById(R.id.btnCreateAccount);
        btnRenewPassword = (Button) loginView.findViewById(R.id.btnRenewPassword);

        // Text boxes
        txtUsername = (EditText) loginView.findViewById(R.id.txtUsername);
        txtPassword = (EditText) loginView.findViewById(R.id.txtPassword);
        rememberMeBox = (CheckBox) loginView.findViewById(R.id.rememberMeBox);
    }

    private void initLoginButton(final Activity activity) {
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input of only spaces counts as empty and shows the
                // prompt toast instead of starting LoginTask.
                String userNameLogin = txtUsername.getText().toString().trim();
                String userPassword = txtPassword.getText().toString().trim();
                boolean rememberMe = rememberMeBox.isChecked();

                if (userNameLogin.length() > 0 && userPassword.length() > 0) {
                    ((LoginInterface) activity).showLoadingDialog(activity.getResources().getString(R.string.waiting));
                    LoginTask loginTask = new LoginTask((GindMandator) activity);
                    // LoginTask reads its parameters by position: mail, password, then remember-me
                    // as the text true or false.
                    loginTask.execute(userNameLogin, userPassword, Boolean.toString(rememberMe));
                } else {
                    Toast.makeText(activity, R.string.enter_username_and_password, Toast.LENGTH_LONG).show();
                }
                hideKeyboard(activity);
            }
        });
    }

    private void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initFacebookButton(final Activity activity) {
        String facebookAppId = activity.getString(R.string.facebook_app_id);
        // An empty facebook_app_id string hides the button, so a build without an app id never
        // reaches the Facebook flow.
        if (StringUtils.isEmpty(facebookAppId)) {
            btnFacebook.setVisibility(View.GONE);
        } else {
            btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LoginInterface) activity).showLoadingDialog(activity.getResources().getString(R.string.waiting));
                    FacebookLoginHelper.INSTANCE.loginViaFacebook();

                    hideKeyboard(activity);
                }
            });
        }
    }

    private void initCreateAccountButton(final Activity activity) {
        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registerIntent = new Intent(activity, RegisterActivity.class);
                activity.startActivity(registerIntent);
                // login is null when the form came from getLoginView and no dialog was shown
                // before.
                if (login != null) {
                    login.dismiss();
                }
                hideKeyboard(activity);
            }
        });
    }

    private void initRenewPasswordButton(final Activity activity) {
        btnRenewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is needed; it is trimmed and passed to PasswordResetTask.
                if (txtUsername.getText().toString().length() > 0) {
                    String userNameLogin = txtUsername.getText().toString().trim();
                    ((LoginInterface) activity).showLoadingDialog(activity.getResources().getString(R.string.waiting));

                    PasswordResetTask passwordResetTask = new PasswordResetTask((GindMandator) activity);
                    passwordResetTask.execute(userNameLogin);

                } else {
                    Toast.makeText(activity, R.string.renew_email_error, Toast.LENGTH_LONG).show();
                }

                hideKeyboard(activity);
            }
        });
    }

    public void dismiss()
    {
        // Dismisses only a dialog that exists and is showing, so LoginTaskHandler can call it
        // after any login, including one started from the embedded view.
        if ((login != null) && (login.isShowing()))
            login.dismiss();
    }
}
