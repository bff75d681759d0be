/*
 * Shows the user's notifications as a paged list and opens a task's details when one is tapped.
 * onActivityCreated resets paging and requests page 0. The scroll listener's load-more callback
 * and onAuth go through loadMoreNotifications, which asks for the next page until a short page
 * sets loaded. Each reply arrives in an ITypedCallback and is handled on the UI thread, where it
 * replaces or extends the shared notifications list and is pushed to the ListView through
 * setAdapter. Tapping a row fetches the full task and opens DetailsTaskFragment inside the parent
 * StackFragment; the add-task button opens NewTaskFragment the same way.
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
import by.valbero.tasks.adapter.NotificationAdapter;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.models.Notification;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.rest.dto.NotificationListDTO;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.ui.util.ListScrollListener;

import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class NotificationFragment extends StackFragment {

    /**
     * Items asked for per request, and also the cut-off for an overflowing reply: a reply with
     * more items than this keeps paging open.
     */
    private static final int PAGE_SIZE = 20;

    private ListView notificationList;
    private NotificationAdapter adapter;
    /**
     * Backing list handed to NotificationAdapter; it is null until page 0 arrives, which is how
     * onAuth tells whether anything has loaded yet.
     */
    private ArrayList<Notification> notifications;
    private SwingBottomInAnimationAdapter animationAdapter;
    private ListScrollListener listScrollListener;

    /**
     * Last page whose items were appended; only a non-empty later page advances it.
     */
    private int currentPage = 0;
    /**
     * Set once a reply holds PAGE_SIZE items or fewer; after that, load-more requests only close
     * the footer.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_notification, container,
                false);

        notificationList = (ListView) view.findViewById(R.id.notification_list);
        // The empty view shows while the list has no adapter or no rows, including before the
        // first reply.
        notificationList.setEmptyView(view.findViewById(R.id.notification_list_empty));
        notificationList.setSelector(R.drawable.selector_list_item);
        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position indexes notifications directly; the load-more footer has a
                // position past the last one.
                if (notifications == null || position >= notifications.size()) {
                    return;
                }
                getDetailTask(notifications.get(position).getTaskId());

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resetting here makes a recreated view start again from page 0 with paging open.
        currentPage = 0;
        loaded = false;
        settingNotification(currentPage);
        ((MainActivity) getActivity()).setTitle(R.string.title_section3);
        ((MainActivity) getActivity()).enableMenu(true);

        // Load footer
        final LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mFooterView = mInflater.inflate(R.layout.load_more_footer, null, false);
        // The footer takes the position just past the last notification, which is the case the
        // click guard in onItemClick skips.
        notificationList.addFooterView(mFooterView);

        // The success, error and resend replies below each call onLoadMoreComplete on this
        // listener.
        listScrollListener = new ListScrollListener(getActivity(), mFooterView);
        listScrollListener.setOnLoadMoreListener(new ListScrollListener.LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                loadMoreNotifications();
            }
        });
        notificationList.setOnScrollListener(listScrollListener);

        ((MainActivity) getActivity()).getAddTaskImageButton().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new screen replaces this one in the parent StackFragment's
                        // container, with a back-stack entry so back returns here.
                        NewTaskFragment newTaskFragment = new NewTaskFragment();
                        ((StackFragment) getParentFragment()).replaceFragment(newTaskFragment, true);
                    }
                }
        );
    }

    @Override
    public void onAuth() {
        // After re-authentication, paging continues from the page after currentPage, or loads
        // page 0 when no page has loaded yet.
        if (notifications == null) {
            settingNotification(currentPage);
        } else {
            loadMoreNotifications();
        }
    }

    /**
     * Asks for currentPage + 1 while pages remain; once loaded is set, no request goes out and the
     * footer is simply closed.
     */
    private void loadMoreNotifications() {
        if (!loaded) {
            settingNotification(currentPage + 1);
        } else {
            listScrollListener.onLoadMoreComplete();
        }
    }

    /**
     * Overload that always asks for PAGE_SIZE items.
     */
    private void settingNotification(final int page) {
        settingNotification(page, PAGE_SIZE);
    }

    private void settingNotification(final int page, final int pageSize) {
        // The blocking progress appears only for page 0; later pages rely on the list footer.
        showProgress(page == 0);

        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().getEvents(
                new ITypedCallback<NotificationListDTO>() {
                    @Override
                    public void onSucceed(final NotificationListDTO result) {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Trims an overflowing reply: with 21 items the one at index 20 is
                                // removed and loaded stays false; with 20 or fewer, loaded becomes
                                // true and no further page is requested.
                                if (result.size() > PAGE_SIZE) {
                                    result.remove(PAGE_SIZE);
                                } else {
                                    loaded = true;
                                }
                                // Page 0 replaces the whole list; a later page is appended, and
                                // currentPage advances only when that page brought items, so an
                                // empty page leaves it unchanged.
                                if (page == 0) {
                                    notifications = result;
                                } else if (!result.isEmpty()) {
                                    currentPage = page;
                                    notifications.addAll(result);
                                }
                                setAdapter();
                                listScrollListener.onLoadMoreComplete();
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // Errors leave the data, currentPage and loaded untouched, so the next
                        // load-more asks for the same page again.
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listScrollListener.onLoadMoreComplete();
                            }
                        });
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
                    }
                }, page, pageSize);
    }

    /**
     * Creates the adapter and its animation wrapper once, and afterwards hands the current list to
     * setNewData. The wrapper is attached only when the ListView has no adapter, which covers the
     * first reply and a recreated view whose new ListView starts empty.
     */
    private void setAdapter() {

        if (adapter == null) {
            adapter = new NotificationAdapter(getActivity(), notifications);
            animationAdapter = new SwingBottomInAnimationAdapter(adapter);
        } else {
            adapter.setNewData(notifications);
        }

        if (notificationList.getAdapter() == null) {
            animationAdapter.setAbsListView(notificationList);
            notificationList.setAdapter(animationAdapter);
        }

        animationAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the full Task for a tapped notification's task id. On success it opens
     * DetailsTaskFragment with the task under the key "task_extra", in the parent StackFragment's
     * container and with a back-stack entry. An error is logged and shown as a long toast.
     */
    private void getDetailTask(final int id) {
        showProgress(true);
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().getDetailsTask(
                id,
                new ITypedCallback<Task>() {
                    @Override
                    public void onSucceed(final Task result) {
                        showProgress(false);
                        DetailsTaskFragment detailsTaskFragment = new DetailsTaskFragment();
                        Bundle args = new Bundle();
                        args.putSerializable("task_extra", result);
                        detailsTaskFragment.setArguments(args);
                        ((StackFragment) getParentFragment()).replaceFragment(detailsTaskFragment, true);
                    }

                    @Override
                    public void onError(final String errorMessage) {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("get my Tasks", errorMessage);
                                Toast.makeText(getActivity(),
                                        "Ошибка соединения", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onIsNeedToResend() {
                        showProgress(false);
                    }

                    @Override
                    public void onIsNeedToLogin() {
                        showProgress(false);
                    }
                });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the delete, task-status and add-user menu groups before the inherited menu setup
        // runs.
        menu.setGroupVisible(R.id.delete_menu_group, false);
        menu.setGroupVisible(R.id.task_status, false);
        menu.setGroupVisible(R.id.add_user_menu_group, false);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
