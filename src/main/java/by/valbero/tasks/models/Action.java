package by.valbero.tasks.models;

/**
 * A change asked of a task; the type's lower-cased name is the last part of the request path.
 */
public class Action {

    public enum Type {
        COMPLITE, CLOSE, REOPEN, REJECT, ASSIGN
    }

    private Type type;
    /**
     * The new owner, for ASSIGN.
     */
    private int userId;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
