/*
 * Turns a response's text into an instance of the class given at construction, using a fresh Gson
 * per call, and rethrows Gson syntax errors as JSONException so callers handle one exception type.
 */
package by.valbero.tasks.rest.parser;

import by.valbero.tasks.rest.CommonHttpResponse;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;

public class ResponseParser<T> {

    private Class<T> type;

    public ResponseParser(Class<T> type) {
        this.type = type;
    }

    public ResponseParser() {

    }

    public T parseResponse(CommonHttpResponse response) throws JSONException {
        try {
            Gson gson = new Gson();
            return gson.fromJson(response.getResponseText(), type);
        } catch (JsonSyntaxException e) {
            // Only Gson's message is carried over; the original exception is not attached as a
            // cause.
            throw new JSONException(e.getMessage());
        }
    }
}
