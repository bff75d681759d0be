package by.valbero.tasks.dialogs;

import by.valbero.tasks.R;

/**
 * Asks whether to leave a new task that has not been sent: positive leaves, negative and neutral
 * stay.
 */
public class NewTaskExitDialog extends ChoiceDialog {

    public NewTaskExitDialog() {
        super(R.string.new_task_exit_dialog_message, R.string.new_task_exit_dialog_leave,
                R.string.new_task_exit_dialog_stay);
    }
}
