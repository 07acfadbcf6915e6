/*
 * Feeds a RecyclerView a mixed grid of category chips, banner ad rows and recipe cards. Two
 * parallel lists drive it: viewTypes gives each row's kind, and positions maps each row to an
 * index into topChips or recipes. getItemViewType returns the row position itself, so
 * onCreateViewHolder looks the kind up by that number. Binding fills the views and attaches click
 * listeners that read this adapter's recipes, topChips, mode, fragmentManager and activity, so
 * viewTypes and positions must stay the same length and in step.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.ui.GridFragment;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class RecipeGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    boolean fromSearch;
    /**
     * Chip backgrounds are picked by the chip's index modulo 4, so four entries are expected. With
     * a shorter array the lookup throws and the chip keeps its default colour.
     */
    private int[] cardColors;

    /**
     * "forks" splits durations and drops the long press, and "search" enables the one-time
     * interstitial in RecipeClickListener. A null mode shows plain durations but also attaches no
     * long press.
     */
    final String mode;
    private final Typeface titleFont;
    private final Typeface bodyFont;
    private final ImageLoader imageLoader;
    final ArrayList<Recipe> recipes;
    private final ArrayList<String> viewTypes;
    /**
     * For each row, this holds the index into topChips or recipes that the row shows.
     */
    private final ArrayList<Integer> positions;
    final JSONArray topChips;
    final FragmentManager fragmentManager;
    MainActivity activity;
    GridFragment favoriteHandler;
    /**
     * Matches a literal double asterisk, the separator in forks-mode durations.
     */
    private static final Pattern separatorPattern = Pattern.compile("\\*\\*");
    /**
     * RecipeClickListener sets this after the first search pick, so the interstitial is shown once
     * per adapter.
     */
    boolean searchHandled = false;

    public RecipeGridAdapter(ArrayList<Recipe> recipes, JSONArray topChips, ArrayList<String> viewTypes, ArrayList<Integer> positions, String mode, int[] cardColors, Typeface titleFont, Typeface bodyFont, FragmentManager fragmentManager, ImageLoader imageLoader, GridFragment favoriteHandler, boolean fromSearch, MainActivity activity) {
        this.cardColors = cardColors;
        this.recipes = recipes;
        this.topChips = topChips;
        this.viewTypes = viewTypes;
        this.positions = positions;
        this.mode = mode;
        this.titleFont = titleFont;
        this.bodyFont = bodyFont;
        this.fragmentManager = fragmentManager;
        this.imageLoader = imageLoader;
        this.favoriteHandler = favoriteHandler;
        this.fromSearch = fromSearch;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType is the row position, so the kind is read from viewTypes at that index. Any kind
        // other than the two named here gets a recipe card.
        if (this.viewTypes.get(viewType).equals("topChip")) {
            viewHolder = new TopChipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.topchip_single, parent, false));
        } else if (this.viewTypes.get(viewType).equals("nativeAD")) {
            viewHolder = new NativeAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_grid_final, parent, false));
        } else {
            viewHolder = new RecipeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_card, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int listPosition) {
        // This is read before the kind is checked, so ad rows need a positions entry too.
        int dataIndex = this.positions.get(listPosition);
        String chipName;
        String thumbnailUrl;
        String[] parts;
        if (this.viewTypes.get(listPosition).equals("topChip")) {
            TopChipViewHolder chipHolder = (TopChipViewHolder) viewHolder;
            // A chip whose index is past the end of topChips is left unbound rather than throwing.
            if (this.topChips.length() > dataIndex) {
                try {
                    chipName = this.topChips.getJSONObject(dataIndex).getString("name");
                    if (chipName != null) {
                        // A chip named "sushi" would show as "SUSHI". The card's tag keeps the raw
                        // category string.
                        chipName = chipName.toUpperCase();
                    }
                    chipHolder.chipText.setText(chipName);
                    chipHolder.chipText.setTypeface(this.titleFont);
                    chipHolder.chipCard.setTag(this.topChips.getJSONObject(dataIndex).getString("category"));
                    chipHolder.chipCard.setVisibility(View.VISIBLE);
                    try {
                        // For example, dataIndex 5 picks cardColors[1], so the colours repeat
                        // every four chips.
                        chipHolder.chipCard.setCardBackgroundColor(this.cardColors[dataIndex % 4]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The listener gets the data index, not the row position, because it reads
                    // topChips directly.
                    chipHolder.chipCard.setOnClickListener(new CategoryClickListener(this, dataIndex));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } else if (this.viewTypes.get(listPosition).equals("nativeAD")) {
            NativeAdViewHolder nativeAdHolder = (NativeAdViewHolder) viewHolder;
            try {
                // A row bound again keeps the banner it has, with no new ad request.
                if (nativeAdHolder.adContainer.getChildCount() > 0)
                    return;
                // The banner takes its size from the activity's bannerAdSize and its unit id from
                // a string resource. It is added to the container before it loads.
                AdView adView = new AdView(this.activity);
                adView.setAdSize(this.activity.bannerAdSize);
                adView.setAdUnitId(this.activity.getString(R.string.native_admob_id));
                nativeAdHolder.adContainer.addView(adView);
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        } else {
            RecipeViewHolder recipeHolder;
            try {
                recipeHolder = (RecipeViewHolder) viewHolder;
                // A null recipe entry leaves the card unbound and with no click listeners.
                if (this.recipes.get(dataIndex) != null) {
                    // Each field is set in its own try block, so a failure in one, such as the
                    // image, still lets the other fields and the listeners be set.
                    try {
                        thumbnailUrl = this.recipes.get(dataIndex).getThumbnailUrl();
                        this.imageLoader.displayImage(thumbnailUrl, recipeHolder.thumbView, new ThumbnailLoadListener(this));
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                    try {
                        recipeHolder.nameView.setText(this.recipes.get(dataIndex).getRecipeName());
                        recipeHolder.nameView.setTypeface(this.titleFont);
                    } catch (Exception e22) {
                        e22.printStackTrace();
                    }
                    try {
                        if (this.recipes.get(dataIndex).getDuration() != null) {
                            if (this.mode == null || !this.mode.equals("forks")) {
                                recipeHolder.timeView.setText(this.recipes.get(dataIndex).getDuration());
                            } else {
                                // In forks mode the duration holds parts joined by "**", and only
                                // the second part is shown. For example, "a ** 20 min" splits into
                                // "a " and " 20 min" and shows "20 min". A value with no separator
                                // leaves the text unchanged.
                                parts = separatorPattern.split(this.recipes.get(dataIndex).getDuration());
                                if (parts != null && parts.length > 1) {
                                    recipeHolder.timeView.setText(parts[1].trim());
                                }
                            }
                            recipeHolder.timeView.setTypeface(this.bodyFont);
                        }
                    } catch (Exception e222) {
                        e222.printStackTrace();
                    }
                    try {
                        recipeHolder.favCountView.setText(this.recipes.get(dataIndex).getTips());
                        recipeHolder.favCountView.setTypeface(this.bodyFont);
                    } catch (Exception e2222) {
                        e2222.printStackTrace();
                    }
                    // Both listeners get dataIndex, so they index recipes directly rather than by
                    // row.
                    recipeHolder.cardView.setOnClickListener(new RecipeClickListener(this, dataIndex));
                    // The favourite long press is attached only when a mode is set and it is not
                    // "forks".
                    if (this.mode != null && !this.mode.equals("forks")) {
                        recipeHolder.cardView.setOnLongClickListener(new RecipeLongClickListener(this, dataIndex));
                    }
                }
            } catch (Exception e5) {
                e5.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from viewTypes, not recipes, because chips and ad rows take rows as
        // well.
        return this.viewTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. A recycled holder is then only
        // rebound to the same row, which is what lets an ad row keep the banner it already loaded.
        return position;
    }

    /**
     * Holds the views of one recipe card, looked up once when the card is inflated.
     */
    public static class RecipeViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final TextView favCountView;
        final TextView nameView;
        final TextView timeView;
        final ImageView thumbView;

        public RecipeViewHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.dishname);
            this.timeView = (TextView) view.findViewById(R.id.time_text_grid);
            this.favCountView = (TextView) view.findViewById(R.id.fav_global_count);
            this.thumbView = (ImageView) view.findViewById(R.id.thumb1);
            this.cardView = (CardView) view.findViewById(R.id.grid_card);
        }
    }

    public static class TopChipViewHolder extends RecyclerView.ViewHolder {
        public CardView chipCard;
        public TextView chipText;

        public TopChipViewHolder(View view) {
            super(view);
            this.chipCard = (CardView) view.findViewById(R.id.topchipview);
            this.chipText = (TextView) view.findViewById(R.id.topchiptext);
        }
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * The container holds the single AdView that onBindViewHolder adds the first time the row
         * is bound.
         */
        public LinearLayout adContainer;

        public NativeAdViewHolder(View view) {
            super(view);
            this.adContainer = (LinearLayout) view.findViewById(R.id.linNativeGrid);
        }
    }
}
