package by.valbero.tasks.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.valbero.tasks.R;
import by.valbero.tasks.listeners.DialogListener;

/**
 * Asked on leaving task details after a new owner was picked: save the new owner and leave
 * (positive), leave without saving (negative) or stay (neutral).
 */
public class DetailsExitDialog extends DialogFragment {

    private DialogListener listener;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.details_exit_dialog_message)
                .setPositiveButton(R.string.details_exit_dialog_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onPositiveButton();
                    }
                })
                .setNegativeButton(R.string.details_exit_dialog_not_save, new DialogInterface.OnClickListener() {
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
