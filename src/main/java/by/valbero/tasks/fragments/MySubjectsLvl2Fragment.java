/*
 * Shows one subordinate, the User passed as "subject_extra", and their tasks. If that user can add
 * users, the layout has a subordinates tab and a tasks tab; otherwise it has only a task list.
 * Tasks are fetched in pages of PAGE_SIZE, with a load-more footer driven by ListScrollListener.
 * The tasks, currentPage, loaded and status fields are shared by getTasks, its callbacks,
 * loadMoreTasks and setTasksAdapter. Tapping a subordinate opens another instance of this fragment
 * for that user, and tapping a task opens DetailsTaskFragment. The activity's add-task button
 * opens NewTaskFragment, and all of these go through the parent StackFragment.
 */
package by.valbero.tasks.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.adapter.TaskAdapter;
import by.valbero.tasks.adapter.UsersAdapter;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.menu.MenuItemsModes;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.rest.dto.TasksListDTO;
import by.valbero.tasks.rest.dto.UsersListDTO;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.ui.util.ListScrollListener;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;

public class MySubjectsLvl2Fragment extends StatusChangeFragment implements TabHost.OnTabChangeListener {

	/**
	 * Rows per page; a response longer than this is cut to it, and a response not longer than it
	 * ends paging.
	 */
	private static final int PAGE_SIZE = 50;
    public static final String TASKS_TAB = "tasks_tab";
    public static final String SUBJECTS_TAB = "subjects_tab";

    private TabHost tabs;
	private ListView subjectsList;
	private ListView taskList;
	private User user;
	private UsersAdapter usersAdapter;
	private User pickUser = null;
	private TaskAdapter adapter;
	private AlphaInAnimationAdapter animationAdapter;
	private ArrayList<Task> tasks;
	/**
	 * Index of the last page merged into tasks; it moves forward only when a later page returns
	 * rows.
	 */
	private int currentPage = 0;
	private Task.Status status = Task.Status.ACTIVE;
	/**
	 * True once a response held PAGE_SIZE rows or fewer, which stops further page requests; it is
	 * cleared on every reload from page 0.
	 */
	private boolean loaded;
	private String userName;
	private boolean isCanAddUser;
	private AlphaInAnimationAdapter animationUserAdapter;
	private ListScrollListener listScrollListener;
    /**
     * The tab that initTabs selects and that onAuth reloads; it starts as the tasks tab.
     */
    private String currentTabTag = TASKS_TAB;

