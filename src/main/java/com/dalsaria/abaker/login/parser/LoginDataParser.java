/*
 * Turns the server's login JSON into LoginData by reading two nested objects and copying six of
 * their values as text.
 */
package com.dalsaria.abaker.login.parser;

import com.dalsaria.abaker.login.model.LoginData;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the login answer: {"token":{"access_token","refresh_token","expires"},
 * "user":{"id","mail","parent_newspaper_id"}}. Absent fields stay null.
 */
public class LoginDataParser implements JsonDeserializer<LoginData> {

    @Override
    public LoginData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson's getAsJsonObject throws when the answer is not a JSON object, so a malformed body
        // fails here rather than returning an empty LoginData.
        JsonObject root = json.getAsJsonObject();
        // A missing "token" or "user" object is replaced by an empty one, so the reads below find
        // nothing instead of calling get on null.
        JsonObject token = root.has("token") ? root.getAsJsonObject("token") : new JsonObject();
        JsonObject user = root.has("user") ? root.getAsJsonObject("user") : new JsonObject();

        LoginData loginData = new LoginData();
        loginData.setAccessToken(text(token, "access_token"));
        loginData.setRefreshToken(text(token, "refresh_token"));
        loginData.setExpire(text(token, "expires"));
        loginData.setUserId(text(user, "id"));
        loginData.setMail(text(user, "mail"));
        loginData.setParentNewspaperId(text(user, "parent_newspaper_id"));
        return loginData;
    }

    private String text(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // A JSON null is treated like a missing key; a number such as "id": 42 comes back as the
        // text "42" through getAsString.
        return (element == null || element.isJsonNull()) ? null : element.getAsString();
    }
}
