/*
 * Shows the user's tasks for one status as a paged list that loads more as the user scrolls.
 * onActivityCreated adds a "load more" footer, wires a ListScrollListener whose onLoadMore calls
 * loadMoreTasks, and requests page 0. Each page goes through getTasks to the service helper, whose
 * callback merges the page into the tasks list on the UI thread and rebinds it with setAdapter.
 * The fields currentPage, loaded and tasks carry paging state between requests, and onAuth and
 * setStatus both restart it from page 0. Tapping a task or the activity's add button pushes a
 * detail or creation fragment onto the parent StackFragment.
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
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.adapter.TaskAdapter;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.menu.MenuItemsModes;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.rest.dto.TasksListDTO;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.ui.util.ListScrollListener;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import java.util.ArrayList;

public class MyTasksFragment extends StatusChangeFragment {

    private ListView taskList;

    private static final int PAGE_SIZE = 50;

    private ListScrollListener listScrollListener;
    /**
     * Set once a page comes back with PAGE_SIZE items or fewer; while it is true, loadMoreTasks
     * stops asking the server for more.
     */
    private boolean loaded;

    private ArrayList<Task> tasks;

    private TaskAdapter adapter;

    private AlphaInAnimationAdapter animationAdapter;

    /**
     * Status filter sent with every page request; setStatus replaces it.
     */
    private Task.Status status = Task.Status.ACTIVE;

    /**
     * Index of the last page merged into tasks; loadMoreTasks requests the next one.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes onCreateOptionsMenu run, so the task status menu group is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        ((MainActivity)getActivity()).enableMenu(true);
        View view = inflater.inflate(R.layout.fragment_my_tasks, container,
                false);

        ((MainActivity)getActivity()).setTitle(R.string.title_section1);

        taskList = (ListView) view.findViewById(R.id.my_tasks_list);
        taskList.setEmptyView(view.findViewById(R.id.empty_view));
        taskList.setSelector(R.drawable.selector_list_item);

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {
                // the "load more" footer has a position past the last task
                if (tasks == null || position >= tasks.size()) {
                    return;
                }

                // The tapped task goes to the detail screen under the "task_extra" key, and the
                // parent StackFragment keeps the way back.
                DetailsTaskFragment nestedFragment = new DetailsTaskFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("task_extra", tasks.get(position));
                nestedFragment.setArguments(bundle);
                ((StackFragment)getParentFragment()).replaceFragment(nestedFragment, true);
            }
        });

        ((MainActivity)getActivity()).getAddTaskImageButton().setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NewTaskFragment nestedFragment = new NewTaskFragment();
                        ((StackFragment)getParentFragment()).replaceFragment(nestedFragment, true);
                    }
                });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("LC fragment", " onActivityCreated");
        ((MainActivity)getActivity()).showOverflowMenu(MenuItemsModes.STATUS_GROUP);
        super.onActivityCreated(savedInstanceState);
        // Paging state is reset here as well, so a recreated view starts again at page 0 with
        // further pages allowed.
        currentPage = 0;
        loaded = false;
        LayoutInflater mInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mFooterView = mInflater.inflate(R.layout.load_more_footer, null,
                false);
        // The footer is added before setAdapter attaches the adapter, which older ListView
        // versions require for footers.
        taskList.addFooterView(mFooterView);

        listScrollListener = new ListScrollListener(getActivity(), mFooterView);
        listScrollListener.setOnLoadMoreListener(new ListScrollListener.LoadMoreScrollListener() {

            @Override
            public void onLoadMore() {
                loadMoreTasks();
            }
        });
        taskList.setOnScrollListener(listScrollListener);
        getTasks(currentPage);
    }

    @Override
    public void onAuth() {
        Log.d("MyTasksFragment", " onAuth");
        currentPage = 0;
        getTasks(currentPage);
    }

    /**
     * Called from the scroll listener when the footer comes into view. Once loaded is set, only
     * the footer's loading state is cleared and no request is made.
     */
    private void loadMoreTasks() {
        if (!loaded) {
            getTasks(currentPage + 1);
        } else {
            listScrollListener.onLoadMoreComplete();
        }
    }

    private void getTasks(final int page) {
        getTasks(page, PAGE_SIZE);
    }

    private void getTasks(final int page, final int pageSize) {

        // The full progress indicator shows only for the first page; later pages show their
        // progress in the footer.
        showProgress(page == 0);
        ApplicationAdapter.getInstance().getApplicationContext()
                .getServiceHelper()
                .getTasks(new ITypedCallback<TasksListDTO>() {

                    @Override
                    public void onSucceed(final TasksListDTO result) {
                        Log.d("MyTasksFragment", "onSucceed");

                        showProgress(false);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A page with more than PAGE_SIZE items means more exist: the item
                                // at index PAGE_SIZE is dropped and loaded stays false. For
                                // example 51 items keep 50 and scrolling can continue, while 30
                                // items set loaded and end paging.
                                if (result.size() > PAGE_SIZE) {
                                    result.remove(PAGE_SIZE);
                                } else {
                                    loaded = true;
                                }

                                // Page 0 replaces the whole list. A later page is appended and
                                // becomes currentPage only if it has items, so an empty page
                                // leaves currentPage where it was.
                                if (page == 0) {
                                    tasks = result;
                                } else if (!result.isEmpty()) {
                                    currentPage = page;
                                    tasks.addAll(result);
                                }

                                setAdapter();
                                // Clears the footer's loading state so the scroll listener can
                                // fire onLoadMore again.
                                listScrollListener.onLoadMoreComplete();

                            }
                        });
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("MyTasksFragment", errorMessage);
                                listScrollListener.onLoadMoreComplete();
                                Toast.makeText(getActivity(),
                                        "Ошибка соединения", Toast.LENGTH_LONG)
                                        .show();

                            }
                        });
                    }

                    // No retry is made here. The progress indicator and the footer's loading
                    // state are cleared.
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
                        Log.d("MyTasksFragment", "onIsNeedToLogin");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) getActivity()).login();
                                Log.d("MyTasksFragment", "Need Login");
                                showProgress(false);
                            }
                        });
                    }
                }, -1, page, pageSize, status);

    }

    /**
     * Builds the adapter pair on the first call and afterwards only swaps in the new tasks list.
     * The animation adapter is attached to the ListView once, while the view has no adapter yet.
     * With no tasks list, another page is requested instead of binding.
     */
    private void setAdapter() {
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
        super.onDestroyView();
        ((MainActivity) getActivity())
                .showOverflowMenu(MenuItemsModes.HIDE_MENU);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.setGroupVisible(R.id.delete_menu_group, false);
        menu.setGroupVisible(R.id.task_status, true);
        menu.setGroupVisible(R.id.add_user_menu_group, false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void setStatus(Task.Status status) {
        Log.d("MyTasksFragment", " setStatus");
        // Changing the filter restarts at page 0, whose result replaces the current list.
        currentPage = 0;
        this.status = status;
        getTasks(currentPage);
        // Cleared so that pages of the new status can be loaded again after a previous status
        // reached its end.
        loaded = false;
    }

}
