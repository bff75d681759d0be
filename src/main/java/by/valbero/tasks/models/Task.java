/*
 * Task model filled by Gson. Its two getJSON methods build request bodies: one with the fields of
 * a new task, one with an action on an existing task identified by id. Status links each task
 * state to a string resource for display.
 */
package by.valbero.tasks.models;

import android.content.Context;

import by.valbero.tasks.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A task as the server sends it; Gson fills the fields by name. Times are epoch milliseconds.
 */
public class Task implements Serializable {

    public enum Status {
        /**
         * Each constant carries the string resource shown for that state; TaskAdapter shows it for
         * DONE and CLOSED.
         */
        ACTIVE(R.string.status_active), DONE(R.string.status_done), CLOSED(R.string.status_closed);

        private final int stringId;

        Status(int stringId) {
            this.stringId = stringId;
        }

        public int getStringId() {
            return stringId;
        }
    }

    /**
     * Has no setter, so a task built in the app keeps id 0 until one arrives from the server.
     */
    private int id;
    private String title;
    private String description;
    private Status status;
    private long createdAt;
    private long deadline;
    private int ownerId;
    private String ownerName;
    private String createdByName;
    private boolean personal;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Status getStatus() {
        return status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }

    /**
     * The body of a new task. An owner id of 0 leaves the task with its creator.
     */
    public JSONObject getJSON(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("description", description);
        // Sent as epoch milliseconds.
        json.put("deadline", deadline);
        json.put("ownerId", ownerId);
        json.put("personal", personal);
        return json;
    }

    /**
     * The body of an action on this task; ASSIGN carries the new owner's id.
     */
    public JSONObject getJSON(Context context, Action action) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        // The type is sent as the constant's name. A task with id 42 assigned to user 7 gives
        // {"id":42,"type":"ASSIGN","userId":7}.
        json.put("type", action.getType().name());
        // For any other type, userId is left out even if it was set.
        if (action.getType() == Action.Type.ASSIGN) {
            json.put("userId", action.getUserId());
        }
        return json;
    }
}
