/*
 * Builds the screen for creating a task: title, description, deadline date and time, reminder
 * times, a repeat choice, a personal flag and an owner chosen on another screen. One date picker
 * and one time picker serve both the deadline and the reminder. Each click handler records which
 * target it opened for, and onDateSet/onTimeSet route the result into calendarToDeadline or
 * calendarToNotification. The owner comes from the USER_NAME argument or from a local broadcast.
 * That receiver is registered in onActivityCreated and released in onDestroy. The send menu item
 * calls save, which fills the shared Task, rejects a past deadline and passes it to the service
 * helper.
 */
package by.valbero.tasks.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import by.valbero.tasks.R;
import by.valbero.tasks.adapter.NotificationsInNewTaskAdapter;
import by.valbero.tasks.application.ApplicationAdapter;
import by.valbero.tasks.listeners.DateListener;
import by.valbero.tasks.models.Task;
import by.valbero.tasks.models.User;
import by.valbero.tasks.service.ITypedCallback;
import by.valbero.tasks.ui.MainActivity;
import by.valbero.tasks.util.PreferencesUtil;
import by.valbero.tasks.views.ExpandableListView;

import com.gc.materialdesign.views.CheckBox;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements DateListener so the shared pickers report back through onDateSet and onTimeSet.
 */
public class NewTaskFragment extends StackFragment implements DateListener {

    /**
     * Unit factors used only to build one day in milliseconds for the default deadline in
     * setDate(Calendar).
     */
    private static final int SEC_IN_MIN = 60;
    private static final int MIN_IN_HOUR = 60;
    private static final int HOUR_IN_DAY = 24;
    private static final int MIL_IN_SEC = 1000;

    // Status for choosing date and time
    private boolean isDateSet;
    /**
     * Once true, setDate(Calendar) and setTime(Calendar) no longer write defaults; onDateSet and
     * onTimeSet also set them when the deadline is picked.
     */
    private boolean isTimeSet;

    // Data obtained from the picker
    private Calendar calendarToDeadline;
    /**
     * Created lazily by getCalendarToDeadline and getCalendarToNotification and then kept; the
     * reminder calendar is reused for every reminder added.
     */
    private Calendar calendarToNotification;

    // Is picking deadline date and time?
    private boolean isDeadlineDate;
    /**
     * Written by the click handlers right after a picker is shown and read by onDateSet/onTimeSet
     * and setDate()/setTime() to pick the calendar and label; both end up true at the end of
     * onCreateView.
     */
    private boolean isDeadlineTime;

    // Interface elements for user interaction
    private EditText tittle;
    private EditText description;
    private TextView ownerName;
    private TextView ownerNameText;
    private TextView deadlineDate;
    private TextView deadlineTime;
    private TextView separator;
    private TextView notificationDate;
    private TextView notificationTime;
    private ImageView hideNotification;
    private Menu fragmentMenu;
    private TextView addNotification;
    private TextView dividerAfterNotificationLayout;
    private LinearLayout notificationLayout;
    private ImageView repeatClose;
    private TextView dividerAfterRepeatLayout;
    private LinearLayout repeatLayout;


    private Spinner repeatSpinner;

    private String[] arraySpinner;
    private boolean isOwnerAdd;

    private ExpandableListView notificationList;
    private NotificationsInNewTaskAdapter notificationAdapter;

    /**
     * Reminder times in epoch milliseconds, handed by reference to the adapter, so adding one
     * needs only notifyDataSetChanged.
     */
    private ArrayList<Long> dateArrayList;

    /**
     * Both must be true before addNotification accepts a reminder; they go back to false after
     * each add.
     */
    private boolean timeNotificationIsSet;
    private boolean dateNotificationIsSet;

    private User subject;
    /**
     * Collects owner, personal flag, title, description and deadline; created in onActivityCreated
     * when missing and sent as a whole by save.
     */
    private Task task;

