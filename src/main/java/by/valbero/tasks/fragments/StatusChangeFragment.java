/*
 * Base for stack fragments that accept a new task status through setStatus.
 */
package by.valbero.tasks.fragments;

import by.valbero.tasks.models.Task;

public abstract class StatusChangeFragment extends StackFragment {

    public abstract void setStatus(Task.Status status);

}
