/*
 * Concrete User list class that Gson can decode a JSON array into.
 */
package by.valbero.tasks.rest.dto;

import by.valbero.tasks.models.User;

import java.util.ArrayList;

public class UsersListDTO extends ArrayList<User> {
}
