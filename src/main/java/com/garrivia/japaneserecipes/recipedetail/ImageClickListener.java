/*
 * Opens a likes popup for one user-uploaded image. The tapped view's id is the index into parallel
 * arrays of image URLs, uploader images and names, plus the adapter's like counts and flags, and
 * each picked value is wrapped into a one-element list for showLikesPopup.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.view.View;

import com.garrivia.japaneserecipes.helpers.AppState;

import java.util.ArrayList;

class ImageClickListener implements View.OnClickListener {
    private final RecipeDetailAdapter adapter;
    private final String[] imageUrls;
    private final String[] userImages;
    private final String[] userNames;

    ImageClickListener(RecipeDetailAdapter recipeDetailAdapter, String[] imageUrls, String[] userImages, String[] userNames) {
        adapter = recipeDetailAdapter;
        this.imageUrls = imageUrls;
        this.userImages = userImages;
        this.userNames = userNames;
    }

    @Override
    public void onClick(View v) {
        try {
            // The view's id must be a valid index into all five arrays; example: id 2 picks the
            // third entry of each. An out-of-range id throws and is caught after selectedIndex has
            // already been set.
            int index = v.getId();
            adapter.selectedIndex = index;

            ArrayList<String> imageUrlList = new ArrayList<>();
            imageUrlList.add(imageUrls[index]);
            ArrayList<String> userImageList = new ArrayList<>();
            userImageList.add(userImages[index]);
            ArrayList<String> userNameList = new ArrayList<>();
            userNameList.add(userNames[index]);

            ArrayList<String> likeCounts = new ArrayList<>();
            likeCounts.add(adapter.likeCounts[index]);

            ArrayList<String> likeFlags = new ArrayList<>();
            likeFlags.add(adapter.likeFlags[index]);

            // Appended on every tap, so tapping the same image twice records its URL and like
            // count twice.
            adapter.likedImageUrls.add(imageUrls[index]);
            adapter.likeHistory.add(adapter.likeCounts[index]);
            adapter.showLikesPopup(adapter.context, userImageList, imageUrlList, userNameList, likeCounts, likeFlags);

            try {
                AppState.trackEvent("image upload", "user viewing image", imageUrls[index], false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ce) {
            ce.printStackTrace();
        }
    }
}
