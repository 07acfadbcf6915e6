/*
 * Receives the date and time picked on the meal plan screen and stores the Calendar and its
 * formatted date and time texts on MealPlanFragment, where MealPlanSaveListener reads them. It
 * then picks the plan icon. Keywords in the title text are checked first, in the same groups and
 * order as PlannerTextWatcher, which keeps that text lowercased. Only when no keyword matches does
 * the hour of the chosen time decide the icon.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import com.garrivia.japaneserecipes.R;
import com.simplicityapks.reminderdatepicker.lib.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class PlannerDateListener implements OnDateSelectedListener {
    final MealPlanFragment fragment;
    final SimpleDateFormat dateFormat;
    final SimpleDateFormat timeFormat;

    PlannerDateListener(MealPlanFragment fragment, SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {
        this.fragment = fragment;
        this.dateFormat = dateFormat;
        this.timeFormat = timeFormat;
    }

    @Override
    public void onDateSelected(Calendar calendar) {
        fragment.plannerDate = calendar;
        // Both texts are formatted from the same Calendar instant, so the saved date and time
        // always describe the same moment.
        fragment.plannerDateText = dateFormat.format(calendar
                .getTime());
        fragment.plannerTimeText = timeFormat.format(calendar
                .getTime());

        int hour = fragment.plannerDate.get(Calendar.HOUR_OF_DAY);

        // Groups are tested in order and the first match wins, so "birthday dinner" gets the
        // birthday icon. Matching is by substring, so "update" contains "date" and gets the dinner
        // icon.
        if (fragment.titleText.contains("birthday") || fragment.titleText.contains("anniversary")
                || fragment.titleText.contains("wedding") ||
                fragment.titleText.contains("get together")) {
            fragment.planIcon.setImageResource(R.drawable.planner_bday_shadow);
        } else if (fragment.titleText.contains("party") || fragment.titleText.contains("bbq") ||
                fragment.titleText.contains("barbecue") || fragment.titleText.contains("barbeque")
                || fragment.titleText.contains("fun")) {
            fragment.planIcon.setImageResource(R.drawable.planner_bbq_party);
        } else if (fragment.titleText.contains("morning") || fragment.titleText.contains("wake up") ||
                fragment.titleText.contains("early") || fragment.titleText.contains("breakfast") ||
                fragment.titleText.contains("starter")) {
            fragment.planIcon.setImageResource(R.drawable.planner_morning);
        } else if (fragment.titleText.contains("dinner") || fragment.titleText.contains("supper") ||
                fragment.titleText.contains("date")) {
            fragment.planIcon.setImageResource(R.drawable.planner_dinner);
        } else if (fragment.titleText.contains("lunch") || fragment.titleText.contains("meal") ||
                fragment.titleText.contains("family")) {
            fragment.planIcon.setImageResource(R.drawable.planner_lunch);
        } else {
            // Fallback by 24-hour clock: hours 0 to 10 give morning, 11 to 15 lunch, and 16 to 23
            // dinner; for example, 10:59 has hour 10 and gets morning, while 16:00 gets dinner.
            if (hour < 11)
                fragment.planIcon.setImageResource(R.drawable.planner_morning);
            else if (hour < 16)
                fragment.planIcon.setImageResource(R.drawable.planner_lunch);
            else if (hour >= 16)
                fragment.planIcon.setImageResource(R.drawable.planner_dinner);


        }
    }
}
