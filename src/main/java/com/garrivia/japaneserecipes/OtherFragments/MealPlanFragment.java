package com.garrivia.japaneserecipes.OtherFragments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.simplicityapks.reminderdatepicker.lib.ReminderDatePicker;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.NotificationPublisher;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.MealPlannerDao;
import com.garrivia.japaneserecipes.models.Recipe;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Adds the recipe of the "recipe" argument to the meal planner under a title, a date and a time,
 * and sets a reminder for the plan. The listeners in this package read and write the fields below.
 */
public class MealPlanFragment extends Fragment {

	MealPlannerDao planner;
	Recipe recipe;
	AppState appState;
	/**
	 * The lower-cased title, kept by PlannerTextWatcher for the icon keywords.
	 */
	String titleText = "";
	String plannerDateText, plannerTimeText;
	Calendar plannerDate;
	ImageView planIcon;
	EditText titleInput;

	public MealPlanFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mealplan,
				container, false);

		try {
			// Hosted outside MainActivity, the fragment gets its own AppState below.
			if (getActivity() instanceof MainActivity)
				appState = ((MainActivity) getActivity()).appState;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (appState == null)
			appState = new AppState(getActivity(), null);

		planner = new MealPlannerDao(getActivity());
		// The fragment must be created with arguments holding a Serializable "recipe", or this
		// line throws.
		recipe = (Recipe) getArguments().getSerializable("recipe");

		planIcon = (ImageView) rootView.findViewById(R.id.planner_icon);
		TextView preview = (TextView) rootView.findViewById(R.id.planner_preview);
		titleInput = (EditText) rootView.findViewById(R.id.planner_title);
		titleInput.addTextChangedListener(new PlannerTextWatcher(this, preview, titleInput));

		ReminderDatePicker datePicker = (ReminderDatePicker) rootView.findViewById(R.id.planner_date);
		PlannerDateListener dateListener = new PlannerDateListener(this,
				new SimpleDateFormat("EEE, d MMM yyyy"), new SimpleDateFormat("HH:mm"));
		datePicker.setOnDateSelectedListener(dateListener);
		// The picker's first date counts as chosen until the user picks another.
		dateListener.onDateSelected(datePicker.getSelectedDate());

		rootView.findViewById(R.id.planner_save).setOnClickListener(
				new MealPlanSaveListener(this, titleInput));
		// Taps on the screen's background stay here instead of reaching the recipe below it.
		rootView.setOnClickListener(new NoOpClickListener(this));
		return rootView;
	}

	@Override
	public void onResume() {
		try {
			((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
			// Title and toolbar are set on every resume, since the previous screen may have
			// changed them.
			getActivity().setTitle(getString(R.string.add_to_planner));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	public Notification buildReminderNotice(String title, String text) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
		builder.setContentTitle(title)
				.setContentText(text)
				.setSmallIcon(R.drawable.ic_stat_notification_bar_icon_coobook)
				.setAutoCancel(true);
		return builder.build();
	}

	/**
	 * Has NotificationPublisher post the notice an hour before the planned time, or after the
	 * delay, in milliseconds, once that hour has begun; each plan title, as typed, gets its own
	 * notification id.
	 */
	public void showNotice(Notification notice, int delay) {
		Intent intent = new Intent(getActivity(), NotificationPublisher.class);
		// The same title gives the same request code, so with FLAG_UPDATE_CURRENT a new plan
		// replaces the pending reminder of an earlier plan with that title. Titles that differ
		// only in case get separate ids.
		int id = titleInput.getText().toString().hashCode();
		intent.putExtra("notification-id", id);
		intent.putExtra("notification", notice);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// For a plan at 18:00 the reminder is due at 17:00. Saved at 17:20 with a delay of 5000,
		// it is due at 17:20:05 instead. set() is inexact on newer Android, so delivery can be
		// later.
		alarmManager.set(AlarmManager.RTC_WAKEUP, Math.max(plannerDate.getTimeInMillis() - 60 * 60 * 1000L,
				System.currentTimeMillis() + delay), pendingIntent);
	}
}
