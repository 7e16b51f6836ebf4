/*
 * Maps Retrofit failures that have no response or no response body to ConnectionException, so
 * callers can tell connection problems from server errors, which pass through unchanged.
 */
package com.dalsaria.abaker.service;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OfflineErrorHandler implements ErrorHandler
{
    @Override
    public Throwable handleError(RetrofitError retrofitError)
    {
        Response r = retrofitError.getResponse();
        if(r == null || r.getBody() == null)
            return new ConnectionException();
        else
            return retrofitError;
    }
}
