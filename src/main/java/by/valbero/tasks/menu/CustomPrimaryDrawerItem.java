/*
 * Drawer row built from a NavMenuItem. The constructor resolves the item's title and icon resource
 * ids through the application's resources, copies its show-in-menu flag and fragment class, and
 * keeps the item itself. The copied flag and class can later be changed through the setters
 * without touching the enum constant.
 */
package by.valbero.tasks.menu;

import android.app.Application;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

public class CustomPrimaryDrawerItem extends PrimaryDrawerItem {

	private Class<?> cls;
	private boolean isShowInMenu;
    private NavMenuItem menuItem;

	public CustomPrimaryDrawerItem(Application app, NavMenuItem menuItem) {
		this.setName(app.getResources().getString(menuItem.getTitleId()));
		this.setIcon(app.getResources().getDrawable(menuItem.getIconId()));
		this.isShowInMenu = menuItem.isShowInMenu();
		this.cls = menuItem.getFragmentClass();
        this.menuItem = menuItem;
	}

	public Class<?> getCls() {
		return cls;
	}

	public void setCls(Class<?> cls) {
		this.cls = cls;
	}

	public boolean isShowInMenu() {
		return isShowInMenu;
	}

	public void setShowInMenu(boolean isShowInMenu) {
		this.isShowInMenu = isShowInMenu;
	}

    public NavMenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(NavMenuItem menuItem) {
        this.menuItem = menuItem;
    }


}
