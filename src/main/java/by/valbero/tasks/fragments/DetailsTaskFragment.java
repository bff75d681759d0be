/*
 * Shows one task passed in the arguments under "task_extra" and offers, through the options menu,
 * the actions its status and viewer allow. onCreateOptionsMenu inflates the menu and calls
 * displayActionButtons, which reads the task, chooses visible items, fills the views and registers
 * a local receiver for owner changes. Reassign opens SubjectPickerFragment through the parent
 * stack, the picker's broadcast changes the owner held here, and save sends an ASSIGN action.
 * Done, close, reject and reopen each send their action through the application's ServiceHelper,
 * and success pops the back stack.
 */
package by.valbero.tasks.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.models.Action;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.util.PreferencesUtil;

import java.util.Date;

public class DetailsTaskFragment extends StackFragment {

    /**
     * Stored in onCreateOptionsMenu; the click handler and the owner-change success path use it
     * and assume the menu has already been built.
     */
    private Menu menu;
    private boolean isDone = false;
    /**
     * Set when a picked subject arrives and never cleared, so reject stays hidden for the rest of
     * this fragment's life.
     */
    private boolean ownerPicked;
    /**
     * True from choosing reassign until the ASSIGN action succeeds; while it is true, a rebuilt
     * menu keeps save visible.
     */
    private boolean isChangeOwner = false;
    private TextView title;
    private TextView owner;
    private TextView created;
    private TextView creator;
    private TextView deadline;
    private TextView details;
    /**
     * Read in onActivityCreated; if it is still null when the menu is built, only the four items
     * below are hidden and no task is shown.
     */
    private Bundle args;
    private ImageView statusView;

