/*
 * Retrofit interface for the login endpoints. Password and Facebook login POST a request body and
 * return LoginData. Two GETs on the login path refresh the session through headers, and the start
 * variant sends only the refresh token.
 */
package com.dalsaria.abaker.login;

import com.dalsaria.abaker.login.model.FacebookLoginData;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.model.SimpleLoginData;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

public interface LoginApiService {

    @POST("/api/user/login")
    LoginData login(@Body SimpleLoginData loginInput);

    @POST("/api/user/login/fb")
    LoginData loginViaFacebook(@Body FacebookLoginData loginInput);

    @GET("/api/user/login")
    LoginData refreshLogin(@Header("Authorization") String accessToken, @Header("Refresh_Token") String refreshToken, @Header("Expires_Value") String expiresValue);

    @GET("/api/user/login")
    LoginData refreshLoginOnStart(@Header("Refresh_Token") String refreshToken);

}
