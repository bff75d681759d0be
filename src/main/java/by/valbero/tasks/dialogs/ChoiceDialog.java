/*
 * Subclasses pass the resource ids of the message and both button labels to the constructor.
 * onCreateDialog builds an AlertDialog from them, and each button calls the matching
 * DialogListener method. setListener must run before any button is pressed, since each click calls
 * the listener directly.
 */
package by.valbero.tasks.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import by.valbero.tasks.R;
import by.valbero.tasks.listeners.DialogListener;

/**
 * A question with three answers, each passed on to the DialogListener set by the caller: the
 * positive and negative buttons carry the subclass's texts, the neutral one is "cancel".
 */
public abstract class ChoiceDialog extends DialogFragment {

    /**
     * String resource ids, fixed by the subclass for the dialog's whole life.
     */
    private final int messageId;
    private final int positiveId;
    private final int negativeId;
    private DialogListener listener;

    protected ChoiceDialog(int messageId, int positiveId, int negativeId) {
        this.messageId = messageId;
        this.positiveId = positiveId;
        this.negativeId = negativeId;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // After its listener call, each AlertDialog button also dismisses the dialog.
        builder.setMessage(messageId)
                .setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onPositiveButton();
                    }
                })
                .setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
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
