/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one top-level StackFragment per
 * drawer item, each kept in the support FragmentManager under its class's simple name. Drawer
 * clicks, header clicks and notification intents all go through setupFragment, which records the
 * shown item in currentNavItem. Back presses, the toolbar home button and the add-task button then
 * find that item's StackFragment by tag and act on whichever child is visible. The activity also
 * logs in through the shared service helper when the network returns and after a restore, and runs
 * the delete-user, restore-PIN and add-user calls for child screens.
 */
package by.valbero.tasks.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.dialogs.DetailsExitDialog;
import by.valbero.tasks.dialogs.NewTaskExitDialog;
import by.valbero.tasks.fragments.DetailsTaskFragment;
import by.valbero.tasks.fragments.MySubjectsLvl2Fragment;
import by.valbero.tasks.fragments.NavigationDrawerFragment;
import by.valbero.tasks.fragments.NewTaskFragment;
import by.valbero.tasks.fragments.StackFragment;
import by.valbero.tasks.fragments.StatusChangeFragment;
import by.valbero.tasks.listeners.DialogListener;
import by.valbero.tasks.menu.CustomPrimaryDrawerItem;
import by.valbero.tasks.menu.MenuFragmentCreator;
import by.valbero.tasks.menu.MenuItemsModes;
import by.valbero.tasks.menu.NavMenuItem;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.models.UserInfo;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.util.ConnectivityUtils;
import by.valbero.tasks.util.PreferencesUtil;
import by.valbero.tasks.util.ProgressHelper;

import com.gc.materialdesign.views.ButtonFloat;
import com.gc.materialdesign.views.ButtonRectangle;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Badgeable;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import java.util.List;

/**
 * Gets drawer selections through NavigationDrawerCallbacks and network changes through
 * ConnectivityInterface; ConnectivityUtils, built in onCreate, is what reports the latter.
 */
public class MainActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks, ConnectivityUtils.ConnectivityInterface {
    /**
     * The drawer item on screen, or null before the first setupFragment. Its fragment class's
     * simple name is the tag of the top-level StackFragment, so most methods below depend on this
     * being set.
     */
    private NavMenuItem currentNavItem;
    private FragmentManager fragmentManager;
    /**
     * Key under which login reads the registration id from the SharedPreferences file named after
     * this class.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private ConnectivityUtils connectivityUtils;
    private ProgressHelper progressHelper;
    /**
     * Options menu captured in onCreateOptionsMenu; null until then, which showOverflowMenu checks
     * for.
     */
    private Menu menu;
    private Toolbar toolbar;
    /**
     * Built by initNavigationDrawer in onCreate. Back handling, enableMenu and the badge updates
     * all go through it.
     */
    private Drawer.Result drawerResult = null;
    private TextView userName;
    private ImageView userPick;
    private ButtonFloat addTaskImageButton;
    /**
     * Id of the user a child screen is working on, pushed in with setUserSubjectId. It stays 0
     * until set, and both deleteMySubject and restorePinCode send it to the server.
     */
    private int userSubjectId;


