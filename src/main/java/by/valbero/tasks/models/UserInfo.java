package by.valbero.tasks.models;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * What the login sends: phone number, PIN and the push registration id of this device.
 */
public class UserInfo implements Serializable {
    private String telephoneNumber;
    private String pinCode;
    private String deviceId;

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public JSONObject getJSON(Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("phone", telephoneNumber);
        json.put("pin", pinCode);
        json.put("deviceId", deviceId);
        return json;
    }

    /**
     * The body of a profile change: the new name.
     */
    public JSONObject getJSON(String name, Context context) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        return json;
    }
}
