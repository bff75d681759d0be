/*
 * Loads contacts through GettingContactsTask, using the user list passed under the "USERS"
 * argument, and shows them in a fading-in list that the search box filters as the text changes.
 * When a row asks to add a contact as a user, addNewUser sends it to the service helper. On
 * success the contact is dropped from the list; on an error or a resend request it is marked
 * disabled, and both cases show a toast. The contacts list and adapter are set by the load
 * callback and then shared by the add callbacks and the search filter. onCreateView must run
 * first, because it sets up contactsList and users before onActivityCreated starts the load.
 */
package by.valbero.tasks.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.adapter.MySubjectsAddAdapter;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.menu.MenuItemsModes;
import by.valbero.tasks.models.Contact;
import by.valbero.tasks.models.User;
import by.valbero.tasks.rest.dto.UsersListDTO;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.tasks.GettingContactsTask;
import by.valbero.tasks.tasks.OnNewsLoadedComplete;
import by.valbero.tasks.ui.MainActivity;

import com.gc.materialdesign.views.ButtonRectangle;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.List;

public class MySubjectsAddFragment extends StackFragment {

	private ListView contactsList;
	/**
	 * The same list object that the last load delivered; the add callbacks change it in place and
	 * hand it back to the adapter.
	 */
	private List<Contact> contacts;
	private AlphaInAnimationAdapter alphaInAnimationAdapter;
	private MySubjectsAddAdapter adapter;
	/**
	 * Stays null when the fragment has no arguments, and is passed to GettingContactsTask as it
	 * is.
	 */
	private UsersListDTO users;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity())
				.showOverflowMenu(MenuItemsModes.HIDE_MENU);
		View view = inflater.inflate(R.layout.fragment_contacts, container,
				false);
		contactsList = (ListView) view.findViewById(R.id.new_subject_listView);
		// The empty view shows whenever the adapter has no rows, including before the first load
		// sets an adapter.
		contactsList.setEmptyView(view.findViewById(R.id.empty_contacts_view));
		Bundle args = getArguments();
		if (args != null) {
			users = (UsersListDTO) args.getSerializable("USERS");
		}
		return view;
	}

	/**
	 * Progress stays on until one of the four callbacks runs. Every list and toast change is
	 * posted through runOnUiThread. Only the success path removes the contact.
	 */
	private void addNewUser(User newUser, final Contact contact,
			ButtonRectangle button) {
		showProgress(true);
		ApplicationAdapter.getInstance().getApplicationContext()
				.getServiceHelper()
				.addUser(newUser, new ITypedCallback<String>() {
					@Override
					public void onSucceed(String result) {
						showProgress(false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Removal matches by the list's equals test; the row goes away
								// only after the adapter gets the list again and is notified.
								contacts.remove(contact);
								adapter.setNewData(contacts);
								adapter.notifyDataSetChanged();
								Toast.makeText(
										getActivity(),
										getActivity().getString(
												R.string.user_added),
										Toast.LENGTH_SHORT).show();
							}
						});

					}

					@Override
					public void onError(String errorMessage) {
						showProgress(false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The row's own contact is marked, so a contact no longer in
								// contacts (added already, or the list reloaded) is no error.
								contact.setDisable(true);
								adapter.setNewData(contacts);
								adapter.notifyDataSetChanged();
								Toast.makeText(
										getActivity(),
										getActivity().getString(
												R.string.you_cannot_add_user),
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onIsNeedToResend() {
						showProgress(false);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A resend request is treated like an error: the contact stays in
								// the list, disabled, with the same toast.
								contact.setDisable(true);
								adapter.setNewData(contacts);
								adapter.notifyDataSetChanged();
								Toast.makeText(
										getActivity(),
										getActivity().getString(
												R.string.you_cannot_add_user),
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					// A login request only hides progress; the contact and the list are left
					// unchanged and no message is shown.
					@Override
					public void onIsNeedToLogin() {
						showProgress(false);
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		((MainActivity) getActivity()).enableMenu(false);
		((MainActivity) getActivity()).setTitle(R.string.add_my_subjects);
		((MainActivity) getActivity()).setInvisibleAddTaskButton(true);
		showProgress(true);
		new GettingContactsTask(getActivity(), users,
				new OnNewsLoadedComplete() {
					@Override
					public void onContactsLoaded(List<Contact> contactList) {
						showProgress(false);
						contacts = contactList;
						// The adapter and its animation wrapper are built on the first load only.
						// Later loads give the adapter the new contacts and bind the wrapper to
						// the list view of the current view.
						if (alphaInAnimationAdapter == null) {
							// The listener sends each row's add request, with that row's contact,
							// to addNewUser.
							adapter = new MySubjectsAddAdapter(getActivity(),
									contactList,
									new MySubjectsAddAdapter.AddNewUserListener() {
										@Override
										public void onNewUser(
												User newUser,
												Contact contact,
												ButtonRectangle button) {
											addNewUser(newUser, contact,
													button);
										}
									});
							alphaInAnimationAdapter = new AlphaInAnimationAdapter(
									adapter);
							alphaInAnimationAdapter
									.setAbsListView(contactsList);
						} else {
							adapter.setNewData(contactList);
							alphaInAnimationAdapter.setAbsListView(contactsList);
						}

						// Set again on every load, so the list view of the current view always
						// shows the wrapper.
						contactsList.setAdapter(alphaInAnimationAdapter);
					}
				}).execute();
	}

	@Override
	public void onAuth() {

	}

	@Override
	public void onCreateOptionsMenu(Menu createdOptionsMenu,
			MenuInflater inflater) {
		// The groups for delete, task status and add user are hidden before this screen's own
		// search menu is inflated.
		createdOptionsMenu.setGroupVisible(R.id.delete_menu_group, false);
		createdOptionsMenu.setGroupVisible(R.id.task_status, false);
		createdOptionsMenu.setGroupVisible(R.id.add_user_menu_group, false);
		inflater.inflate(R.menu.menu_add_subject, createdOptionsMenu);
		final SearchView searchView = (SearchView) createdOptionsMenu
				.findItem(R.id.action_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves a submitted query to the SearchView's default handling;
				// filtering already happens on each change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every text change refilters the adapter created by the contacts load; before
				// that load there is nothing to filter.
				if (adapter != null) {
					adapter.getFilter().filter(newText);
				}
				return false;
			}
		});
		super.onCreateOptionsMenu(createdOptionsMenu, inflater);
	}

}
