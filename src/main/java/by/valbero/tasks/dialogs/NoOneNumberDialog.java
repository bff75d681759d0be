/*
 * Lists all of the contact's numbers and lets the user pick one. A pick of the accepted length
 * becomes the new user's phone and goes to the result listener; a pick of any other length only
 * shows a toast and sends nothing.
 */
package by.valbero.tasks.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import by.valbero.tasks.R;

public class NoOneNumberDialog extends BaseChooseNumberDialog {

    private static final int LENGTH_NUMBER = 13;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Copied into an array because setItems takes one; it is final so the click handler can
        // read it by the tapped position.
        final String[] numbers = new String[getContact().getNumbers().size()];
        for (int i = 0; i < getContact().getNumbers().size(); i++) {
            numbers[i] = getContact().getNumbers().get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.not_one_number)
                .setItems(numbers, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // id is the position of the tapped item, so it indexes numbers directly in
                        // the order the contact lists them.
                        if (numbers[id].length() == LENGTH_NUMBER) {
                            getNewUser().setPhone(numbers[id]);
                            addNewUser(getNewUser());
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.toast_wrong_number), Toast.LENGTH_LONG).show();
                        }

                    }
                });
        return builder.create();
    }
}
