/*
 * Decodes a response body into a NotificationListDTO through the Gson path in ResponseParser. It
 * first logs the raw text at debug level under the tag "getEvents", and syntax errors surface as
 * JSONException.
 */
package by.valbero.tasks.rest.parser;

import android.util.Log;

import by.valbero.tasks.rest.CommonHttpResponse;
import by.valbero.tasks.rest.dto.NotificationListDTO;

import org.json.JSONException;

public class NotificationParser extends ResponseParser<NotificationListDTO> {
    public NotificationParser() {
        super(NotificationListDTO.class);
    }

    @Override
    public NotificationListDTO parseResponse(CommonHttpResponse response) throws JSONException {
        Log.d("getEvents", response.getResponseText());
        return super.parseResponse(response);
    }
}
