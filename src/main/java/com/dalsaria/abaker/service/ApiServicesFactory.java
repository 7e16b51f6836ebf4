/*
 * Builds the app's Retrofit API proxies once, in the enum constructor that runs on first use of
 * INSTANCE, and hands out the same instances afterwards. One Gson, which reads LoginData through
 * LoginDataParser, is shared by two adapters pointed at the same base URL. The login adapter
 * serves the login, password and registration calls and maps connection failures through
 * OfflineErrorHandler. The tokened adapter serves the backend API and adds a bearer token header
 * to each request.
 */
package com.dalsaria.abaker.service;

import com.dalsaria.abaker.event.BackendApiService;
import com.dalsaria.abaker.login.LoginApiService;
import com.dalsaria.abaker.login.model.LoginData;
import com.dalsaria.abaker.login.parser.LoginDataParser;
import com.dalsaria.abaker.password.PasswordApiService;
import com.dalsaria.abaker.prefs.ApplicationConfiguration;
import com.dalsaria.abaker.register.service.RegisterApiService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public enum ApiServicesFactory
{
    INSTANCE;

    private LoginApiService loginApiService;
    private PasswordApiService passwordApiService;
    private RegisterApiService registerApiService;
    private BackendApiService backendApiService;

    private ApiServicesFactory()
    {
        Gson gson = buildGson();

        RestAdapter restLoginAdapter = buildLoginRestAdapter(gson);
        loginApiService = restLoginAdapter.create(LoginApiService.class);
        passwordApiService = restLoginAdapter.create(PasswordApiService.class);
        registerApiService = restLoginAdapter.create(RegisterApiService.class);

        RestAdapter restTokenedAdapter = buildTokenedRestAdapter(gson);
        backendApiService = restTokenedAdapter.create(BackendApiService.class);
    }

    private Gson buildGson()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(LoginData.class, new LoginDataParser());

        return gsonBuilder.create();
    }

    private RestAdapter buildLoginRestAdapter(Gson gson)
    {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        // The base URL is read only once, here, so changing the configuration later does not move
        // services that are already built.
        builder.setEndpoint(ApplicationConfiguration.INSTANCE.getBaseURL());
        builder.setConverter(new GsonConverter(gson));
        builder.setErrorHandler(new OfflineErrorHandler());

        return builder.build();
    }

    private RestAdapter buildTokenedRestAdapter(Gson gson)
    {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(ApplicationConfiguration.INSTANCE.getBaseURL());
        builder.setConverter(new GsonConverter(gson));
        // No error handler is set on this adapter, so backend failures reach callers as Retrofit's
        // own errors, not as ConnectionException.
        builder.setRequestInterceptor(new TokenedRequestInterceptor());

        return builder.build();
    }

    public LoginApiService getLoginApiService()
    {
        return loginApiService;
    }

    public PasswordApiService getPasswordApiService()
    {
        return passwordApiService;
    }

    public RegisterApiService getRegisterApiService()
    {
        return registerApiService;
    }

    public BackendApiService getBackendApiService()
    {
        return backendApiService;
    }
}
