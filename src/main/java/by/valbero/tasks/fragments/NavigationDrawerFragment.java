package by.valbero.tasks.fragments;

import android.support.v4.app.Fragment;

import by.valbero.tasks.menu.NavMenuItem;

/**
 * Holds the callback through which the navigation drawer hands the chosen menu item to its
 * activity; the drawer itself is built by MainActivity.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implemented by the activity that shows the drawer.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(NavMenuItem item);
    }
}
