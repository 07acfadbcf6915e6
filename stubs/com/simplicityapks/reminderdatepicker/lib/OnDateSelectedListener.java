// Stand-in for the ReminderDatePicker library's OnDateSelectedListener: told each time the user
// picks a date or a time.
package com.simplicityapks.reminderdatepicker.lib;

import java.util.Calendar;

public interface OnDateSelectedListener {

    void onDateSelected(Calendar date);
}
