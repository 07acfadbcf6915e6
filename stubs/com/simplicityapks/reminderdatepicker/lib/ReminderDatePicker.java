// Stand-in for the ReminderDatePicker library's ReminderDatePicker: a date button and a time
// button that open the system pickers; it starts at the next full hour.
package com.simplicityapks.reminderdatepicker.lib;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Calendar;

public class ReminderDatePicker extends LinearLayout {

    private final Calendar selected = Calendar.getInstance();
    private final Button dateButton;
    private final Button timeButton;
    private OnDateSelectedListener listener;

    public ReminderDatePicker(Context context) {
        this(context, null);
    }

    public ReminderDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        selected.add(Calendar.HOUR_OF_DAY, 1);
        selected.set(Calendar.MINUTE, 0);
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        dateButton = new Button(context);
        timeButton = new Button(context);
        dateButton.setOnClickListener(v -> new DatePickerDialog(context, (view, year, month, day) -> {
            selected.set(year, month, day);
            dateSelected();
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH)).show());
        timeButton.setOnClickListener(v -> new TimePickerDialog(context, (view, hour, minute) -> {
            selected.set(Calendar.HOUR_OF_DAY, hour);
            selected.set(Calendar.MINUTE, minute);
            dateSelected();
        }, selected.get(Calendar.HOUR_OF_DAY), selected.get(Calendar.MINUTE), DateFormat.is24HourFormat(context)).show());
        addView(dateButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(timeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        showSelection();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public Calendar getSelectedDate() {
        return (Calendar) selected.clone();
    }

    private void dateSelected() {
        showSelection();
        if (listener != null) {
            listener.onDateSelected(getSelectedDate());
        }
    }

    private void showSelection() {
        dateButton.setText(DateFormat.getMediumDateFormat(getContext()).format(selected.getTime()));
        timeButton.setText(DateFormat.getTimeFormat(getContext()).format(selected.getTime()));
    }
}
