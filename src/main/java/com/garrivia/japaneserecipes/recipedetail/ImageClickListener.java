package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

/**
 * Shows the likes popup for a tapped user image, using the view id as the array index.
 */
class ImageClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter adapter;
    private final String[] titles;
    private final String[] subtitles;
    private final String[] categories;

    ImageClickListener(RecipeDetailAdapter recipeDetailAdapter, String[] titles, String[] subtitles, String[] categories) {
        adapter = recipeDetailAdapter;
        this.titles = titles;
        this.subtitles = subtitles;
        this.categories = categories;
    }

    @Override
    public void onClick(View v) {
        try {
            // The view id must have been set to the image's index in these arrays.
            int index = v.getId();
            adapter.selectedIndex = index;

            // Single-item lists are built because showLikesPopup takes lists.
            ArrayList<String> titlesT = new ArrayList<>();
            titlesT.add(titles[index]);
            ArrayList<String> subtitlesT = new ArrayList<>();
            subtitlesT.add(subtitles[index]);
            ArrayList<String> categoriesT = new ArrayList<>();
            categoriesT.add(categories[index]);

            ArrayList<String> likeCounts = new ArrayList<>();
            likeCounts.add(adapter.likeCounts[index]);

            ArrayList<String> likeFlags = new ArrayList<>();
            likeFlags.add(adapter.likeFlags[index]);

            // Records the tapped image and its like count in the adapter's lists each time,
            // duplicates included.
            adapter.likedImageUrls.add(titles[index]);
            adapter.likeHistory.add(adapter.likeCounts[index]);
            adapter.showLikesPopup(adapter.context, subtitlesT, titlesT, categoriesT, likeCounts, likeFlags);

            try {
                AppState.trackEvent("image upload", "user viewing image", titles[index], false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ce) {
            ce.printStackTrace();
        }
    }
}
