/*
 * Shows saved meal plans in a grid, or an empty hint when there are none. onCreateView loads all
 * plans from MealPlannerDao once, copies each plan's fields into parallel arrays by index, and
 * hands them to MealPlannerAdapter. showEmptyHint fills the shared hint layout; for English only,
 * it also adds a tutorial chip that opens a web view. onResume adjusts MainActivity's toolbar,
 * search box, drawer selection and title.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.helpers.MealPlanItem;
import com.garrivia.japaneserecipes.helpers.MealPlannerDao;
import com.garrivia.japaneserecipes.recipedetail.MealPlannerAdapter;

import java.util.List;

public class MealPlannerFragment extends Fragment {

	GridView gridView;
	ProgressWheel progressWheel;
	String[] titles;
	String[] recipeCodes;
	String[] imageUrls;
	AppState appState;
	String query = "";
	int selectedIndex = 0;
	/**
	 * Stays null if the layout lacks the view. The exception that follows is caught, and a later
	 * showEmptyHint then fails inside its own catch.
	 */
	RelativeLayout emptyHintLayout = null;
	String[] recipeNames, times, dates;
    static boolean loaded = false;

	public MealPlannerFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mealplanner,
				container, false);
		try {
			// Any exception falls back to a new AppState, so the adapter always receives an
			// instance.
			if (getActivity() instanceof MainActivity) {
				appState = ((MainActivity) getActivity()).appState;
			} else {
				appState = new AppState(getActivity(), null);
			}
		} catch (Exception ex) {
			appState = new AppState(getActivity(), null);
		}

		progressWheel = (ProgressWheel) rootView
				.findViewById(R.id.progress_wheel);
		try {
			emptyHintLayout = (RelativeLayout) rootView
					.findViewById(R.id.emptyHint);
			// Hidden up front, so it appears only when showEmptyHint runs for an empty list.
			emptyHintLayout.setVisibility(View.GONE);

		} catch (Exception ex) {
			ex.printStackTrace();

		}
		gridView = (GridView) rootView.findViewById(R.id.mainListView);

		// The DAO is opened and closed within this method; getPlans runs while it is open.
		MealPlannerDao dao = new MealPlannerDao(getActivity());
		dao.open();
		List<MealPlanItem> data = dao.getPlans();
		// One entry for each saved plan, however many there are.
		imageUrls = new String[data.size()];

		recipeCodes = new String[data.size()];
		recipeNames = new String[data.size()];
		times = new String[data.size()];
		dates = new String[data.size()];
		titles = new String[data.size()];

		// The arrays stay in step because one loop fills them from the same list. For example,
		// titles[2] and dates[2] both come from the third plan.
		for (int loop = 0; loop < data.size(); loop++) {
			titles[loop] = data.get(loop).getPlannerTitle();
			recipeNames[loop] = data.get(loop).getRecipeName();
			recipeCodes[loop] = data.get(loop).getRecipeCode();
			imageUrls[loop] = data.get(loop).getImgUrl();
			dates[loop] = data.get(loop).getDate();
			times[loop] = data.get(loop).getTime();
		}
		// Closed only after every field has been copied, since the arrays hold plain strings and
		// need the DAO no longer.
		dao.close();

		try {
			// The event label carries the count, for example "number of plans= 0" for an empty
			// planner.
			AppState.trackEvent("MealPlanner", "View mealplans",
					"number of plans= " + data.size(), true);
			FlurryAgent.logEvent("meal planner from slider");

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// With zero plans no adapter is set, so the grid stays empty behind the hint.
		if (data.size() == 0) {
			showEmptyHint("mealplan");
		} else {

			// recipeCodes is passed twice; the adapter receives data.size() as the item count.
			MealPlannerAdapter adapter = new MealPlannerAdapter(getActivity(),
					1, recipeCodes, titles, imageUrls, recipeCodes, appState, data.size(),
					getActivity(), recipeNames,times,dates, (MainActivity) getActivity());
			gridView.setAdapter(adapter);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		// The casts need a MainActivity host. Under any other host the exception is printed and
		// the title is left unset.
		try {
			((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).searchBox.setVisibility(View.GONE);
			((MainActivity) getActivity()).navigationView.getMenu()
					.findItem(R.id.nav_mealplan).setChecked(true);
			getActivity().setTitle(getString(R.string.mealplanner_title));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Only "mealplan" acts. Other keys reach default and do nothing, while a null key throws
	 * inside the try and is caught.
	 */
	public void showEmptyHint(String from){
		try {
			switch (from) {
				case "mealplan": {
					((ImageView) emptyHintLayout
							.findViewById(R.id.favs_empty_img))
							.setImageResource(R.drawable.meal_plan_default);
					((TextView) emptyHintLayout.findViewById(R.id.favs_empty_txt))
							.setText(R.string.mealplan_empty);
					((TextView) emptyHintLayout
							.findViewById(R.id.favs_empty_txt_message))
							.setText(R.string.mealplan_help);
					// The tutorial chip is offered only for English. For other languages the chip
					// keeps whatever visibility the layout gives it.
					if (AppState.language.equals("en")) {
						emptyHintLayout.findViewById(R.id.topchipLinearLayoutTutorial).setVisibility(View.VISIBLE);
						((TextView) emptyHintLayout.findViewById(R.id.topchiptextTutorial))
								.setText(R.string.view_tutorial);
						emptyHintLayout.findViewById(R.id.topchipLinearLayoutTutorial).setOnClickListener(
								new MealPlanTutorialClickListener(this));
					}
					emptyHintLayout.setVisibility(View.VISIBLE);
					// Tracked after the hint becomes visible, so a failure here cannot hide it.
					AppState.trackEvent("Tutorials","Mealplan empty hint shown",AppState.language,false);
				}
				break;
				default:
					break;
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

}
