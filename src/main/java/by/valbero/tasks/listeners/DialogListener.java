/*
 * Callback contract with one method for each dialog button: positive, negative and neutral.
 */
package by.valbero.tasks.listeners;

public interface DialogListener {

	public void onPositiveButton();

	public void onNegativeButton();

    public void onNeutralButton();
}