    private Task task;
    /**
     * Characters cut from the end of each formatted date. The pattern ends in a space and "yyyy",
     * so with a four-digit year the cut removes exactly the year, and the text ends after the
     * month and a space.
     */
    private static final int HOW_SYMBOL_DELETE_IN_DATE_ROW = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the host call onCreateOptionsMenu, which is where the task is actually loaded and
        // shown.
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_details_task, container, false);
        title = (TextView) v.findViewById(R.id.title_fragment_details_task);
        details = (TextView) v.findViewById(R.id.details_task_description);
        owner = (TextView) v.findViewById(R.id.executor_name_fragment_details_task);
        created = (TextView) v.findViewById(R.id.created_date_fragment_details_task);
        creator = (TextView) v.findViewById(R.id.creator_date_fragment_details_task);
        deadline = (TextView) v.findViewById(R.id.date_execute_fragment_details_task);
        statusView = (ImageView) v.findViewById(R.id.status_fragment_details_task);
        // Lets a long description scroll inside its own TextView.
        details.setMovementMethod(new ScrollingMovementMethod());
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("Details", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).enableMenu(false);
        ((MainActivity) getActivity()).setInvisibleAddTaskButton(true);
        // Kept for displayActionButtons, which reads the task from it each time the menu is built.
        args = getArguments();
    }

    @Override
    public void onAuth() {

    }

    /**
     * Hides save, close, reopen and reject first, then applies the rules in order, so a later rule
     * overrides an earlier one. For a DONE task viewed as another user's, reassign is first shown
     * as not personal and not CLOSED, then the last status rule hides it and shows close and
     * reopen. Done and reassign keep their inflated visibility unless a rule changes them. It also
     * fills the views, so onCreateView must have run.
     */
    private void displayActionButtons() {
        menu.findItem(R.id.menu_save).setVisible(false);
        menu.findItem(R.id.menu_close).setVisible(false);
        menu.findItem(R.id.menu_reopen).setVisible(false);
        menu.findItem(R.id.menu_reject).setVisible(false);
        if (args != null) {
            if (args.getSerializable("task_extra") != null) {
                task = (Task) args.getSerializable("task_extra");
                // True when the task is viewed from another user's list; a missing key reads as
                // false.
                boolean isOtherUser = args.getBoolean("USER_TASK_DETAILS");

                if (task.getStatus().equals(Task.Status.DONE) || isOtherUser) {
                    menu.findItem(R.id.menu_done).setVisible(false);
                }

                // Keeps save visible when the menu is rebuilt while a reassignment is still
                // unsaved.
                if (isChangeOwner ) {
                    menu.findItem(R.id.menu_save).setVisible(true);
                }

                if (!isOtherUser) {
                    menu.findItem(R.id.menu_reassign).setVisible(true);
                }

                if (task.getStatus().equals(Task.Status.CLOSED)) {
                    menu.findItem(R.id.menu_done).setVisible(false);
                    menu.findItem(R.id.menu_reassign).setVisible(false);
                }

                if (task.getStatus().equals(Task.Status.ACTIVE) && isOtherUser) {
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_reassign).setVisible(true);
                }

                // Reject appears only for an active task the viewer owns whose creator name
                // differs from its owner name, and not once a new owner was picked here; names are
                // compared, not ids.
                if (task.getStatus().equals(Task.Status.ACTIVE) && !isOtherUser && !ownerPicked && !task.getCreatedByName().equals(task.getOwnerName())) {
                    menu.findItem(R.id.menu_reject).setVisible(true);
                }

                if (isOtherUser && task.getStatus().equals(Task.Status.DONE)) {
                    menu.findItem(R.id.menu_close).setVisible(true);
                    menu.findItem(R.id.menu_reopen).setVisible(true);
                    menu.findItem(R.id.menu_reassign).setVisible(false);
                }


            ((MainActivity) getActivity()).setTitle("");
            title.setText(task.getTitle());
            details.setText(task.getDescription());
            owner.setText(task.getOwnerName());
            String dateCreatingString = DateFormat.format("kk:mm \n dd MMM yyyy",
                    new Date(task.getCreatedAt())).toString();
            // Drops the year, as traced for HOW_SYMBOL_DELETE_IN_DATE_ROW; the deadline below is
            // cut the same way.
            created.setText(dateCreatingString.substring(0, dateCreatingString.length() - HOW_SYMBOL_DELETE_IN_DATE_ROW));
            creator.setText(task.getCreatedByName());
            String dateString = DateFormat.format("kk:mm \n dd MMM yyyy",
                    new Date(task.getDeadline())).toString();
            deadline.setText(dateString.substring(0, dateString.length() - HOW_SYMBOL_DELETE_IN_DATE_ROW));

                // Runs after the status rules, so personal tasks never offer reassign whatever
                // their status.
                if (task.isPersonal()) {
                    menu.findItem(R.id.menu_reassign).setVisible(false);
                }
                // The icon reflects only the deadline, attention once it has passed and clock
                // otherwise; the status itself is only logged.
                if (task.getStatus() != null) {
                    Log.d("Details", getString(task.getStatus().getStringId()));
                    if (isExpired(task)) {
                        statusView.setImageResource(R.drawable.attention);
                    } else {
                        statusView.setImageResource(R.drawable.clock);
                    }
                }
                // Owner changes arrive as a local broadcast with action "subject_picker"; see
                // subjectPickerReceiver. It is registered once, also while the picker is shown, and
                // released in onDestroy.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(subjectPickerReceiver);
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(subjectPickerReceiver,
                        new IntentFilter("subject_picker"));
                // Last rule: users without the add-users preference never see reassign, overriding
                // every rule above.
                if (!PreferencesUtil.isCanAddUsers(getActivity())) {
                    menu.findItem(R.id.menu_reassign).setVisible(false);
                }
            } else {
                // With no task but a notification argument, only reassign is hidden, and no views
                // are filled or receiver registered.
                if (args.getSerializable("notification") != null) {
                    menu.findItem(R.id.menu_reassign).setVisible(false);
                }
            }
        }

    }

    public boolean isChangeOwner() {
        return isChangeOwner;
    }

    /**
     * Applies a picked User, read from the "subject_selected" extra, to the task in memory and to
     * the owner view only; nothing is sent to the server until save calls sendChangeOwner.
     */
    private BroadcastReceiver subjectPickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            User subject = (User) intent.getSerializableExtra("subject_selected");
            // Ignores a broadcast that arrives before a task is loaded or carries no user.
            if (task != null && subject != null) {
                task.setOwnerName(subject.getName());
                task.setOwnerId(subject.getId());
                owner.setText(task.getOwnerName());
                ownerPicked = true;
            }

        }
    };

    /**
     * Opens the picker through the parent fragment, which must be a StackFragment or the cast
     * fails; the owner comes back by broadcast, not by a return value.
     */
    private void changeOwner() {
        SubjectPickerFragment subjectPickerFragment = new SubjectPickerFragment();
        ((StackFragment) getParentFragment()).replaceFragment(
                subjectPickerFragment, true);
    }

    /**
     * Sends an action of the given type for the current task. Toasts and the back-stack pop are
     * posted with runOnUiThread so view work runs on the UI thread.
     */
    private void action(final Action.Type type) {
        showProgress(true);
        isDone = true;
        Action action = new Action();
        action.setType(type);

                ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().action(action,
                        task, new ITypedCallback<String>() {
                            @Override
                            public void onSucceed(String result) {
                                showProgress(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only the four types offered in the menu get a toast; the
                                        // pop below runs for any type.
                                        switch (type) {
                                            case COMPLITE:
                                                Toast.makeText(getActivity(), "Задача выполнена", Toast.LENGTH_SHORT).show();
                                                break;
                                            case CLOSE:
                                                Toast.makeText(getActivity(), "Задача закрыта", Toast.LENGTH_SHORT).show();
                                                break;
                                            case REOPEN:
                                                Toast.makeText(getActivity(), "Задача переоткрыта", Toast.LENGTH_SHORT).show();
                                                break;
                                            case REJECT:
                                                Toast.makeText(getActivity(), "Задача отменена", Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                        // Closes this details screen only after success; every
                                        // failure path leaves it open.
                                        getFragmentManager().popBackStack();
                                    }

                                });
                            }

                            @Override
                            public void onError(final String errorMessage) {
                                showProgress(false);
                                Log.d("errorMessage", errorMessage);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                         // Every error is shown as a lost connection, whatever
                                         // errorMessage says; the message itself only goes to the
                                         // log.
                                         Toast.makeText(getActivity(), getString(R.string.no_internet_connections),
                                                 Toast.LENGTH_SHORT).show();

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

    /**
     * Sends ASSIGN with the owner id the receiver wrote into the task, so a task must be loaded.
     * Success clears isChangeOwner and hides save; error, resend and login each show the same
     * generic error and leave save visible.
     */
    public void sendChangeOwner() {
        showProgress(true);
        Action action = new Action();
        action.setType(Action.Type.ASSIGN);
        action.setUserId(task.getOwnerId());
        ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().action(action,
                task, new ITypedCallback<String>() {
            @Override
            public void onSucceed(String result) {
                showProgress(false);
                isChangeOwner = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        menu.findItem(R.id.menu_save).setVisible(false);
                        Toast.makeText(getActivity(), getString(R.string.toast_profile_save_succes),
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
                        Toast.makeText(getActivity(), getString(R.string.error),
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
                        Toast.makeText(getActivity(), getString(R.string.error),
                                Toast.LENGTH_SHORT).show();
                    }

                });
            }

            @Override
            public void onIsNeedToLogin() {
                showProgress(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), getString(R.string.error),
                                Toast.LENGTH_SHORT).show();
                    }

                });
            }

        });
    }

    /**
     * Hides the host's groups before adding this fragment's items, and stores the menu before
     * displayActionButtons, which needs the field set.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("Details", "onCreateOptionsMenu");
        menu.setGroupVisible(R.id.delete_menu_group, false);
        menu.setGroupVisible(R.id.task_status, false);
        menu.setGroupVisible(R.id.add_user_menu_group, false);
        inflater.inflate(R.menu.menu_details_task, menu);
        this.menu = menu;
        displayActionButtons();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_save:
                sendChangeOwner();
                break;
            case R.id.menu_done:
                action(Action.Type.COMPLITE);
                break;
            case R.id.menu_close:
                action(Action.Type.CLOSE);
                break;
            case R.id.menu_reject:
                action(Action.Type.REJECT);
                break;
            case R.id.menu_reopen:
                action(Action.Type.REOPEN);
                break;
            // Sets isChangeOwner and shows save at once, so save is offered even before a subject
            // is picked and survives a menu rebuild.
            case R.id.menu_reassign:
                changeOwner();
                isChangeOwner = true;
                menu.findItem(R.id.menu_save).setVisible(true);
                break;

        }
        // Every item, handled or not, is still passed to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).setInvisibleAddTaskButton(false);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(subjectPickerReceiver);
        super.onDestroy();
    }

    /**
     * Deadline and current time are both epoch milliseconds; a deadline equal to now does not
     * count as expired.
     */
    private boolean isExpired(Task t) {
        return t.getDeadline() < new Date().getTime();
    }
}
