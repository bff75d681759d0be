package by.valbero.tasks.dialogs;

import by.valbero.tasks.R;

/**
 * Asked on leaving task details after a new owner was picked: save the new owner and leave
 * (positive), leave without saving (negative) or stay (neutral).
 */
public class DetailsExitDialog extends ChoiceDialog {

    public DetailsExitDialog() {
        super(R.string.details_exit_dialog_message, R.string.details_exit_dialog_save,
                R.string.details_exit_dialog_not_save);
    }
}
