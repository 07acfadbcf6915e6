package com.garrivia.japaneserecipes.imageSubmission;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;

import java.util.ArrayList;

/**
 * The grid of the user's uploaded photos with their review status. Tapping a photo opens it in a
 * popup with its uploader and like count, from where its recipe can be opened.
 */
class SubmissionAdapter extends RecyclerView.Adapter<SubmissionAdapter.SubmissionHolder> {

    /**
     * The click handlers read these arrays by adapter position, so each must be at least as long
     * as imageUrlList.
     */
    final FragmentActivity activity;
    final ArrayList<String> imageUrlList, statusList;
    final String[] imageUrls, userImages, usernames, likeCounts, likeFlags, recipeCodes;
    final String screenSizeName;
    final int[] counts;
    final ImageSubmissionFragment fragment;
    final ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The holder bound last; ImageSubmissionFragment opens a photo's popup through it.
     */
    SubmissionHolder lastHolder;

    SubmissionAdapter(FragmentActivity activity, ArrayList<String> imageUrlList, ArrayList<String> statusList,
                      String[] imageUrls, String[] userImages, String[] usernames, String[] likeCounts,
                      String[] likeFlags, String screenSizeName, int[] counts, String[] recipeCodes,
                      ImageSubmissionFragment fragment) {
        this.activity = activity;
        this.imageUrlList = imageUrlList;
        this.statusList = statusList;
        this.imageUrls = imageUrls;
        this.userImages = userImages;
        this.usernames = usernames;
        this.likeCounts = likeCounts;
        this.likeFlags = likeFlags;
        this.screenSizeName = screenSizeName;
        this.counts = counts;
        this.recipeCodes = recipeCodes;
        this.fragment = fragment;
    }

    @Override
    public SubmissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubmissionHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.submission_card, parent, false));
    }

    @Override
    public void onBindViewHolder(SubmissionHolder holder, int position) {
        imageLoader.displayImage(imageUrlList.get(position), holder.image);
        holder.status.setText(statusList.get(position));
        // Changes on every bind, including binds during scrolling, so it need not be the tapped or
        // a visible holder.
        lastHolder = holder;
    }

    @Override
    public int getItemCount() {
        return imageUrlList.size();
    }

    class SubmissionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView status;
        PopupWindow popup;
        /**
         * Set when the popup opens and read by its overflow button, so recipe links match the
         * photo that was shown.
         */
        int popupPosition;

        SubmissionHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.submission_image);
            status = (TextView) view.findViewById(R.id.submission_status);
            // This holder also handles the popup's close and overflow buttons; onClick tells them
            // apart by view id.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.closepopup) {
                popup.dismiss();
            } else if (v.getId() == R.id.overflow_button) {
                popup.dismiss();
                // A code "ab12" opens the deep link "recipe/ab12".
                MainActivity.openDeepLink("recipe/" + recipeCodes[popupPosition], "", activity.getSupportFragmentManager(), false);
            } else {
                // Tapping the card itself opens the popup for the position the holder is bound to
                // when the tap happens.
                int position = getAdapterPosition();
                showPopup(single(imageUrls[position]), activity, single(userImages[position]),
                        single(usernames[position]), single(likeCounts[position]), position);
            }
        }

        /**
         * Shows the first photo of the lists full screen; position is its index in the adapter's
         * arrays. Extra-large and unknown screen sizes get the popup with the wide margin.
         */
        void showPopup(ArrayList<String> urls, Context context, ArrayList<String> userImages,
                       ArrayList<String> usernames, ArrayList<String> likeCounts, int position) {
            boolean large = "xlarge".equals(screenSizeName) || "undefined".equals(screenSizeName);
            // A null context falls back to the activity.
            View view = LayoutInflater.from(context == null ? activity : context)
                    .inflate(large ? R.layout.popupmenu_large_screen : R.layout.popupmenu, null);
            imageLoader.displayImage(userImages.get(0), (ImageView) view.findViewById(R.id.imgView2));
            imageLoader.displayImage(urls.get(0), (ImageView) view.findViewById(R.id.imgView3));
            ((TextView) view.findViewById(R.id.username)).setText(usernames.get(0));
            ((TextView) view.findViewById(R.id.likeButtonText)).setText(likeCounts.get(0));
            ((ImageView) view.findViewById(R.id.likeButton)).setImageResource("0".equals(likeFlags[position]) ? R.drawable.favwhite : R.drawable.liked);
            view.findViewById(R.id.closepopup).setOnClickListener(this);
            view.findViewById(R.id.overflow_button).setOnClickListener(this);
            popupPosition = position;
            // The last argument makes the popup focusable, so it takes key input such as back.
            popup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);
            // Centred on the decor view with MATCH_PARENT size, so it covers the whole window.
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Wraps one item so that showPopup's get(0) reads it.
     */
    static ArrayList<String> single(String item) {
        ArrayList<String> list = new ArrayList<String>();
        list.add(item);
        return list;
    }
}
