/*
 * Retrofit endpoints for creating an account by posting the registration body to the user
 * resource, and for fetching rules information of the newspaper whose id fills the path.
 */
package com.dalsaria.abaker.register.service;

import com.dalsaria.abaker.model.RulesData;
import com.dalsaria.abaker.register.model.RegisterData;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RegisterApiService
{
    @POST("/api/user")
    Response register(@Body RegisterData registerData);

    @GET("/api/Newspaper/{id}/GetInformation")
    RulesData getRules(@Path("id") String id);
}
