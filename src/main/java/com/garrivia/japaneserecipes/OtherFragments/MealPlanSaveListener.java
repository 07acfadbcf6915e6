/*
 * Handles the save button on the meal plan screen. It refuses an empty title or one that already
 * names a saved plan. Otherwise it stores the plan with the recipe name, code and image and the
 * date and time texts that PlannerDateListener writes onto the fragment. After saving, it shows a
 * reminder notice, reports the plan to a server and to analytics, and leaves the screen. Each step
 * after the save has its own try block, so a failure in one still lets the later ones run.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.app.Notification;
import android.support.design.widget.Snackbar;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class MealPlanSaveListener implements View.OnClickListener {
    final MealPlanFragment fragment;
    final EditText titleInput;

    MealPlanSaveListener(MealPlanFragment fragment, EditText titleInput) {
        this.fragment = fragment;
        this.titleInput = titleInput;
    }

    @Override
    public void onClick(View v) {
        // Apostrophes and commas are stripped for the empty check; the duplicate check asks with
        // the title as typed, which hasPlan strips of apostrophes as the save does.
        String titleText = titleInput.getText().toString()
                .replace("'", "");
        titleText = titleText.replace(",", "");
        // Worked case: a title of ",'" becomes "" after both replacements and is refused with the
        // planner_name_empty message, so nothing is stored.
        if (!titleText.equals("")) {
            fragment.planner.open();
            boolean duplicate = fragment.planner.hasPlan(titleInput.getText().toString());
            // A title already present in the planner gets the planner_exists message and nothing
            // is stored.
            if (!duplicate) {
                fragment.planner.addPlannerEntry(titleInput.getText().toString(),
                        fragment.recipe.getRecipeName(),
                        fragment.recipe.getRecipeCode(), fragment.plannerDateText,
                        fragment.plannerTimeText, fragment.recipe.getImageUrl());
                // open and close bracket the check and the save together.
                fragment.planner.close();

                try {
                    // The reminder notice is built and shown by MealPlanFragment; an exception
                    // here is printed and does not stop the server report.
                    Notification notice = fragment.buildReminderNotice("Planned meal is up in 1 Hour", titleInput.getText().toString());
                    fragment.showNotice(notice, 5000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //send results to server
                AppState.mealPlanAdded = true;
                // Tags for the Flurry event logged further down.
                Map<String, String> tags = new HashMap<>();
                tags.put("planner title", titleInput.getText().toString());

                try {
                    // The server base address is kept Base64-encoded and decoded at runtime; the
                    // meal planner parameters, recipe code and AppState's shared query string are
                    // appended to it.
                    byte[] data = Base64.decode("aHR0cHM6Ly9jb29rYm9va3JlY2lwZXMuaW4vc2VjdXJlLnBocD9zcmNsb2M9dXNhZ2VfZGF0YV91cmw=",
                            Base64.DEFAULT);
                    // The planner date goes in the eventdate field and the time in eventtime; the
                    // title, date and time texts are URL-encoded.
                    String url = new String(data) + "&mealplanner&event=" + URLEncoder.encode(titleInput.getText().toString()) + "&eventdate=" +
                            URLEncoder.encode(fragment.plannerDateText) + "&eventtime=" + URLEncoder.encode(fragment.plannerTimeText) +
                            "&code=" + fragment.recipe.getRecipeCode() + "&ingredients=1" + fragment.appState.buildQueryStringAmp();

                    // Any exception while building or sending the request is printed; the plan has
                    // already been saved locally either way.
                    fragment.appState.fetchUrl(url);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    AppState.trackEvent("MealPlanner", "New mealplan created", titleInput.getText().toString() + " #" + fragment.recipe.getRecipeCode(),
                            false);
                    FlurryAgent.logEvent("Meal planner created", tags);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // Goes back only after all the steps above, because they still read from the
                    // fragment and its activity.
                    fragment.getActivity().onBackPressed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else
                Snackbar.make(v, fragment.getString(R.string.planner_exists),
                        Snackbar.LENGTH_LONG).show();
        } else
            Snackbar.make(v, fragment.getString(R.string.planner_name_empty),
                    Snackbar.LENGTH_LONG).show();
    }
}
