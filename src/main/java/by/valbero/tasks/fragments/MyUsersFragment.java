/*
 * Loads the user list from the service helper and shows it in a ListView with an alpha-in
 * animation. fillUsers runs when the activity is created and again on onAuth; on success it keeps
 * the result in users and rebinds the list through setAdapter on the UI thread. Tapping a row
 * opens MySubjectsLvl2Fragment for that user, and the add-user menu item opens
 * MySubjectsAddFragment with the whole current list. Both are pushed onto the parent
 * StackFragment. The fragment also turns the activity's add-user menu mode on while shown and
 * switches the activity's menu and add-task button state back when its view is destroyed.
 */
package by.valbero.tasks.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import by.valbero.tasks.R;
import by.valbero.tasks.adapter.UsersAdapter;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.menu.MenuItemsModes;
import by.valbero.tasks.models.User;
import by.valbero.tasks.rest.dto.UsersListDTO;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.MainActivity;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;

public class MyUsersFragment extends StackFragment {

    private ListView usersList;
    
    private UsersAdapter adapter;

    private AlphaInAnimationAdapter animationAdapter;

    /**
     * Latest successful result from fillUsers. It stays null until the first load succeeds and is
     * passed as-is to the add screen.
     */
    private UsersListDTO users;

    /**
     * User from the most recently tapped row.
     */
    private User pickUser = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ((MainActivity)getActivity()).enableMenu(true);
        ((MainActivity)getActivity()).showOverflowMenu(MenuItemsModes.SHOW_ADD_USER);
        View view = inflater.inflate(R.layout.fragment_my_users, container,
                false);
        usersList = (ListView) view.findViewById(R.id.my_subject_list);
        usersList.setSelector(R.drawable.selector_list_item);
        usersList.setEmptyView(view.findViewById(R.id.empty_my_subjects));

        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                MySubjectsLvl2Fragment nestedFragment = new MySubjectsLvl2Fragment();
                Bundle bundle = new Bundle();
                // The list has no header or footer, so the tapped position is also the adapter's
                // item index.
                pickUser = adapter.getItem(position);
                bundle.putSerializable("subject_extra", pickUser);
                nestedFragment.setArguments(bundle);
                ((StackFragment)getParentFragment()).replaceFragment(nestedFragment, true);
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Opens the add-user screen with the current list under the "USERS" key. Before any load has
     * succeeded this list is null.
     */
    private void addUser() {
        MySubjectsAddFragment nestedFragment = new MySubjectsAddFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("USERS", users);
        nestedFragment.setArguments(bundle);
        ((StackFragment)getParentFragment()).replaceFragment(nestedFragment, true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity)getActivity()).setInvisibleAddTaskButton(true);
        getActivity().setTitle(R.string.title_section2);
        fillUsers();
    }

    @Override
    public void onAuth() {
        fillUsers();
    }

    private void fillUsers() {

        // The three failure callbacks only hide the progress indicator, so the list keeps whatever
        // it showed before.
        showProgress(true);
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper()
            .getUsers(new ITypedCallback<UsersListDTO>() {

                @Override
                public void onSucceed(final UsersListDTO result) {
                    // Stored before switching to the UI thread, so addUser sees the new list as
                    // soon as the request succeeds.
                    users = result;
                    showProgress(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setAdapter(result);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    showProgress(false);
                }

                @Override
                public void onIsNeedToResend() {
                    showProgress(false);
                }

                @Override
                public void onIsNeedToLogin() {
                    showProgress(false);
                }
            }, -1);

    }

    /**
     * Creates the adapter pair on the first call and afterwards only replaces its data. The
     * animation adapter is attached to the ListView once, while the view has no adapter yet.
     */
    private void setAdapter(ArrayList<User> users) {
        if (animationAdapter == null) {
            adapter = new UsersAdapter(getActivity(), users);
            animationAdapter = new AlphaInAnimationAdapter(
                    adapter);
        } else {
            adapter.setNewData(users);
        }

        if (usersList.getAdapter() == null) {
            animationAdapter.setAbsListView(usersList);
            usersList.setAdapter(animationAdapter);
        }
        animationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity)getActivity()).setInvisibleAddTaskButton(false);
        ((MainActivity)getActivity()).showOverflowMenu(MenuItemsModes.HIDE_MENU);
        
    }

    @Override
    public void onCreateOptionsMenu(Menu createdOptionsMenu, MenuInflater inflater) {
        // Of the three menu groups, only the add-user group is shown.
        createdOptionsMenu.setGroupVisible(R.id.delete_menu_group, false);
        createdOptionsMenu.setGroupVisible(R.id.task_status, false);
        createdOptionsMenu.setGroupVisible(R.id.add_user_menu_group, true);
        super.onCreateOptionsMenu(createdOptionsMenu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_user) {
            addUser();
        }
        // The add-user item is still passed on to the superclass, and the superclass result is
        // returned for every item.
        return super.onOptionsItemSelected(item);
    }

}
