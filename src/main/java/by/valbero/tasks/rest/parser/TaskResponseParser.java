/*
 * Decodes a response body into a single Task through ResponseParser's Gson path, first logging the
 * raw text at debug level under the tag "createTask".
 */
package by.valbero.tasks.rest.parser;

import android.util.Log;

import by.valbero.tasks.models.Task;
import by.valbero.tasks.rest.CommonHttpResponse;

import org.json.JSONException;

public class TaskResponseParser extends ResponseParser<Task> {
    public TaskResponseParser() {
        super(Task.class);
    }

    @Override
    public Task parseResponse(CommonHttpResponse response) throws JSONException {
        Log.d("createTask", response.getResponseText());
        return super.parseResponse(response);
    }
}
