/*
 * Concrete Task list class that Gson can decode a JSON array into.
 */
package by.valbero.tasks.rest.dto;

import by.valbero.tasks.models.Task;

import java.util.ArrayList;

public class TasksListDTO extends ArrayList<Task> {
}
