/*
 * User model filled by Gson. The setters let a new subordinate be built in the app, and getJSON
 * turns its name, phone and canAddUsers into the request body. Since id has no setter and getJSON
 * leaves it out, the body carries no id.
 */
package by.valbero.tasks.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A user as the server sends it; Gson fills the fields by name.
 */
public class User implements Serializable {
    private int id;
    private String name;
    private String phone;
    private boolean canAddUsers;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isCanAddUsers() {
        return canAddUsers;
    }

    public void setCanAddUsers(boolean canAddUsers) {
        this.canAddUsers = canAddUsers;
    }

    /**
     * The body of a new subordinate's request.
     */
    public JSONObject getJSON(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        // org.json drops a key whose value is null, so an unset name or phone is missing from the
        // body.
        json.put("name", name);
        json.put("phone", phone);
        // False unless setCanAddUsers was called.
        json.put("canAddUsers", canAddUsers);
        return json;
    }
}
