/*
 * Builds a DatePickerDialog from the calendar's fields and forwards the picked date to the
 * listener. The two-argument constructor has to be used: onCreateDialog reads calendar, and
 * onDateSet calls listener.
 */
package by.valbero.tasks.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import by.valbero.tasks.listeners.DateListener;

import java.util.Calendar;

/**
 * Date picking dialog. Opens at the date the given calendar holds when shown and hands the picked
 * date to the DateListener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DateListener listener;
    private Calendar calendar;

    public DatePickerFragment() {
    }

    public DatePickerFragment(DateListener listener, Calendar calendar) {
        this.listener = listener;
        this.calendar = calendar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, as DatePickerDialog does, so March passes through as 2.
        // The month reaches the listener still zero-based.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        listener.onDateSet(view, year, month, day);
    }
}
