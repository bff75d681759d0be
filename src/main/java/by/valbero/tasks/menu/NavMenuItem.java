/*
 * Navigation entries, each tying a container fragment class to an icon resource id, a title
 * resource id and a show-in-menu flag. CustomPrimaryDrawerItem reads these values to build drawer
 * rows. MenuFragmentCreator can instantiate the class. getItems lists the constants in declaration
 * order and drops EMPLOYEES unless the caller may add employees.
 */
package by.valbero.tasks.menu;

import by.valbero.tasks.R;
import by.valbero.tasks.fragments.LogOutContainerFragmaent;
import by.valbero.tasks.fragments.NotificationContainerFragment;
import by.valbero.tasks.fragments.ProfileChangeContainerFragment;
import by.valbero.tasks.fragments.SubjectsContainerFragment;
import by.valbero.tasks.fragments.TasksContainerFragment;

import java.util.ArrayList;
import java.util.List;

public enum NavMenuItem {
	/**
	 * PROFILE passes -1 for both its icon and its title, so it has no resource to resolve.
	 */
	PROFILE(ProfileChangeContainerFragment.class, -1, -1, false),
	TASKS(TasksContainerFragment.class, R.drawable.tasks,
            R.string.title_section1, false),
	EMPLOYEES(SubjectsContainerFragment.class, R.drawable.users,
            R.string.title_section2, false),
	NOTIFICATIONS(NotificationContainerFragment.class,
            R.drawable.notification, R.string.title_section3, false),
	LOGOUT(LogOutContainerFragmaent.class, R.drawable.out,
            R.string.logout_action_bar, false);

	private Class<?> cls;
	private int titleId;
	private int iconId;
	private boolean isShowInMenu;

	/**
	 * Arguments come as the icon id first and then the title id, and each constant passes them in
	 * that order.
	 */
	private NavMenuItem(Class<?> cls, int iconId, int titleId,
			boolean isShowInMenu) {
		this.setClassFragment(cls);
		this.setIconId(iconId);
		this.setTitle(titleId);
		this.setShowInMenu(isShowInMenu);
	}

	public int getIconId() {
		return iconId;
	}

	/**
	 * Public setters change the constant itself, and that constant is shared across the whole
	 * process.
	 */
	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public int getTitleId() {
		return titleId;
	}

	public void setTitle(int titleId) {
		this.titleId = titleId;
	}

	private void setClassFragment(Class<?> cls) {
		this.cls = cls;
	}

	public Class<?> getFragmentClass() {
		return cls;
	}

	private void setShowInMenu(boolean isShowInMenu) {
		this.isShowInMenu = isShowInMenu;
	}

	public boolean isShowInMenu() {
		return isShowInMenu;
	}

	/**
	 * A new list is built on each call. For example, with canAddEmployee false the result is
	 * PROFILE, TASKS, NOTIFICATIONS and LOGOUT; with true it is all five constants.
	 */
	public static List<NavMenuItem> getItems(boolean canAddEmployee) {
		List<NavMenuItem> menuItems = new ArrayList<NavMenuItem>();
		
		for (NavMenuItem item : NavMenuItem.values()) {
			if (!item.equals(EMPLOYEES) || canAddEmployee)
				menuItems.add(item);
		}
		return menuItems;
	}
}
