package by.valbero.tasks.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.valbero.tasks.R;
import by.valbero.tasks.listeners.DialogListener;

/**
 * Asks whether to leave a new task that has not been sent. Positive leaves, negative and neutral
 * stay; each button is passed on to the DialogListener set by the caller.
 */
public class NewTaskExitDialog extends DialogFragment {

    private DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.new_task_exit_dialog_message)
                .setPositiveButton(R.string.new_task_exit_dialog_leave, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onPositiveButton();
                    }
                })
                .setNegativeButton(R.string.new_task_exit_dialog_stay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onNegativeButton();
                    }
                })
                .setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNeutralButton();
                    }
                });
        return builder.create();
    }
}