    private CheckBox personalTaskCheck;
    /**
     * Both pickers are built with calendarToDeadline, and the single instance of each is shown for
     * deadline and reminder alike.
     */
    private DatePickerFragment datePicker;
    private TimePickerFragment timePicker;
    private LinearLayout newTaskSubjectPick;

    // Receiver from get subject
    private BroadcastReceiver subjectPickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Picked subject becomes the owner of the new task
            subject = (User) intent.getSerializableExtra("subject_selected");
            ownerName.setText(subject.getName());
            isOwnerAdd = true;
            task.setOwnerName(subject.getName());
            task.setOwnerId(subject.getId());
            // Meant only to fill default deadline date and time; each does nothing once its
            // set-flag is true, so values already picked stay.
            setDate(getCalendarToDeadline());
            setTime(getCalendarToDeadline());

        }
    };

    /**
     * Creating a view and initializing the listeners for pick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Required for onCreateOptionsMenu to run, which adds the send, reminder and repeat items.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_new_task, container, false);
        ((MainActivity) getActivity()).enableMenu(false);
        ((MainActivity) getActivity()).setTitle(getResources().getString(R.string.creating_new_task));

        // Linking interface elements with java classes
        final LinearLayout subjectPicker = (LinearLayout) view.findViewById(R.id.new_task_subject_pick);
        tittle = (EditText) view.findViewById(R.id.fragment_new_task_tittle);
        description = (EditText) view.findViewById(R.id.fragment_new_task_description);
        ownerName = (TextView) view.findViewById(R.id.fragment_new_task_executor);
        ownerNameText = (TextView) view.findViewById(R.id.fragment_new_task_executor_text);
        deadlineDate = (TextView) view.findViewById(R.id.fragment_new_task_date_execute);
        deadlineTime = (TextView) view.findViewById(R.id.fragment_new_task_time_execute);
        notificationDate = (TextView) view.findViewById(R.id.fragment_new_task_date_notification);
        notificationTime = (TextView) view.findViewById(R.id.fragment_new_task_time_notification);
        separator = (TextView) view.findViewById(R.id.separator);
        addNotification = (TextView) view.findViewById(R.id.add_notification);
        dividerAfterRepeatLayout = (TextView) view.findViewById(R.id.divider_after_repeat_layout);
        dividerAfterNotificationLayout = (TextView) view.findViewById(R.id.divider_after_notification_layout);
        newTaskSubjectPick = (LinearLayout) view.findViewById(R.id.new_task_subject_pick);
        notificationLayout = (LinearLayout) view.findViewById(R.id.notification_layout);
        repeatLayout = (LinearLayout) view.findViewById(R.id.repeat_layout);
        hideNotification = (ImageView) view.findViewById(R.id.notification_hide);
        repeatClose = (ImageView) view.findViewById(R.id.repeat_close);
        notificationList = (ExpandableListView) view.findViewById(R.id.notification_in_new_task_listView);
        notificationList.setExpanded(true);
        repeatSpinner = (Spinner) view.findViewById(R.id.spinner_repeat_date);
        dateArrayList = new ArrayList<>();
        notificationAdapter = new NotificationsInNewTaskAdapter(dateArrayList, getActivity(), getFragmentManager(), this);
        notificationList.setAdapter(notificationAdapter);
        personalTaskCheck = (CheckBox) view.findViewById(R.id.check_personal_task);
        // Creates both calendars at the current moment now, because the pickers below are built
        // with calendarToDeadline and would otherwise get null.
        getCalendarToDeadline();
        getCalendarToNotification();

        timePicker = new TimePickerFragment(this, calendarToDeadline);

        // Initialization for time picking window
        deadlineTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker.show(getFragmentManager(), "timePicker");
                // The flag is written after show(), but the picked value only arrives later in
                // onTimeSet on the UI thread, so it is in place by then.
                isDeadlineTime = true;
            }
        });
        //Initialization for time picking window notification
        notificationTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePicker.show(getFragmentManager(), "timePicker");
                isDeadlineTime = false;
            }
        });

        datePicker = new DatePickerFragment(this, calendarToDeadline);

        // Initialization for date picking window notification
        notificationDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker.show(getFragmentManager(), "datePicker");
                isDeadlineDate = false;
            }
        });
        // Initialization for date picking window
        deadlineDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePicker.show(getFragmentManager(), "datePicker");
                isDeadlineDate = true;
            }
        });

        //Adding data from date and time notification into list
        addNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-short-circuit & on two booleans gives the same result as &&. Example: date
                // picked but time not yet, so nothing is added.
                if (timeNotificationIsSet & dateNotificationIsSet) {
                    // Stores the calendar's current value as a long, so later picks that change
                    // the same calendar don't alter entries already in the list.
                    dateArrayList.add(getCalendarToNotification().getTimeInMillis());
                    notificationAdapter.notifyDataSetChanged();
                    notificationTime.setText(getResources().getString(R.string.time));
                    notificationDate.setText(getResources().getString(R.string.date));
                    // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                    hideNotification.setVisibility(View.INVISIBLE);
                    timeNotificationIsSet = false;
                    dateNotificationIsSet = false;
                }
            }
        });

        // Initialization for subject picking window
        subjectPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown through the parent StackFragment; the chosen User comes back as the
                // subject_picker broadcast handled by subjectPickerReceiver.
                SubjectPickerFragment subjectPickerFragment = new SubjectPickerFragment();
                ((StackFragment) getParentFragment()).replaceFragment(subjectPickerFragment, true);
            }
        });
        //Initialization personal Task
        if (!PreferencesUtil.isCanAddUsers(getActivity())) {
            // Users who may not add users never see the owner row or its separator.
            newTaskSubjectPick.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
        personalTaskCheck.setOncheckListener(new CheckBox.OnCheckListener() {
            @Override
            public void onCheck(boolean checked) {
                task.setPersonal(checked);
                if (checked) {
                    newTaskSubjectPick.setVisibility(View.GONE);
                    separator.setVisibility(View.GONE);
                    isOwnerAdd = false;
                } else {
                    // Unchecking shows the owner row again only when the preference still allows
                    // adding users, the same check made when the view was built.
                    if (PreferencesUtil.isCanAddUsers(getActivity())) {
                        newTaskSubjectPick.setVisibility(View.VISIBLE);
                        separator.setVisibility(View.VISIBLE);
                        isOwnerAdd = true;
                    }
                }
            }
        });

        hideNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the menu_notifications_add branch of onOptionsItemSelected and relies
                // on fragmentMenu stored by onCreateOptionsMenu.
                notificationLayout.setVisibility(View.GONE);
                dividerAfterNotificationLayout.setVisibility(View.GONE);
                fragmentMenu.findItem(R.id.menu_notifications_add).setVisible(true);
            }
        });
        repeatClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatLayout.setVisibility(View.GONE);
                dividerAfterRepeatLayout.setVisibility(View.GONE);
                fragmentMenu.findItem(R.id.menu_repeating_add).setVisible(true);
            }
        });
        // Route the setDate()/setTime() calls made in onActivityCreated, when a task already
        // exists, to the deadline labels.
        isDeadlineDate = true;
        isDeadlineTime = true;

        return view;
    }

    /**
     * Send createTasks Task method
     */
    public void save() {
        // Checks the labels, not the calendar; the deadline labels are filled with defaults in
        // onActivityCreated, so usually only an empty title fails here.
        if (!tittle.getText().toString().isEmpty() && !deadlineDate.getText().toString().isEmpty() && !deadlineTime.getText().toString().isEmpty()) {
            getInformationFromField();
            // A deadline earlier than now is rejected and one equal to now passes. Example: the
            // default deadline is now plus one day, so it passes unless an earlier moment was
            // picked.
            if (!(task.getDeadline() >= (new Date()).getTime())) {
                Toast.makeText(getActivity(), "Неверно задано время задачи", Toast.LENGTH_SHORT).show();
            } else {
                // Shown before the call and hidden again in each of the four callbacks.
                showProgress(true);
                // The callbacks may run off the UI thread, so Toasts and navigation go through
                // runOnUiThread, which drops them once the screen was left.
                ApplicationAdapter.getInstance().getApplicationContext().getServiceHelper().createTasks(task, new ITypedCallback<Task>() {
                    @Override
                    public void onSucceed(Task result) {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Задача добавлена успешно", Toast.LENGTH_LONG).show();
                                // Leaves this screen once the task was created.
                                getFragmentManager().popBackStack();
                            }
                        });

                    }

                    @Override
                    public void onError(final String errorMessage) {
                        showProgress(false);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("get my Tasks", errorMessage);
                                // An empty message is treated as a lost connection and shown as
                                // the no-connection string.
                                if (errorMessage.isEmpty()) {
                                    Toast.makeText(getActivity(), getString(R.string.no_internet_connections), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onIsNeedToResend() {
                        // This outcome and onIsNeedToLogin only stop the progress indicator; the
                        // form stays open with its values.
                        showProgress(false);
                    }

                    @Override
                    public void onIsNeedToLogin() {
                        showProgress(false);
                    }
                });
            }
        } else {
            Toast.makeText(getActivity(), "Не заполнены все обязательные поля", Toast.LENGTH_SHORT).show();
        }
        // Runs whichever branch was taken above, marking each empty required field with an error.
        if (TextUtils.isEmpty(tittle.getText())) {
            tittle.setError(getString(R.string.error_empty_fileds));
        }
        if (TextUtils.isEmpty(deadlineTime.getText())) {
            deadlineTime.setError(getString(R.string.error_empty_fileds));
        }
        if (TextUtils.isEmpty(deadlineDate.getText())) {
            deadlineDate.setError(getString(R.string.error_empty_fileds));
        }
    }

    /**
     * Getting data from a subject picker window and filling the interface of each time calling the Fragment this method
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments preset the owner and create a fresh Task carrying that owner's name and id.
        Bundle args = getArguments();
        if (args != null) {
            subject = (User) args.getSerializable("USER_NAME");
            ownerName.setText(subject.getName());
            isOwnerAdd = true;
            task = new Task();
            task.setOwnerName(subject.getName());
            task.setOwnerId(subject.getId());
        }
        // The views are new each time this follows onCreateView, so the spinner gets its adapter
        // again.
        setDataToSpinner();
        // Fill the default deadline, tomorrow at the current time of day, only on the first pass;
        // isDateSet and isTimeSet block later passes.
        setDate(getCalendarToDeadline());
        setTime(getCalendarToDeadline());
        ((MainActivity) getActivity()).setInvisibleAddTaskButton(true);
        // Registered once, also while the picker is shown, and released in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(subjectPickerReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(subjectPickerReceiver, new IntentFilter("subject_picker"));
        // When a task already exists, its fields are copied into the new views, and
        // setDate()/setTime() redraw the deadline because onCreateView left both deadline flags
        // true.
        if (task == null) {
            task = new Task();
        } else {
            tittle.setText(task.getTitle());
            description.setText(task.getDescription());
            ownerName.setText(task.getOwnerName());
            personalTaskCheck.setChecked(task.isPersonal());
            if (calendarToDeadline != null) {
                setDate();
                setTime();
            }
        }

    }

    /**
     * Send arrayString data to Spinner
     */
    private void setDataToSpinner() {
        // A local array from R.array.repeat_time fills the spinner, using spinner_layout for the
        // closed view and the platform dropdown item for the list.
        String[] arraySpinner = getResources().getStringArray(R.array.repeat_time);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_layout, arraySpinner);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatSpinner.setAdapter(dataAdapter);
    }

    @Override
    public void onAuth() {

    }


    /**
     * Remove softInput(key board) from view
     */
    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for this fragment's window so it is not left open on the next screen.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Copies title, description and deadline time in millis into the task
     */
    private void getInformationFromField() {
        task.setTitle(tittle.getText().toString());
        task.setDescription(description.getText().toString());
        // The deadline comes from the calendar, not from the labels, as epoch milliseconds.
        task.setDeadline(calendarToDeadline.getTimeInMillis());
    }

    /**
     * Set time by calendar to deadline or notification
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute change; the date stays as before. Example: deadline tomorrow 10:00,
        // picking 18:30 gives tomorrow 18:30.
        if (isDeadlineTime) {
            calendarToDeadline.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendarToDeadline.set(Calendar.MINUTE, minute);
            // Set before setTime() so its deadline branch draws the label.
            isTimeSet = true;
        } else {
            timeNotificationIsSet = true;
            calendarToNotification.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendarToNotification.set(Calendar.MINUTE, minute);
        }
        setTime();
    }

    /**
     * Set date by calendar to deadline or notification
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (isDeadlineDate) {
            // Keeps the hour and minute already held; the month is zero-based as the DatePicker
            // passes it.
            calendarToDeadline.set(year, month, day);
            isDateSet = true;
        } else {
            dateNotificationIsSet = true;
            calendarToNotification.set(year, month, day);
        }
        setDate();
    }

    /**
     * Create or get calendar deadline
     *
     * @return calendar deadline
     */
    private Calendar getCalendarToDeadline() {
        // Creates a calendar at the current moment on the first call; later calls return the same
        // instance the pickers also hold.
        if (calendarToDeadline == null) {
            calendarToDeadline = Calendar.getInstance();
        }
        return calendarToDeadline;
    }

    /**
     * Create or get calendar notification
     *
     * @return calendar notification
     */
    private Calendar getCalendarToNotification() {
        if (calendarToNotification == null) {
            calendarToNotification = Calendar.getInstance();
        }
        return calendarToNotification;
    }

    /**
     * Set date by in the corresponding deadline or notification field ('dd MMM yyyy')
     */
    private void setDate() {
        // The deadline branch also needs isDateSet; with isDeadlineDate false the reminder label
        // is drawn regardless of dateNotificationIsSet.
        if (isDateSet & isDeadlineDate) {
            Date date = new Date(calendarToDeadline.getTimeInMillis());
            // Pattern gives a two-digit day, the abbreviated month name and a four-digit year.
            String dateString = android.text.format.DateFormat.format("dd MMM yyyy", date).toString();
            deadlineDate.setText(dateString);
            deadlineDate.setError(null);
        } else if (!isDeadlineDate) {
            Date date = new Date(calendarToNotification.getTimeInMillis());
            String dateString = android.text.format.DateFormat.format("dd MMM yyyy", date).toString();
            notificationDate.setText(dateString);
            notificationDate.setError(null);
        }
    }

    /**
     * Check the status of isDateSet and when necessary set the default date of tomorrow
     *
     * @param c this is calendar for default date
     */
    private void setDate(Calendar c) {
        // Runs once: the first call sets isDateSet, so the later calls from onActivityCreated and
        // the receiver do nothing.
        if (!isDateSet) {
            isDateSet = true;
            // 86,400,000 milliseconds, which fits in an int.
            final int MILLIS_IN_DAY = MIL_IN_SEC * SEC_IN_MIN * MIN_IN_HOUR * HOUR_IN_DAY;
            // Example: c at 10:15 today plus 86,400,000 ms gives 10:15 tomorrow; across a
            // daylight-saving change that day the clock time shifts by an hour.
            final Date date = new Date(c.getTimeInMillis() + MILLIS_IN_DAY);
            // Moves the shared deadline calendar, which the pickers and getInformationFromField
            // use, to that moment.
            calendarToDeadline.setTime(date);
            String dateString = android.text.format.DateFormat.format("dd MMM yyyy", date).toString();
            deadlineDate.setText(dateString);
            deadlineDate.setError(null);
        }
    }

    /**
     * Set time by in the corresponding deadline or notification field depending on the displayed timeFormat
     */
    private void setTime() {
        // Same routing as setDate(): the deadline label needs isTimeSet, the reminder label only
        // needs isDeadlineTime false.
        if (isTimeSet & isDeadlineTime) {
            Date date = new Date(calendarToDeadline.getTimeInMillis());
            // Follows the device's 12/24-hour setting, read from the application context.
            boolean timeFormat24State = android.text.format.DateFormat.is24HourFormat(ApplicationAdapter.getInstance().getApplicationContext());
            String timeString;
            if (timeFormat24State) {
                timeString = android.text.format.DateFormat.format("k : mm", date).toString();
            } else {
                // Fixed AM/PM markers replace the locale's own; example: 14:05 shows as 2 : 05 PM.
                String[] ampmSymbols = {"AM", "PM"};
                DateFormatSymbols formatSymbols = new DateFormatSymbols();
                formatSymbols.setAmPmStrings(ampmSymbols);
                timeString = new SimpleDateFormat("h : mm a", formatSymbols).format(date);

            }
            deadlineTime.setText(timeString);
            deadlineTime.setError(null);
        } else if (!isDeadlineTime) {
            Date date = new Date(calendarToNotification.getTimeInMillis());
            boolean timeFormat24State = android.text.format.DateFormat.is24HourFormat(ApplicationAdapter.getInstance().getApplicationContext());
            String timeString;
            if (timeFormat24State) {
                timeString = android.text.format.DateFormat.format("k : mm", date).toString();
            } else {
                String[] ampmSymbols = {"AM", "PM"};
                DateFormatSymbols formatSymbols = new DateFormatSymbols();
                formatSymbols.setAmPmStrings(ampmSymbols);
                timeString = new SimpleDateFormat("h : mm a", formatSymbols).format(date);

            }
            notificationTime.setText(timeString);
            notificationTime.setError(null);
        }
    }

    /**
     * Check the status of timeIsSet and when necessary set the time depending on the displayed timeFormat
     */
    private void setTime(Calendar c) {
        // Runs once and shows the time of c, which setDate(Calendar) has just moved a day ahead
        // with the time of day unchanged.
        if (!isTimeSet) {
            isTimeSet = true;
            Date date = new Date(c.getTimeInMillis());
            boolean timeFormat24State = android.text.format.DateFormat.is24HourFormat(ApplicationAdapter.getInstance().getApplicationContext());
            String timeString;
            if (timeFormat24State) {
                timeString = android.text.format.DateFormat.format("k : mm", date).toString();
            } else {
                String[] ampmSymbols = {"AM", "PM"};
                DateFormatSymbols formatSymbols = new DateFormatSymbols();
                formatSymbols.setAmPmStrings(ampmSymbols);
                timeString = new SimpleDateFormat("h : mm a", formatSymbols).format(date);
            }
            deadlineTime.setText(timeString);
            deadlineTime.setError(null);
        }
    }

    /**
     * Menu setting
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_new_task, menu);
        // Kept so the reminder and repeat close icons can show their menu items again.
        fragmentMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the menu groups not used on this screen.
        menu.setGroupVisible(R.id.delete_menu_group, false);
        menu.setGroupVisible(R.id.task_status, false);
        menu.setGroupVisible(R.id.add_user_menu_group, false);
    }

    /**
     * Sends the task or shows the notification or repeat section for the selected menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_send) {
            save();
        } else if (item.getItemId() == R.id.menu_notifications_add) {
            // Shows the reminder section and hides its menu item; a click on hideNotification
            // reverses both.
            notificationLayout.setVisibility(View.VISIBLE);
            dividerAfterNotificationLayout.setVisibility(View.VISIBLE);
            fragmentMenu.findItem(R.id.menu_notifications_add).setVisible(false);
        } else if (item.getItemId() == R.id.menu_repeating_add) {
            repeatLayout.setVisibility(View.VISIBLE);
            dividerAfterRepeatLayout.setVisibility(View.VISIBLE);
            fragmentMenu.findItem(R.id.menu_repeating_add).setVisible(false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the add task button again
     */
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
     * getter for hideNotification
     */
    public ImageView getHideNotification() {
        return hideNotification;
    }
}
