package by.valbero.tasks.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A contact of the phone that may be added as a user: its name and every phone number it has. A
 * contact whose add was refused is marked disabled.
 */
public class Contact implements Serializable {
    private String name;
    private ArrayList<String> numbers = new ArrayList<String>();
    private boolean disable;

    public Contact(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getNumbers() {
        return numbers;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