    @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must hold a User under "subject_extra"; it is used directly, with no null
		// check.
		user = (User) getArguments().getSerializable("subject_extra");
		userName = user.getName();
		isCanAddUser = user.isCanAddUsers();
		((MainActivity) getActivity()).setTitle(userName);
		((MainActivity) getActivity()).setUserSubjectId(user.getId());
		View view;
		// Only the tabbed layout sets tabs and subjectsList; in the other layout they stay null
		// and no user list is loaded from here.
		if (isCanAddUser) {
			view = inflater.inflate(R.layout.fragment_my_subjects_lvl2,
					container, false);
			tabs = (TabHost) view.findViewById(R.id.my_subject_lvl2_tabHost);
			tabs.setup();
			subjectsList = (ListView) view.findViewById(R.id.my_subject_list_lvl2);
            subjectsList.setSelector(R.drawable.selector_list_item);
			subjectsList.setEmptyView(view
					.findViewById(R.id.my_subject_empty_lvl2));
			taskList = (ListView) view.findViewById(R.id.subject_tasks_list_tab_lvl2);
            taskList.setSelector(R.drawable.selector_list_item);
			taskList.setEmptyView(view
					.findViewById(R.id.subject_tasks_empty_tab_lvl2));

			subjectsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Picking a subordinate pushes a new instance of this fragment for that user,
					// so levels can nest to any depth.
					MySubjectsLvl2Fragment fragment = new MySubjectsLvl2Fragment();
					Bundle args = new Bundle();
					pickUser = usersAdapter.getItem(position);
					args.putSerializable("subject_extra", pickUser);
					fragment.setArguments(args);
					((StackFragment) getParentFragment()).replaceFragment(
							fragment, true);
				}
			});
			initTabs();
		} else {
			view = inflater.inflate(R.layout.fragment_my_subjects_lvl2_only,
					container, false);
			taskList = (ListView) view.findViewById(R.id.subject_tasks_list_tab_lvl2_only);
			taskList.setEmptyView(view
					.findViewById(R.id.subject_tasks_empty_tab_lvl2_only));
			((MainActivity) getActivity())
					.showOverflowMenu(MenuItemsModes.SHOW_ALL);
		}

		((MainActivity) getActivity()).enableMenu(false);

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added after the last task and handed to the scroll listener, which calls
        // onLoadMore when the list scrolls to the end.
        View mFooterView = mInflater.inflate(R.layout.load_more_footer, null, false);

        taskList.addFooterView(mFooterView);
        listScrollListener = new ListScrollListener(getActivity(), mFooterView);
        listScrollListener.setOnLoadMoreListener(new ListScrollListener.LoadMoreScrollListener() {
			@Override
			public void onLoadMore() {
				loadMoreTasks();
			}
		});
		taskList.setOnScrollListener(listScrollListener);
		taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The load-more footer has a position past the last task.
				if (tasks == null || position >= tasks.size()) {
					return;
				}
				DetailsTaskFragment fragment = new DetailsTaskFragment();
				Bundle args = new Bundle();
				// No header views are added, so a row position is also the index into tasks.
				args.putSerializable("task_extra", tasks.get(position));
				args.putBoolean("USER_TASK_DETAILS", true);
				fragment.setArguments(args);
				((StackFragment) getParentFragment()).replaceFragment(fragment,
						true);
			}
		});
		((MainActivity) getActivity()).getAddTaskImageButton()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NewTaskFragment fragment = new NewTaskFragment();
						Bundle args = new Bundle();
						// The subordinate is passed to the new task screen under "USER_NAME".
						args.putSerializable("USER_NAME", user);
						fragment.setArguments(args);
						((StackFragment) getParentFragment()).replaceFragment(
								fragment, true);
					}
				});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Every start reloads from the first page with paging turned back on.
		currentPage = 0;
		loaded = false;
		getTasks(currentPage);
	}

	@Override
	public void onAuth() {
        // Runs the same logic as a tab switch: the tasks tab reloads from page 0, and the
        // subordinates tab reloads users.
        onTabChanged(currentTabTag);
    }

	/**
	 * Builds the subordinates tab first and the tasks tab second. The listener is attached before
	 * the saved tab is selected, so a change of tab goes through onTabChanged, and the user list
	 * is then fetched.
	 */
	private void initTabs() {
		TabHost.TabSpec spec;
		spec = tabs.newTabSpec(SUBJECTS_TAB);
		spec.setContent(R.id.subjects_tab);
		spec.setIndicator("Подчиненные");
		tabs.addTab(spec);

		spec = tabs.newTabSpec(TASKS_TAB);
		spec.setContent(R.id.tasks_tab);
		spec.setIndicator("Задачи");
		tabs.addTab(spec);
		tabs.setOnTabChangedListener(this);
        tabs.setCurrentTabByTag(currentTabTag);
        getUsers();
        tabs.getTabWidget().setStripEnabled(true);
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			ViewGroup vg = (ViewGroup) tabs.getTabWidget().getChildAt(i);
			// This assumes each default tab indicator has a TextView as its second child.
			TextView tv = (TextView) vg.getChildAt(1);
			tv.setTextColor(getResources().getColor(
					R.color.primary_text));
		}

		TabWidget widget = tabs.getTabWidget();
		for (int i = 0; i < widget.getChildCount(); i++) {
			View v = widget.getChildAt(i);
			TextView textView = (TextView) v.findViewById(android.R.id.title);
			// Only indicators that have a standard title view get the selector background.
			if (textView != null) {
				v.setBackgroundResource(R.drawable.selector_tab);
			}
		}
	}

	@Override
	public void onTabChanged(String tag) {
		if (tag.equals(TASKS_TAB)) {
				((MainActivity) getActivity())
				.showOverflowMenu(MenuItemsModes.SHOW_ALL);
				// The list is reloaded from the first page, which replaces it.
				currentPage = 0;
				loaded = false;
				getTasks(currentPage);
		} else {
			((MainActivity) getActivity())
					.showOverflowMenu(MenuItemsModes.MANAGE_GROUP);
			// The subordinates list exists only in the tabbed layout.
			if (isCanAddUser) {
				getUsers();
			}
		}
        currentTabTag = tag;
	}

	/**
	 * Paints every indicator with the light color, then paints the current tab with the dark one.
	 */
	public void setTabColor(TabHost tabhost) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			tabhost.getTabWidget().getChildAt(i)
					.setBackgroundColor(getResources().getColor(R.color.primary_light));
		}
		tabhost.getTabWidget()
				.getChildAt(tabhost.getCurrentTab())
				.setBackgroundColor(getResources().getColor(R.color.primary_dark));
	}

	/**
	 * Fetches the subordinates of this user. Each success builds a new adapter and animation
	 * wrapper and binds them on the UI thread; a null result or any failure only hides progress
	 * and leaves the list as it was.
	 */
	private void getUsers() {
		showProgress(true);
		ApplicationAdapter.getInstance().getApplicationContext()
				.getServiceHelper()
				.getUsers(new ITypedCallback<UsersListDTO>() {

					@Override
					public void onSucceed(UsersListDTO result) {
						showProgress(false);
						if (result != null) {
							usersAdapter = new UsersAdapter(getActivity(), result);
							animationUserAdapter = new AlphaInAnimationAdapter(
                                    usersAdapter);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									animationUserAdapter.setAbsListView(subjectsList);
									subjectsList.setAdapter(animationUserAdapter);
								}
							});

						}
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
				}, user.getId());

	}

    /**
     * Requests the page after currentPage unless the last page has already been seen; in that case
     * it only ends the listener's loading state.
     */
    private void loadMoreTasks() {
        if(!loaded) {
            getTasks(currentPage + 1);
        } else {
            listScrollListener.onLoadMoreComplete();
        }
    }

    private void getTasks(final int page) {
        getTasks(page, PAGE_SIZE);
    }

    private void getTasks(final int page, final int sizePage) {
        // The full-screen progress is shown only for the first page; later pages use the footer
        // instead.
        showProgress(page == 0);
        ApplicationAdapter.getInstance().getApplicationContext()
                .getServiceHelper()
                .getTasks(new ITypedCallback<TasksListDTO>() {

                    @Override
                    public void onSucceed(final TasksListDTO result) {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // For example, with PAGE_SIZE 50, a 51-row result loses its row at
                                // index 50, keeps 50 rows, and leaves paging on; a result of 50
                                // rows or fewer sets loaded, so no further page is requested.
                                if (result.size() > PAGE_SIZE) {
                                    result.remove(PAGE_SIZE);
                                } else {
                                    loaded = true;
                                }
                                // Page 0 replaces tasks with the result object itself. A later
                                // page is appended, and currentPage advanced, only when it
                                // returned rows.
                                if (page == 0) {
                                    tasks = result;
                                } else {
                                    if (!result.isEmpty()) {
                                        currentPage = page;
                                        tasks.addAll(result);
                                    }
                                }
                                setTasksAdapter();
                                // Ends the footer's loading state so the next scroll to the end
                                // can ask for more.
                                listScrollListener.onLoadMoreComplete();
                            }
                        });

                    }

                    @Override
                    public void onError(final String errorMessage) {
                        showProgress(false);

                        // The loading state is cleared and the connection error shown only once
                        // the scroll listener exists.
                        if (listScrollListener != null) {
                            listScrollListener.onLoadMoreComplete();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("get my Tasks",errorMessage);
                                    Toast.makeText(getActivity(),"Ошибка соединения",Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onIsNeedToResend() {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listScrollListener.onLoadMoreComplete();
                            }
                        });
                    }

                    @Override
                    public void onIsNeedToLogin() {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).login();
                                Log.d("My Tasks Fragment","Need Login");
                            }
                        });

                    }
                }, user.getId(), page, sizePage, status);
    }

	/**
	 * With no tasks yet, this tries loadMoreTasks. Otherwise it builds the adapter and wrapper
	 * once and later only swaps in the data. The wrapper is bound to taskList only while the list
	 * has no adapter, and it is notified every time.
	 */
	private void setTasksAdapter() {
		if (tasks == null) {
            loadMoreTasks();
		} else {
            if (animationAdapter == null) {
                adapter = new TaskAdapter(getActivity(), tasks);
                animationAdapter = new AlphaInAnimationAdapter(adapter);
            } else {
                adapter.setNewData(tasks);
            }
            if (taskList.getAdapter() == null) {
                animationAdapter.setAbsListView(taskList);
                taskList.setAdapter(animationAdapter);
            }
            animationAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onDestroyView() {
		// Leaving this screen hides the overflow menu that the tabs or the task-only layout had
		// shown.
		super.onDestroyView();
		((MainActivity) getActivity())
				.showOverflowMenu(MenuItemsModes.HIDE_MENU);
	}

	@Override
	public void setStatus(Task.Status status) {
		// A status change restarts from page 0, so the reloaded list replaces the tasks of the old
		// status.
		currentPage = 0;
		this.status = status;
		getTasks(currentPage);
		loaded = false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The delete, task status and restore pin groups are shown; the add user group is hidden.
		menu.setGroupVisible(R.id.delete_menu_group, true);
		menu.setGroupVisible(R.id.task_status, true);
		menu.setGroupVisible(R.id.add_user_menu_group, false);
		menu.setGroupVisible(R.id.restore_pin_group, true);
		super.onCreateOptionsMenu(menu, inflater);
	}
}
