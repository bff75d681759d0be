/*
 * Asks whether a contact being added as a user may add users too, stores the answer on a fresh
 * User named after the contact, then settles which phone number it gets. A contact with several
 * numbers is passed to NoOneNumberDialog with the same contact, result listener and user. A single
 * number of the accepted length goes straight to the result listener, and a single number of any
 * other length shows a toast and calls the warning listener. The caller sets the contact, listener
 * and warning listener before showing.
 */
package by.valbero.tasks.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.models.User;

public class AddingSubjectsToMySubjectDialog extends BaseChooseNumberDialog {

    /**
     * The accepted phone number length; a single number of any other length is rejected in
     * pickNumber.
     */
    private static final int LENGTH_NUMBER = 13;
    /**
     * Called when the only number is rejected; it must be set through setWarningDialogListener
     * beforehand, because pickNumber calls it directly.
     */
    private AddingSubjectsToMySubjectDialog.OnResultWarningListener cancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A new User is made each time the dialog is built, so the answer below always lands on a
        // fresh object that carries only the contact's name.
        setNewUser(new User());
        getNewUser().setName(getContact().getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.add_subject_dialog_message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getNewUser().setCanAddUsers(true);
                        pickNumber();
                    }
                })
                .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getNewUser().setCanAddUsers(false);
                        pickNumber();
                    }
                })
                .setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //cancel
                    }
                });
        return builder.create();
    }

    public interface OnResultWarningListener{
        void onResult();
    }

    public OnResultWarningListener getCancelListener() {
        return cancelListener;
    }

    public void setWarningDialogListener(AddingSubjectsToMySubjectDialog.OnResultWarningListener onResultWarningListener) {
        this.cancelListener = onResultWarningListener;
    }

    private void pickNumber() {
        // Both yes and no end here after setting canAddUsers. With more than one number the choice
        // moves to a second dialog that reports to the same listener with the same user. With
        // exactly one it is checked here, so the contact is expected to have at least one number.
        if (getContact().getNumbers().size() > 1) {
            NoOneNumberDialog noOneNumberDialog = new NoOneNumberDialog();
            noOneNumberDialog.setContact(getContact());
            noOneNumberDialog.setListener(getListener());
            noOneNumberDialog.setNewUser(getNewUser());
            noOneNumberDialog.show(getFragmentManager(), "check_number");
        } else {
            String number = getContact().getNumbers().get(0);
            if(number.length() == LENGTH_NUMBER) {
                getNewUser().setPhone(number);
                addNewUser(getNewUser());
            } else {
                Log.d("User Adding", getString(R.string.toast_wrong_number));
                Toast.makeText(getActivity(), getString(R.string.toast_wrong_number), Toast.LENGTH_LONG).show();
                cancelListener.onResult();
            }
        }
    }

}
