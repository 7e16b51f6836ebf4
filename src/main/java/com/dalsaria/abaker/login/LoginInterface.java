package com.dalsaria.abaker.login;

/**
 * What the login form needs of the activity that shows it.
 */
public interface LoginInterface {

    void showLoadingDialog(String message);
}
