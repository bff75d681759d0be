/*
 * Callback contract for receiving a picked calendar date and, separately, a picked time of day.
 */
package by.valbero.tasks.listeners;

import android.widget.DatePicker;
import android.widget.TimePicker;

public interface DateListener {
	void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);

	void onTimeSet(TimePicker view, int hourOfDay, int minute);
}
