/*
 * Retrofit interface that POSTs a reset request body to /api/password and returns the raw
 * response.
 */
package com.dalsaria.abaker.password;

import com.dalsaria.abaker.password.model.ResetPasswordData;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public interface PasswordApiService {

    @POST("/api/password")
    public Response resetPassword(@Body ResetPasswordData resetPasswordData);

}
