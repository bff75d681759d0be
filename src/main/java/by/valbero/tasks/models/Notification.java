package by.valbero.tasks.models;

import java.io.Serializable;

/**
 * An event of the user's tasks as the server sends it; Gson fills the fields by name.
 */
public class Notification implements Serializable {
    private String text;
    private long createdAt;
    private int taskId;

    public String getText() {
        return text;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getTaskId() {
        return taskId;
    }
}
