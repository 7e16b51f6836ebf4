/*
 * Adds a bearer Authorization header to each request, reading the access token from
 * LoginDataHolder at request time so that the current token is sent.
 */
package com.dalsaria.abaker.service;

import com.dalsaria.abaker.login.LoginDataHolder;
import com.dalsaria.abaker.login.model.LoginData;

import retrofit.RequestInterceptor;

public class TokenedRequestInterceptor implements RequestInterceptor
{
    @Override
    public void intercept(RequestFacade requestFacade)
    {
        LoginData loginData = LoginDataHolder.INSTANCE.getLoginData();

        requestFacade.addHeader("Authorization", "Bearer " + loginData.getAccessToken());
    }
}
