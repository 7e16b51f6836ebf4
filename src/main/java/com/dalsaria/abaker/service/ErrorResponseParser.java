/*
 * Turns an error HTTP response into a localized message. The body is read as UTF-8 text and parsed
 * with Gson into either a single error or an array of errors. The first message found is used as
 * the name of a string resource, and any failure along the way yields the generic unknown server
 * error text. The application context is taken once, when INSTANCE is first used, and kept for all
 * resource lookups.
 */
package com.dalsaria.abaker.service;

import android.content.Context;
import android.util.Log;

import com.dalsaria.abaker.ABakerApp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

import pl.calvofen.R;

import retrofit.client.Response;

public enum ErrorResponseParser
{
    INSTANCE;

    private static final String LOG_TAG = ErrorResponseParser.class.getSimpleName();

    private Context context;

    private ErrorResponseParser()
    {
        context = ABakerApp.getContext();
    }

    public String parseErrorResponseToMessage(Response response)
    {
        String errorResponseStr = parseErrorResponse(response);

        Gson gson = new Gson();
        ServiceErrors errorsList = null;
        try
        {
            errorsList = gson.fromJson(errorResponseStr, ServiceErrors.class);
        }
        catch(JsonSyntaxException jse)
        {
            // A body that is not JSON, such as an HTML error page or the placeholder text, gets
            // the unknown error message.
        }

        return getFirstErrorMessage(errorsList);
    }

    private String parseErrorResponse(Response response)
    {
        // Returned when the body cannot be read; it is not JSON, so the caller falls back to the
        // unknown error message.
        String responseText = "Unknown exception";
        try
        {
            responseText = IOUtils.toString(response.getBody().in(), "UTF-8");
        }
        catch(IOException ioe)
        {
            // Ignore
        }

        return responseText;
    }

    private String getStringResourceByName(String resourceId)
    {
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no string resource has that name, and that case is mapped
        // to null for the caller.
        int resId = context.getResources().getIdentifier(resourceId, "string", packageName);

        return (resId == 0) ? null : context.getString(resId);
    }

    private String getFirstErrorMessage(ServiceErrors errorsList)
    {
        String messageFromResources;
        if(errorsList == null)
        {
            messageFromResources = context.getString(R.string.unknown_server_error);
        }
        else
        {
            Error error = getErrorFromList(errorsList);
            if(error == null)
            {
                Log.w(LOG_TAG, "Errors list empty");
                messageFromResources = context.getString(R.string.unknown_server_error);
            }
            else
            {
                // The server's message is treated as a resource name, not as display text; for
                // example a message of "abc" shows the app string named abc, or the unknown error
                // text if the app has no such string.
                String resourceId = error.message;
                messageFromResources = getStringResourceByName(resourceId);
                if(messageFromResources == null)
                {
                    Log.w(LOG_TAG, "Cannot find resource with id: " + resourceId);
                    messageFromResources = context.getString(R.string.unknown_server_error);
                }
            }
        }

        return messageFromResources;
    }

    private Error getErrorFromList(ServiceErrors errorsList)
    {
        Error e = null;
        if(errorsList != null)
        {
            // A single error object takes priority over the errors array. From the array only the
            // first entry is used, and an empty or missing array gives null.
            if(errorsList.error != null)
            {
                e = errorsList.error;
            }
            else
            {
                Error[] errors = errorsList.errors;
                if(errors != null && errors.length > 0)
                    e = errors[0];
            }
        }

        return e;
    }

    /**
     * For Gson parsing
     */
    private class ServiceErrors
    {
        Error error;
        Error[] errors;
    }

    /**
     * For Gson parsing
     */
    private class Error
    {
        String message;
    }
}
