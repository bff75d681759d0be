/*
 * Shows a list of users to pick from and hands the choice back by local broadcast.
 * onActivityCreated fetches the users, and the reply builds a UsersAdapter on the UI thread.
 * Tapping a row pops this screen off the back stack. It then sends an Intent with action
 * "subject_picker", carrying the chosen User under "subject_selected", to any receiver registered
 * for that action.
 */
package by.valbero.tasks.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import by.valbero.tasks.R;
import by.valbero.tasks.adapter.UsersAdapter;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.models.User;
import by.valbero.tasks.rest.dto.UsersListDTO;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.MainActivity;

public class SubjectPickerFragment extends StackFragment {

    private ListView subjectList;
    private UsersAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((MainActivity) getActivity()).enableMenu(false);
        View view = inflater.inflate(R.layout.fragment_subject_picker, container,
                false);

        subjectList = (ListView) view.findViewById(R.id.subject_picker_list);
        subjectList.setEmptyView(view.findViewById(R.id.subject_picker_empty));
        subjectList.setSelector(R.drawable.selector_list_item);
        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                FragmentManager fragmentManager = getFragmentManager();
                // popBackStack is asynchronous, so the adapter is still available to getItem below
                // when the broadcast is built.
                fragmentManager.popBackStack();

                Intent intent = new Intent("subject_picker");
                User user = adapter.getItem(position);
                intent.putExtra("subject_selected", user);

                // LocalBroadcastManager delivers only to receivers within this app's process.
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

            }
        });

        return view;
    }


    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSubjects();
    }

    @Override
    public void onAuth() {

    }


    private void setSubjects() {

        // The progress stays up until the adapter has been set in the UI-thread runnable; the
        // error, resend and login replies just hide it and leave the list showing its empty view.
        showProgress(true);
        ApplicationAdapter.getInstance().getApplicationContext()
                .getServiceHelper().getUsers(new ITypedCallback<UsersListDTO>() {
            @Override
            public void onSucceed(final UsersListDTO result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter is built on every reply instead of refreshing an existing
                        // one.
                        adapter = new UsersAdapter(getActivity(), result);
                        subjectList.setAdapter(adapter);
                        showProgress(false);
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.setGroupVisible(R.id.delete_menu_group, false);
        menu.setGroupVisible(R.id.task_status, false);
        menu.setGroupVisible(R.id.add_user_menu_group, false);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
