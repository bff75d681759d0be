/*
 * Lazily created singleton factory that builds a StackFragment by reflection through the class's
 * public no-argument constructor. getInstance is synchronized, so concurrent first calls share one
 * instance. Any exception during creation or the cast yields null, so callers must handle a null
 * fragment.
 */
package by.valbero.tasks.menu;

import by.valbero.tasks.fragments.StackFragment;

public final class MenuFragmentCreator extends FragmentCreator {
	
	private static MenuFragmentCreator instance;
	
	private MenuFragmentCreator() {
	}
	
	public synchronized static MenuFragmentCreator getInstance() {
		if (instance == null)
			instance = new MenuFragmentCreator();
		return instance;
	}

	@Override
	public StackFragment create(Class<?> cls) {
		StackFragment fragment = null;
		try {
			fragment = (StackFragment) cls.getConstructor().newInstance();
		} catch (Exception e) {

		}
		return fragment;
	}

}
