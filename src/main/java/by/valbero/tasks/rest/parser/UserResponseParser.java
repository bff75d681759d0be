/*
 * Decodes a response body into one User through ResponseParser's Gson path, logging the raw text
 * at debug level under "Parse" first.
 */
package by.valbero.tasks.rest.parser;

import android.util.Log;

import by.valbero.tasks.models.User;
import by.valbero.tasks.rest.CommonHttpResponse;

import org.json.JSONException;

public class UserResponseParser extends ResponseParser<User> {
    public UserResponseParser() {
        super(User.class);
    }

    @Override
    public User parseResponse(CommonHttpResponse response) throws JSONException {
        Log.d("Parse", response.getResponseText());
        return super.parseResponse(response);
    }
}
