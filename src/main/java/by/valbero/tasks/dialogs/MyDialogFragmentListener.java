/*
 * Callback for handing one string result back from a dialog.
 */
package by.valbero.tasks.dialogs;

public interface MyDialogFragmentListener {
    void onReturnValue(String  result);
}
