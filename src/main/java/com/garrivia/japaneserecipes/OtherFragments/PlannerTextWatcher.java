/*
 * Keeps the meal plan screen in step with the title field as it is typed. On each change it copies
 * the raw text into the preview view and stores a lowercased copy on MealPlanFragment, which
 * PlannerDateListener later reads. It also swaps the plan icon by keyword, using the same groups
 * and order as PlannerDateListener.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.garrivia.japaneserecipes.R;

class PlannerTextWatcher implements TextWatcher {
    final MealPlanFragment fragment;
    final TextView preview;
    final EditText titleInput;

    PlannerTextWatcher(MealPlanFragment fragment, TextView preview, EditText titleInput) {
        this.fragment = fragment;
        this.preview = preview;
        this.titleInput = titleInput;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field rather than the changed span, so the preview always matches the
        // full text.
        preview.setText(titleInput.getText().toString());
        // Lowercased so the keyword checks match regardless of case: "Birthday Lunch" becomes
        // "birthday lunch" and takes the birthday icon, because that group is tested before the
        // lunch group.
        fragment.titleText = titleInput.getText().toString().toLowerCase();

        // First match wins; when no group matches, the icon keeps its current image, whereas
        // PlannerDateListener falls back to the hour.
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
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
