/*
 * Builds a plain-text share of one recipe's shopping list and opens the system chooser. The text
 * has a title line, a numbered list of the ingredient rows after the title, and an app invite
 * line. The options dialog is closed after the chooser starts.
 */
package com.garrivia.japaneserecipes.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

class ShareListClickListener implements View.OnClickListener {
    final RecipeOptionsClickListener parent;
    final Dialog dialog;

    ShareListClickListener(RecipeOptionsClickListener parent, Dialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        try {
            int count = 1;
            int itemIdx = parent.position + 1;
            String shareBody = "\n\rRecipe: " + parent.adapter.owner.rowTexts.get(parent.position) + "\n\r";
            shareBody += "\n\r" + parent.adapter.owner.getString(R.string.ingredients);

            // The ingredient rows directly follow the recipe title row
            while (itemIdx < parent.adapter.owner.rowTypes.size() && parent.adapter.owner.rowTypes.get(itemIdx).equals("timeText")) {
                shareBody += "\n\r" + count + ". " + parent.adapter.owner.rowTexts.get(itemIdx);
                itemIdx++;
                count++;
            }
            final Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            // The subject is the share text followed by the app name, for targets such as email
            // that use a subject.
            share.putExtra(
                    Intent.EXTRA_SUBJECT,
                    parent.adapter.owner.getString(R.string.shop_list_share_text) + " " + parent.adapter.owner.getString(R.string.app_name)
            );
            shareBody += "\n\n\r" + parent.adapter.owner.getString(R.string.get_app) + " " +
                    parent.adapter.owner.getString(R.string.share_url_with_invite) + AppState.inviteUrl + "  #thecookbk";
            share.putExtra(Intent.EXTRA_TEXT, shareBody);
            // createChooser shows a picker with an empty title instead of opening a remembered
            // default app.
            parent.adapter.owner.startActivity(Intent.createChooser(share, ""));
            dialog.cancel();
            FlurryAgent.logEvent("shopping list share");
            try {
                AppState.trackEvent("ShoppingList", "Shopping list share",
                        "Language- " + AppState.language + " Country- " +
                                AppState.simCountry, false);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
