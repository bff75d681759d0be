/*
 * Returns the response text unchanged after logging it, skipping ResponseParser's Gson decoding,
 * so non-JSON bodies pass through without a JSONException.
 */
package by.valbero.tasks.rest.parser;

import android.util.Log;

import by.valbero.tasks.rest.CommonHttpResponse;

import org.json.JSONException;

public class StringResponseParser extends ResponseParser<String> {
    public StringResponseParser() {
        super(String.class);
    }

    @Override
    public String parseResponse(CommonHttpResponse response) throws JSONException {
        String result = response.getResponseText();
        Log.d("getResponseText", result);
        return result;
    }
}