    /**
     * The toolbar must exist before the drawer is built, because the drawer attaches to it.
     * fragmentManager must be set before setupFragment runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        connectivityUtils = new ConnectivityUtils(this);
        initToolBar();
        initNavigationDrawer();
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // On recreation the saved ordinal is mapped back to its enum constant, with index 0
            // (the first constant) when none was saved. forceNew builds a fresh top-level fragment
            // instead of reattaching the restored one.
            setupFragment(NavMenuItem.values()[savedInstanceState.getInt("CURRENT_MENU_ITEM", 0)], true);
            // Only a restored activity logs in here. A fresh start relies on isConnectChange
            // reporting a connection.
            login();
        } else {
                // A fresh start always opens the task list.
                setupFragment(NavMenuItem.TASKS);
        }
        initAddTaskImageButton();
    }
    /**
     * The floating button pushes a new NewTaskFragment onto the current item's StackFragment, so
     * the new-task screen joins that item's back stack.
     */
    private void initAddTaskImageButton(){
        addTaskImageButton = (ButtonFloat) findViewById(R.id.add_task);
        addTaskImageButton.setBackgroundColor(getResources().getColor(R.color.accent));
        addTaskImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag lookup yields null if currentNavItem's fragment has not been added, and
                // the click would then fail.
                StackFragment fragment =
                        getFragmentCurrentMenuItem(currentNavItem.getFragmentClass().getSimpleName());
                NewTaskFragment newTaskFragment = new NewTaskFragment();
                if(getActiveFragment(fragmentManager).getClass() == MySubjectsLvl2Fragment.class)Log.d("MainActivity", "true");
                fragment.replaceFragment(newTaskFragment, true);
            }
        });
    }

    public ButtonFloat getAddTaskImageButton() {
        return addTaskImageButton;
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The two branches build the same drawer, except that the employees item is added only when
     * PreferencesUtil.isCanAddUsers allows it. Both attach the same listeners, open the profile
     * from the header and wire the toolbar's navigation icon.
     */
    private void initNavigationDrawer() {
        if (PreferencesUtil.isCanAddUsers(this.getApplicationContext())) {
            drawerResult = new Drawer()
                    .withActivity(this)
                    .withToolbar(toolbar)
                    .withActionBarDrawerToggle(true)
                    .withHeader(R.layout.drawer_header)
                    .addDrawerItems(
                            new CustomPrimaryDrawerItem(getApplication(), NavMenuItem.TASKS),
                            new CustomPrimaryDrawerItem(getApplication(), NavMenuItem.EMPLOYEES),
                            new CustomPrimaryDrawerItem(getApplication(), NavMenuItem.NOTIFICATIONS),
                            new DividerDrawerItem(),
                            new CustomPrimaryDrawerItem(getApplication(), NavMenuItem.LOGOUT)
                    )
            .withOnDrawerListener(new Drawer.OnDrawerListener() {
                        @Override
                        public void onDrawerOpened(View drawerView) {
                            // Opening the drawer hides the soft keyboard from the focused view's
                            // window. With no focused view there is no token, so it does nothing.
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) MainActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            View focusedView = MainActivity.this.getCurrentFocus();
                            if (focusedView != null) {
                                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {
                        }

                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                        }
                    })
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                            // Every Nameable item is treated as a CustomPrimaryDrawerItem, and its
                            // NavMenuItem is handed to setupFragment.
                            if (drawerItem instanceof Nameable) {
                                onNavigationDrawerItemSelected(
                                        ((CustomPrimaryDrawerItem) drawerItem).getMenuItem());
                            }

                            // A numeric badge counts down by one on each click. For example, "3"
                            // becomes "2", while "0" is left alone. A badge that does not parse
                            // throws, and the exception is caught and only logged.
                            if (drawerItem instanceof Badgeable) {
                                Badgeable badgeable = (Badgeable) drawerItem;
                                if (badgeable.getBadge() != null) {
                                    try {
                                        int badge = Integer.valueOf(badgeable.getBadge());
                                        if (badge > 0) {
                                            drawerResult.updateBadge(String.valueOf(badge - 1), position);
                                        }
                                    } catch (Exception e) {
                                        Log.d("MainActivity", "Long click");
                                    }
                                }
                            }
                        }
                    })
                    .withOnDrawerItemLongClickListener(new Drawer.OnDrawerItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                            // Long clicks only show a toast for SecondaryDrawerItem entries.
                            // Returning false leaves the event unconsumed.
                            if (drawerItem instanceof SecondaryDrawerItem) {
                                Toast.makeText(MainActivity.this, MainActivity.this.getString(((SecondaryDrawerItem) drawerItem).getNameRes()), Toast.LENGTH_SHORT).show();
                            }

                            return false;
                        }
                    })
                    .build();

            // Get access to the header image and name TextView for updating
            userPick = (ImageView) drawerResult.getHeader().findViewById(R.id.user_pick);
            userName = (TextView) drawerResult.getHeader().findViewById(R.id.user_name);
        setUserName();
        // The header name and picture both open the profile item and close the drawer.
        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(NavMenuItem.PROFILE);
                drawerResult.closeDrawer();
            }
        });
        userPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupFragment(NavMenuItem.PROFILE);
                drawerResult.closeDrawer();
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.icons));
        // While the drawer indicator is on, the navigation icon opens the drawer. After
        // enableMenu(false) turns it off, the same icon acts as back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerResult.getActionBarDrawerToggle().isDrawerIndicatorEnabled()) {
                    drawerResult.openDrawer();
                } else {
                    onBackPressed();
                }
            }
        });
        }
        else{
            // Same drawer as above but without the employees item, for users who may not add
            // users.
            drawerResult = new Drawer()
                    .withActivity(this)
                    .withToolbar(toolbar)
                    .withActionBarDrawerToggle(true)
                    .withHeader(R.layout.drawer_header)
                    .addDrawerItems(
                            new CustomPrimaryDrawerItem(getApplication(), NavMenuItem.TASKS),
                            new CustomPrimaryDrawerItem(getApplication(), NavMenuItem.NOTIFICATIONS),
                            new DividerDrawerItem(),
                            new CustomPrimaryDrawerItem(getApplication(), NavMenuItem.LOGOUT)
                    )
                    .withOnDrawerListener(new Drawer.OnDrawerListener() {
                        @Override
                        public void onDrawerOpened(View drawerView) {
                            // Same keyboard hiding as in the first branch.
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) MainActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            View focusedView = MainActivity.this.getCurrentFocus();
                            if (focusedView != null) {
                                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                            }
                        }

                        @Override
                        public void onDrawerClosed(View drawerView) {
                        }

                        @Override
                        public void onDrawerSlide(View drawerView, float slideOffset) {
                        }
                    })
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                            if (drawerItem instanceof Nameable) {
                                onNavigationDrawerItemSelected(
                                        ((CustomPrimaryDrawerItem) drawerItem).getMenuItem());
                            }

                            // Same badge countdown as in the first branch.
                            if (drawerItem instanceof Badgeable) {
                                Badgeable badgeable = (Badgeable) drawerItem;
                                if (badgeable.getBadge() != null) {
                                    try {
                                        int badge = Integer.valueOf(badgeable.getBadge());
                                        if (badge > 0) {
                                            drawerResult.updateBadge(String.valueOf(badge - 1), position);
                                        }
                                    } catch (Exception e) {
                                        Log.d("MainActivity", "Long click");
                                    }
                                }
                            }
                        }
                    })
                    .withOnDrawerItemLongClickListener(new Drawer.OnDrawerItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                            if (drawerItem instanceof SecondaryDrawerItem) {
                                Toast.makeText(MainActivity.this, MainActivity.this.getString(((SecondaryDrawerItem) drawerItem).getNameRes()), Toast.LENGTH_SHORT).show();
                            }

                            return false;
                        }
                    })
                    .build();

            // Get access to the header image and name TextView for updating
            userPick = (ImageView) drawerResult.getHeader().findViewById(R.id.user_pick);
            userName = (TextView) drawerResult.getHeader().findViewById(R.id.user_name);
            setUserName();
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupFragment(NavMenuItem.PROFILE);
                    drawerResult.closeDrawer();
                }
            });
            userPick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupFragment(NavMenuItem.PROFILE);
                    drawerResult.closeDrawer();
                }
            });
            toolbar.setTitleTextColor(getResources().getColor(R.color.icons));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerResult.getActionBarDrawerToggle().isDrawerIndicatorEnabled()) {
                        drawerResult.openDrawer();
                    } else {
                        onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Shows the name stored in preferences in the drawer header. It needs initNavigationDrawer to
     * have found userName first.
     */
    public void setUserName() {
        userName.setText(PreferencesUtil.getName(this));
    }

    /**
     * Back is resolved in order: close an open drawer, then ask about the current item's visible
     * child, then pop that item's stack. Next it falls back to the task list, and it finishes only
     * on the task list with nothing to pop. For example, on notifications with an empty stack, the
     * first back opens tasks and the second finishes.
     */
    @Override
    public void onBackPressed() {
        if (drawerResult.isDrawerOpen()) {
            drawerResult.closeDrawer();
        } else {
            StackFragment fragment =
                    getFragmentCurrentMenuItem(currentNavItem.getFragmentClass().getSimpleName());
            // Leaving an unsaved new task asks for confirmation before anything is popped.
            if (isFragment(fragment, NewTaskFragment.class)) {
                showNewTaskExitDialog(fragment);
            } else if (isFragment(fragment, MySubjectsLvl2Fragment.class)) {
                // A second-level subject screen does not pop. The employees item is rebuilt with
                // forceNew, which discards its stack.
                setupFragment(NavMenuItem.EMPLOYEES, true);
            } else if (isFragment(fragment, DetailsTaskFragment.class)) {
                final DetailsTaskFragment detailsTaskFragment =
                        (DetailsTaskFragment) getActiveFragment(fragment.getChildFragmentManager());
                // When the task's owner was changed, a dialog decides whether to send the change
                // before leaving. Otherwise the details screen pops like any other.
                if (detailsTaskFragment.isChangeOwner()) {
                   showDetailsExitDialog(fragment, detailsTaskFragment);
                } else if (fragment.popFragment()) {
                    onBackGeneral(fragment);
                }
            } else if (fragment.popFragment()) {
                onBackGeneral(fragment);
            } else if (!currentNavItem.equals(NavMenuItem.TASKS)) {
                setupFragment(NavMenuItem.TASKS);
            } else {
                finish();
            }
        }



    }

    @Override
    public void onNavigationDrawerItemSelected(NavMenuItem item) {
        // update the main content by replacing fragments
        setupFragment(item);
    }

    /**
     * The connectivity receiver lives only between onStart and onStop. Keeping the register and
     * unregister calls paired keeps unregisterReceiver from being handed a receiver that is not
     * registered.
     */
    @Override
    protected void onStart() {
        registerReceiver(connectivityUtils.getConnectReceiver(), new IntentFilter
                (ConnectivityManager.CONNECTIVITY_ACTION));
        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityUtils.getConnectReceiver());
        super.onStop();
    }

    /**
     * Only the ordinal is saved, so the restore in onCreate depends on NavMenuItem keeping its
     * constant order.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("LC Main Activity:", " onSaveInstanceState");
        if (currentNavItem != null) {
            outState.putInt("CURRENT_MENU_ITEM", currentNavItem.ordinal());
        }
        super.onSaveInstanceState(outState);
    }


    /**
     * An intent that reuses this activity with the NOTIFICATION_TRUE extra set switches to the
     * notifications item. Other intents leave the screen as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("LC Main Activity:", " onNewIntent");
        if (intent != null && intent.getBooleanExtra("NOTIFICATION_TRUE", false) == true) {
            setupFragment(NavMenuItem.NOTIFICATIONS);
        }
        super.onNewIntent(intent);
    }

    /**
     * Shortcut without arguments for callers that need forceNew.
     */
    public void setupFragment(NavMenuItem menuItem, boolean forceNew) {
        setupFragment(menuItem, null, forceNew);
    }

    /**
     * Shortcut without arguments and without forcing a new fragment, used by the drawer and header
     * clicks.
     */
    public void setupFragment(NavMenuItem menuItem) {
        setupFragment(menuItem, null, false);
    }

    /**
     * Detaches the current top-level fragment, then either reattaches the cached fragment for
     * menuItem (found by its class name tag) or creates a new one and puts it in the container.
     * The new one is created when none is cached or forceNew is set. Picking the item already
     * shown without forceNew commits nothing.
     */
    public void setupFragment(NavMenuItem menuItem, Bundle args, boolean forceNew) {

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (currentNavItem != null) {

            Fragment oldFragment = fragmentManager.findFragmentByTag(
                    currentNavItem.getFragmentClass().getSimpleName()
            );

            fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.detach(oldFragment);
        }

        // Passes when the item changes or a rebuild is forced. A null currentNavItem counts as a
        // change.
        if (!(currentNavItem != null && currentNavItem.equals(menuItem)) || forceNew) {
            currentNavItem = menuItem;
            Class fragmentClass = menuItem.getFragmentClass();

            StackFragment fragment = (StackFragment) fragmentManager.findFragmentByTag(
                    fragmentClass.getSimpleName()
            );
            if (fragment != null && !forceNew) {

                fragmentTransaction.attach(fragment);
            } else {
                // New fragments come from MenuFragmentCreator and get args only when args is
                // non-null. The replace puts the fragment in the container under the same tag that
                // getFragmentCurrentMenuItem later looks up.
                fragment = MenuFragmentCreator.getInstance().create(fragmentClass);
                if (args != null) {
                    fragment.setArguments(args);
                }

                fragmentTransaction.replace(R.id.container, fragment, fragmentClass.getSimpleName());
            }
            // commitAllowingStateLoss lets this run after the state is saved, for example from
            // onNewIntent or a dialog callback, without an IllegalStateException. The cost is that
            // such a change may not survive a restore.
            fragmentTransaction.commitAllowingStateLoss();
            // Choosing logout clears the stored login and PIN, so the next login call sends empty
            // credentials.
            if (menuItem == NavMenuItem.LOGOUT) {
                PreferencesUtil.setLogin(this, "");
                PreferencesUtil.setPin(this, "");
            }
            // A title id of 0 means the item has no fixed title, and the stored user name is shown
            // instead.
            if (menuItem.getTitleId() == 0) {
                setTitle(PreferencesUtil.getName(this));
            } else {
                setTitle(menuItem.getTitleId());
            }
        }
    }

    /**
     * Confirming pops the new-task screen from the given stack. The negative and neutral buttons
     * keep the user on the form.
     */
    private void showNewTaskExitDialog(final StackFragment parent){
        NewTaskExitDialog dialog = new NewTaskExitDialog();
        dialog.setListener(new DialogListener() {
            @Override
            public void onPositiveButton() {
                if (parent.popFragment()) {
                    onBackGeneral(parent);
                }
            }

            @Override
            public void onNegativeButton() {
            }

            @Override
            public void onNeutralButton() {
            }
        });
        dialog.show(getSupportFragmentManager(), "check_number");
    }

    /**
     * Positive sends the owner change, then pops. Negative pops without sending, so the change is
     * dropped. Neutral stays on the details screen.
     */
    private void showDetailsExitDialog(final StackFragment parent,
                                       final DetailsTaskFragment detailsTaskFragment){
        DetailsExitDialog dialog = new DetailsExitDialog();
        dialog.setListener(new DialogListener() {
            @Override
            public void onPositiveButton() {
                detailsTaskFragment.sendChangeOwner();
                if (parent.popFragment()) {
                    onBackGeneral(parent);
                }
            }
            @Override
            public void onNegativeButton() {
                if(parent.popFragment())
                    onBackGeneral(parent);
            }

            @Override
            public void onNeutralButton() {
            }
        });
        dialog.show(getSupportFragmentManager(), "check_number");

    }

    private void onBackGeneral(StackFragment parent) {
        switch (currentNavItem) {
            default:
                return;
        }
    }

    /**
     * True only when the given stack's visible child exists and is an instance of c. With no
     * visible child it returns false rather than throwing.
     */
    public boolean isFragment(StackFragment parent, Class c) {
        StackFragment fragment = (StackFragment) MainActivity.this.getActiveFragment(parent.getChildFragmentManager());

        return fragment != null && c.isInstance(fragment);
    }

    /**
     * Returns the first non-null visible fragment in the manager's list, or null if the list is
     * null or nothing is visible. Null entries are skipped because the support list can hold them.
     */
    public Fragment getActiveFragment(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Looks up a top-level StackFragment by the tag setupFragment gave it. Callers pass
     * currentNavItem's class name, so the result is null until that item has been set up.
     */
    private StackFragment getFragmentCurrentMenuItem(String fragmentTag) {
        return (StackFragment) getSupportFragmentManager().
                findFragmentByTag(fragmentTag);
    }

    /**
     * Deletes the user given by userSubjectId. On success it goes back on the UI thread, which
     * from a second-level subject screen reopens a fresh employees list. A refusal or a server
     * failure shows the error toast.
     */
    private void deleteMySubject() {
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().deleteUser(userSubjectId, new ITypedCallback<String>() {
            @Override
            public void onSucceed(String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reusing onBackPressed makes the exit follow the same rules as a back
                        // press, including the employees rebuild on a second-level subject screen.
                        MainActivity.this.onBackPressed();
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onIsNeedToResend() {
                // A resend request counts as a failure and shows the same error toast.
                onError(null);
            }

            @Override
            public void onIsNeedToLogin() {
            }
        });
    }

    @Override
    public void setTitle(int titleId) {
        if (titleId != -1) {
            toolbar.setTitle(getResources().getString(titleId));
        }
    }

    /**
     * A null title leaves the toolbar text unchanged.
     */
    public void setTitle(String title) {
        if (title != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuOnCreate) {
            getMenuInflater().inflate(R.menu.main, menuOnCreate);
            menu = menuOnCreate;
            return super.onCreateOptionsMenu(menuOnCreate);
    }


    /**
     * The home button behaves like back without the drawer and details checks. The status items
     * act only when the visible child is a StatusChangeFragment. Items not handled here go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        StackFragment fragment =
                getFragmentCurrentMenuItem(currentNavItem.getFragmentClass().getSimpleName());
        // The visible child of the current item's stack, shared by the status and PIN cases below.
        StackFragment stackFragment = (StackFragment) getActiveFragment(fragment.getChildFragmentManager());

        switch (item.getItemId()) {
            case android.R.id.home:
                if (fragment != null) {
                    if (isFragment(fragment, NewTaskFragment.class)) {
                        showNewTaskExitDialog(fragment);
                    } else if (fragment.popFragment()) {
                        onBackGeneral(fragment);
                    }
                }
                break;

            // Deletes the user in userSubjectId. It relies on setUserSubjectId having been called
            // by the screen that showed this item.
            case R.id.delete_subject:
                Log.d("Menu", "main");
                deleteMySubject();
                break;
            // The three status items differ only in the Task.Status they pass to the visible
            // StatusChangeFragment.
            case R.id.task_active:
                if (stackFragment != null && stackFragment instanceof StatusChangeFragment) {
                    ((StatusChangeFragment)stackFragment).setStatus(Task.Status.ACTIVE);
                }
                break;
            case R.id.task_done:
                if (stackFragment != null && stackFragment instanceof StatusChangeFragment) {
                    ((StatusChangeFragment)stackFragment).setStatus(Task.Status.DONE);
                }
                break;
            case R.id.task_closed:
                if (stackFragment != null && stackFragment instanceof StatusChangeFragment) {
                    ((StatusChangeFragment)stackFragment).setStatus(Task.Status.CLOSED);
                }
                break;
            // The PIN reset is offered only on a StatusChangeFragment screen, but it targets
            // userSubjectId, not the fragment.
            case R.id.restore_pin_code:
                if (stackFragment != null && stackFragment instanceof StatusChangeFragment) {
                    restorePinCode(userSubjectId);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Shows progress, asks the server to reset the PIN for userId, and hides progress in all four
     * outcomes. Only onSucceed shows the success toast; error, resend and login requests all show
     * the same failure toast.
     */
    private void restorePinCode(int userId) {
        showProgress(true);
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().restorePinCode(userId, new ITypedCallback<String>() {
            @Override
            public void onSucceed(String result) {
                showProgress(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.restore_pin_success), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                showProgress(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.restore_pin_error), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onIsNeedToResend() {
                showProgress(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.restore_pin_error), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onIsNeedToLogin() {
                showProgress(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.restore_pin_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * All three groups are hidden first, so each mode shows only its own groups. For example,
     * STATUS_GROUP shows task statuses alone. A mode not listed here leaves the menu empty. Before
     * the menu is created the call is only logged.
     */
    public void showOverflowMenu(MenuItemsModes mode) {
        if (menu == null){
            Log.d("showOverflowMenu", "returned");
        }
        else {
            menu.setGroupVisible(R.id.delete_menu_group, false);
            menu.setGroupVisible(R.id.task_status, false);
            menu.setGroupVisible(R.id.add_user_menu_group, false);
            switch (mode) {
                case MANAGE_GROUP:
                    Log.d("showOverflowMenu", "1");
                    menu.setGroupVisible(R.id.delete_menu_group, true);
                    break;
                case STATUS_GROUP:
                    Log.d("showOverflowMenu", "2");
                    menu.setGroupVisible(R.id.task_status, true);
                    break;
                case HIDE_MENU:
                    Log.d("showOverflowMenu", "3");
                    menu.setGroupVisible(R.id.delete_menu_group, false);
                    menu.setGroupVisible(R.id.task_status, false);
                    menu.setGroupVisible(R.id.add_user_menu_group, false);
                    break;
                case SHOW_ALL:
                    Log.d("showOverflowMenu", "4");
                    menu.setGroupVisible(R.id.delete_menu_group, true);
                    menu.setGroupVisible(R.id.task_status, true);
                    break;
                case SHOW_ADD_USER:
                    menu.setGroupVisible(R.id.add_user_menu_group, true);
                    break;
            }
        }

    }




    /**
     * Sends a server logout after the superclass teardown. The callbacks are empty, so the result
     * is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        logout();
    }

    private void logout() {

        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper()
                .logout(new ITypedCallback<String>() {
                    @Override
                    public void onSucceed(String message) {
                    }

                    @Override
                    public void onError(String errorMessage) {
                    }

                    @Override
                    public void onIsNeedToResend() {

                    }

                    @Override
                    public void onIsNeedToLogin() {

                    }
                });
    }

    /**
     * Set by child screens before the delete or PIN reset menu items are used.
     */
    public void setUserSubjectId(int userSubjectId) {
        this.userSubjectId = userSubjectId;
    }

    /**
     * Each change to connected logs in again with the stored credentials. A loss of connection
     * does nothing.
     */
    @Override
    public void isConnectChange(boolean isConnect) {
        Log.d("Connection", "isConnectChange" + isConnect);
        if (isConnect) {
            login();
        }

    }

    /**
     * Builds a UserInfo from the stored phone number, PIN and registration id (empty if none was
     * saved) and logs in. Success notifies the visible child through onAuth. An error or a login
     * request wipes the stored credentials, opens LoginActivity and finishes this activity. A
     * resend request only hides progress.
     */
    public void login() {
        String loginString = PreferencesUtil.getLogin(this);
        String pinString = PreferencesUtil.getPin(this);

        String registrationId = getSharedPreferences(MainActivity.class.getSimpleName(),
                Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");

        UserInfo userInfo = new UserInfo();
        userInfo.setDeviceId(registrationId);
        userInfo.setPinCode(pinString);
        userInfo.setTelephoneNumber(loginString);
        showProgress(true);
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper()
                .login(userInfo, new ITypedCallback<String>() {
                    @Override
                    public void onSucceed(String result) {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The current item's StackFragment is looked up only once the
                                // callback is back on the UI thread.
                                final StackFragment parent = getFragmentCurrentMenuItem(currentNavItem.getFragmentClass().getSimpleName());
                                StackFragment stackFragment = (StackFragment) MainActivity.this.getActiveFragment(parent.getChildFragmentManager());
                                // During a restore or a transition no child is visible, and
                                // there is no screen to tell.
                                if (stackFragment != null) {
                                    stackFragment.onAuth();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        showProgress(false);

                        Log.d("", "Main Activity onError");

                        // Clearing the credentials before starting LoginActivity means no stale
                        // login is retried after the switch.
                        PreferencesUtil.setLogin(MainActivity.this, "");
                        PreferencesUtil.setPin(MainActivity.this, "");

                        Intent intent = new Intent(MainActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        MainActivity.this.finish();
                    }

                    @Override
                    public void onIsNeedToResend() {
                        showProgress(false);

                    }

                    @Override
                    public void onIsNeedToLogin() {
                        Log.d("", "Main Activity onIsNeedToLogin");
                        PreferencesUtil.setLogin(MainActivity.this, "");
                        PreferencesUtil.setPin(MainActivity.this, "");

                        Intent intent = new Intent(MainActivity.this,
                                LoginActivity.class);
                        showProgress(false);

                        startActivity(intent);
                        MainActivity.this.finish();
                    }
                });
    }

    /**
     * The ProgressHelper is created on first use and reused after that.
     */
    public void showProgress(boolean show) {
        if (progressHelper == null) {
            progressHelper = new ProgressHelper(this);
        }
        progressHelper.show(show);
    }


    /**
     * Does nothing until showProgress has created the helper.
     */
    protected void setProgressMessage(String message) {
        if (progressHelper != null) {
            progressHelper.setProgressMessage(message);
        }
    }

    /**
     * false hides the drawer icon and locks the drawer closed. Together with the toolbar listener
     * this turns the icon into a back button. true restores both.
     */
    public void enableMenu(boolean state) {
        drawerResult.getActionBarDrawerToggle().setDrawerIndicatorEnabled(state);
        drawerResult.getDrawerLayout().setDrawerLockMode(state ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * INVISIBLE hides the add-task button but keeps its layout space.
     */
    public void setInvisibleAddTaskButton(Boolean state){
        if (state){
            addTaskImageButton.setVisibility(View.INVISIBLE);
           }
        else
            addTaskImageButton.setVisibility(View.VISIBLE);
    }

    /**
     * On success, pops the current menu item's stack and confirms with a toast. onError
     * and onIsNeedToResend show the same refusal message, and onIsNeedToLogin only hides the
     * progress.
     */
    public void addNewUser(User newUser, final ButtonRectangle button){
        showProgress(true);

        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().addUser(newUser, new ITypedCallback<String>() {
            @Override
            public void onSucceed(String result) {
                showProgress(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Pops the current item's stack, which returns the user from the add-user
                        // form to the previous screen.
                        getFragmentCurrentMenuItem(currentNavItem.getFragmentClass().getSimpleName()).popFragment();
                        Toast.makeText(MainActivity.this, getString(R.string.user_added), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                showProgress(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.you_cannot_add_user), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onIsNeedToResend() {
                showProgress(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, getString(R.string.you_cannot_add_user), Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void onIsNeedToLogin() {
                showProgress(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }
}
