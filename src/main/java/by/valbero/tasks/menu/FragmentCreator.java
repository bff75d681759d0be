/*
 * Abstract factory that turns a fragment class into a StackFragment instance.
 */
package by.valbero.tasks.menu;

import by.valbero.tasks.fragments.StackFragment;

public abstract class FragmentCreator {
	public abstract StackFragment create(Class<?> cls);
}
