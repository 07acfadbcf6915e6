/*
 * Deletes the tapped meal plan once its options dialog is closed, then rebuilds the planner
 * screen. It reaches the row's adapter and position through the MealPlannerItemClickListener that
 * opened the dialog.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.Dialog;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.OtherFragments.MealPlannerFragment;
import com.garrivia.japaneserecipes.helpers.MealPlannerDao;

class DeletePlanClickListener implements View.OnClickListener {
    final MealPlannerItemClickListener parentListener;
    final Dialog dialog;

    DeletePlanClickListener(MealPlannerItemClickListener itemClickListener, Dialog dialog) {
        this.parentListener = itemClickListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        try {
            // Dismissed first so the dialog closes even if the delete below throws.
            this.dialog.dismiss();
            MealPlannerDao mealPlannerDao = new MealPlannerDao(this.parentListener.adapter.context);
            mealPlannerDao.open();
            // The plan is removed by the title shown in this row, not by its recipe code.
            mealPlannerDao.removePlan(this.parentListener.adapter.titles[this.parentListener.position]);
            mealPlannerDao.close();
            // Without a MainActivity the plan is still deleted, but no message is shown and the
            // list is not refreshed.
            if (this.parentListener.adapter.mainActivity != null) {
                this.parentListener.adapter.mainActivity.showMessage(this.parentListener.adapter.context.getString(R.string.mealplan_deleted), false, null, "", "");
                FragmentTransaction transaction = this.parentListener.adapter.mainActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_container, new MealPlannerFragment());
                // The pop is queued ahead of this transaction, so the current planner entry is
                // dropped and a fresh MealPlannerFragment takes its place instead of stacking on
                // top of it.
                this.parentListener.adapter.mainActivity.getSupportFragmentManager().popBackStack();
                transaction.addToBackStack(this.parentListener.adapter.mainActivity.getString(R.string.mealplanner_title));
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
