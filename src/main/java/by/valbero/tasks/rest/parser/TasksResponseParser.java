/*
 * Decodes a response body holding a JSON array into a TasksListDTO through ResponseParser, after
 * logging the raw text at debug level under "Parse".
 */
package by.valbero.tasks.rest.parser;

import android.util.Log;

import by.valbero.tasks.rest.CommonHttpResponse;
import by.valbero.tasks.rest.dto.TasksListDTO;

import org.json.JSONException;

public class TasksResponseParser extends ResponseParser<TasksListDTO> {
    public TasksResponseParser() {
        super(TasksListDTO.class);
    }

    @Override
    public TasksListDTO parseResponse(CommonHttpResponse response) throws JSONException {
        Log.d("Parse", response.getResponseText());
        return super.parseResponse(response);
    }
}
