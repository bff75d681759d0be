/*
 * Decodes a JSON array response into a UsersListDTO through ResponseParser, logging the raw text
 * at debug level under "getUsers"; malformed JSON becomes JSONException.
 */
package by.valbero.tasks.rest.parser;

import android.util.Log;

import by.valbero.tasks.rest.CommonHttpResponse;
import by.valbero.tasks.rest.dto.UsersListDTO;

import org.json.JSONException;

public class UsersResponseParser extends ResponseParser<UsersListDTO> {
    public UsersResponseParser() {
        super(UsersListDTO.class);
    }

    @Override
    public UsersListDTO parseResponse(CommonHttpResponse response) throws JSONException {
        Log.d("getUsers", response.getResponseText());
        return super.parseResponse(response);
    }
}
