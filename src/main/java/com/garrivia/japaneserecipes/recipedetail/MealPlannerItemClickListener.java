/*
 * Opens a title-less, cancelable options dialog for a meal-planner row. It wires the dialog's
 * delete and open entries to DeletePlanClickListener and OpenPlanRecipeClickListener, which read
 * the adapter, position and recipe index from this listener and dismiss the same dialog.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garrivia.japaneserecipes.R;

class MealPlannerItemClickListener implements View.OnClickListener {
    final MealPlannerAdapter adapter;
    final int position;
    final int recipeIndex;

    MealPlannerItemClickListener(MealPlannerAdapter mealPlannerAdapter, int position, int recipeIndex) {
        this.adapter = mealPlannerAdapter;
        this.position = position;
        this.recipeIndex = recipeIndex;
    }

    @Override
    public void onClick(View view) {
        Dialog dialog = new Dialog(this.adapter.activity);
        dialog.setCancelable(true);
        // The feature must be requested before setContentView, or the call throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.meal_planner_options);
        dialog.show();
        // The views are looked up only after setContentView so that they exist; the dialog layout
        // must contain both ids, or the lines below throw.
        TextView deleteText = (TextView) dialog.findViewById(R.id.delete_recipe);
        TextView openText = (TextView) dialog.findViewById(R.id.edit_import);
        deleteText.setOnClickListener(new DeletePlanClickListener(this, dialog));
        openText.setOnClickListener(new OpenPlanRecipeClickListener(this, dialog));
    }
}
