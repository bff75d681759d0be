/*
 * Concrete Notification list class that Gson can decode a JSON array into.
 */
package by.valbero.tasks.rest.dto;

import by.valbero.tasks.models.Notification;

import java.util.ArrayList;

public class NotificationListDTO extends ArrayList<Notification>{

}
