/*
 * Drives the home screen's RecyclerView from parallel lists. viewTypes gives each position's row
 * kind: 1 is the hero carousel, 2 a pair of top chips, 3 a category with up to four recipe cards,
 * and 4 a banner. itemIndexes maps a position to an index in categories or banners.
 * getItemViewType returns the position itself, so onCreateViewHolder knows exactly which row it
 * builds, which is how position 4 receives a native ad; onBindViewHolder then fills the holder and
 * attaches click listeners that take this adapter and read its fragmentManager and topChips. Most
 * binding failures are caught piece by piece and hide the affected view instead of crashing the
 * list.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;
import com.garrivia.japaneserecipes.models.Recipe;
import com.garrivia.japaneserecipes.models.RecipeCategory;
import com.garrivia.japaneserecipes.models.RecipeFilter;
import com.synnapps.carouselview.CarouselView;

import java.util.ArrayList;

import org.json.JSONArray;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Colours for chips and "more" cards, indexed modulo 4; with fewer than four entries some
     * lookups throw and those cards keep their layout colour.
     */
    private final int[] cardColors;

    private final Typeface accentTypeface;
    private final Typeface headingTypeface;
    private final Typeface recipeTypeface;

    /**
     * Per-position index into categories (for category rows) or banners (for banner rows); entries
     * for other row kinds are not read.
     */
    final ArrayList<Integer> itemIndexes;
    /**
     * Must hold an entry for every position below itemCount, because both onCreateViewHolder and
     * onBindViewHolder index it without a guard.
     */
    private final ArrayList<Integer> viewTypes;

    final JSONArray heroItems;
    final JSONArray topChips;
    private ArrayList<RecipeCategory> categories = new ArrayList<>();
    final ArrayList<RecipeFilter> banners;

    final ImageLoader imageLoader;

    /**
     * Fixed at construction; the adapter never recomputes it from the lists.
     */
    private final int itemCount;

    final FragmentManager fragmentManager;

    DisplayImageOptions bannerOptions;
    DisplayImageOptions recipeOptions;

    LayoutInflater inflater;

    /**
     * Shared across binds so the hero title and visibility are set once per adapter, even if the
     * hero holder is bound again later.
     */
    boolean heroTitlePending = true;

    Context context;
    boolean adsEnabled;

    /**
     * Pixel width used to size the native ad; 0 means unknown and disables the ad.
     */
    int screenWidth = 0;

    public HomeAdapter(JSONArray heroItems, JSONArray topChips, ArrayList<RecipeCategory> categories, ArrayList<RecipeFilter> banners, int itemCount, ArrayList<Integer> viewTypes, ArrayList<Integer> itemIndexes, int[] cardColors, Typeface accentTypeface, Typeface recipeTypeface,
                       Typeface headingTypeface, FragmentManager fragmentManager, ImageLoader imageLoader, LayoutInflater inflater, int screenWidth, Context context, boolean adsEnabled){
        this.heroItems = heroItems;
        this.topChips = topChips;
        this.categories = categories;
        this.banners = banners;

        this.itemCount = itemCount;
        this.viewTypes = viewTypes;
        this.itemIndexes = itemIndexes;
        this.cardColors = cardColors;

        this.accentTypeface = accentTypeface;
        this.headingTypeface = headingTypeface;
        this.recipeTypeface = recipeTypeface;

        this.fragmentManager = fragmentManager;
        this.imageLoader = imageLoader;

        this.inflater = inflater;

        this.screenWidth = screenWidth;

        this.context = context;
        this.adsEnabled = adsEnabled;

        // Both option sets cache on disk and in memory, reset the view before loading, and show
        // the same default drawable for an empty URI, a failure and while loading.
        // FadeInBitmapDisplayer(800, true, false, false) fades in for 800 ms only when the image
        // comes from the network.
        this.bannerOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.banner_default).showImageOnFail(R.drawable.banner_default)
                .showImageOnLoading(R.drawable.banner_default).build();

        this.recipeOptions = new DisplayImageOptions.Builder().cacheOnDisk(true)
                .cacheInMemory(true)
                .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.recipe_default2).showImageOnFail(R.drawable.recipe_default2)
                .showImageOnLoading(R.drawable.recipe_default2).build();

    }


    /**
     * Wraps the carousel row; heroContainer holds the title and is hidden when the first hero item
     * is not flagged for display.
     */
    public static class HeroViewHolder extends RecyclerView.ViewHolder{
        public CarouselView carousel;
        public TextView heroTitle;
        public CardView heroCard;
        public LinearLayout heroContainer;
        public HeroViewHolder(View itemView){
            super(itemView);
            carousel = (CarouselView) itemView.findViewById(R.id.carouselHero);
            heroTitle = (TextView) itemView.findViewById(R.id.herotext);
            heroCard = (CardView) itemView.findViewById(R.id.hero_rel);
            heroContainer = (LinearLayout) itemView.findViewById(R.id.hero_lin);
        }
    }

    public static class TopChipViewHolder extends RecyclerView.ViewHolder{
        public CardView firstCard;
        public CardView secondCard;
        public TextView firstText;
        public TextView secondText;


        public TopChipViewHolder(View itemView){
            super(itemView);
            firstCard = (CardView) itemView.findViewById(R.id.topchipview);
            secondCard = (CardView) itemView.findViewById(R.id.topchipview2);
            firstText = (TextView) itemView.findViewById(R.id.topchiptext);
            secondText = (TextView) itemView.findViewById(R.id.topchiptext2);
        }
    }

    /**
     * Holds one category row: a heading, a "more" card and four fixed recipe slots, each made of a
     * card, an image, a title and a favourites text.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder{
        public TextView headingText, moreText;
        public LinearLayout cardsContainer;
        public CardView moreCard;
        public RelativeLayout catLayout, recipeLayout;

        public CardView card1, card2, card3, card4;
        public ImageView image1, image2, image3, image4;
        public TextView title1, title2, title3, title4;
        public TextView favs1, favs2, favs3, favs4;

        public CategoryViewHolder(View itemView){
            super(itemView);
            catLayout = (RelativeLayout) itemView.findViewById(R.id.catRelLayout);
            headingText = (TextView) itemView.findViewById(R.id.catHeading);
            moreText = (TextView) itemView.findViewById(R.id.moreButton);
            recipeLayout = (RelativeLayout) itemView.findViewById(R.id.cat_rel2);
            cardsContainer = (LinearLayout) itemView.findViewById(R.id.lin_cards_container);
            moreCard = (CardView) itemView.findViewById(R.id.moreCardView);
            card1 = (CardView) itemView.findViewById(R.id.catview1);
            card2 = (CardView) itemView.findViewById(R.id.catview2);
            card3 = (CardView) itemView.findViewById(R.id.catview3);
            card4 = (CardView) itemView.findViewById(R.id.catview4);

            title1 = (TextView) itemView.findViewById(R.id.cattitletext1);
            title2 = (TextView) itemView.findViewById(R.id.cattitletext2);
            title3 = (TextView) itemView.findViewById(R.id.cattitletext3);
            title4 = (TextView) itemView.findViewById(R.id.cattitletext4);

            favs1 = (TextView) itemView.findViewById(R.id.catfavstext1);
            favs2 = (TextView) itemView.findViewById(R.id.catfavstext2);
            favs3 = (TextView) itemView.findViewById(R.id.catfavstext3);
            favs4 = (TextView) itemView.findViewById(R.id.catfavstext4);

            image1 = (ImageView) itemView.findViewById(R.id.catimageView1);
            image2 = (ImageView) itemView.findViewById(R.id.catimageView2);
            image3 = (ImageView) itemView.findViewById(R.id.catimageView3);
            image4 = (ImageView) itemView.findViewById(R.id.catimageView4);

        }
    }

    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public CardView cardView;
        public LinearLayout container;
        public BannerViewHolder (View itemView){
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.bannerimageView);
            titleView = (TextView) itemView.findViewById(R.id.bannertext);
            cardView = (CardView) itemView.findViewById(R.id.banner_rel);
            container = (LinearLayout) itemView.findViewById(R.id.banner_lin);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Because viewType is the adapter position, viewTypes.get(viewType) yields the row kind,
        // and every holder is pooled under its own position, so it is never rebound to a different
        // row.
        switch (viewTypes.get(viewType)){
            case 1:
                // Create a new view, which defines the UI of the list item
                View mHeroView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hero_tile_carousel, parent, false);

                viewHolder = new HeroViewHolder(mHeroView);
                break;
            case 2:
                View mTopChipView =  LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.topchip, parent, false);

                viewHolder = new TopChipViewHolder(mTopChipView);
                break;
            case 3:
                View mCategoryView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.category_cards, parent, false);
                viewHolder = new CategoryViewHolder(mCategoryView);

                // Row 4 gets a native ad in place of its second recipe card
                if(viewType == 4) {
                    try{
                        // Ads need a layout inflater and a known width; if any of the three
                        // conditions fails, the row is built without an ad.
                        if (adsEnabled && inflater != null && screenWidth > 0) {
                            try{
                                // The ad frame is inflated without attaching so it can be placed
                                // at index 1, which pushes card2 to index 2; onBindViewHolder
                                // checks exactly that shift.
                                View adFrame = inflater.inflate(R.layout.native_ad, ((CategoryViewHolder) viewHolder).cardsContainer, false);
                                AdView adView = new AdView(context);
                                // The ad is a third of the width minus 12 and 208 tall; a
                                // screenWidth of 1080 gives 348.
                                adView.setAdSize(new AdSize(screenWidth / 3 - 12, 208));
                                adView.setAdUnitId(context.getString(R.string.native_admob_id));
                                ((LinearLayout)adFrame.findViewById(R.id.linFix)).addView(adView);
                                ((CategoryViewHolder) viewHolder).cardsContainer.addView(adFrame, 1);
                                AdRequest bannerAdRequest = new AdRequest.Builder().build();

                                // The request is issued as soon as the holder is created, before
                                // any data is bound.
                                adView.loadAd(bannerAdRequest);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                View mBannerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.banner_cards, parent, false);

                viewHolder = new BannerViewHolder(mBannerView);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives every position its own view type, which is what lets onCreateViewHolder treat
        // position 4 specially.
        return position;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (viewTypes.get(position)){
            case 1:
                final HeroViewHolder viewHolder = (HeroViewHolder) holder;
                try{
                    // A new page listener is added on every bind, each one holding this adapter
                    // and this holder.
                    viewHolder.carousel.addOnPageChangeListener(new HeroPageChangeListener(this, viewHolder));

                    try{
                        // One carousel page per hero JSON item; CarouselImageBinder then supplies
                        // the images.
                        viewHolder.carousel.setPageCount(heroItems.length());
                        viewHolder.carousel.setPageTransformInterval(1000);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    viewHolder.carousel.setImageListener(new CarouselImageBinder(this));
                    // The hero title is only set on the first bind
                    if(heroTitlePending){
                        try{
                            // The title shows only when the first item's "displayflag" is the
                            // exact string "true"; a missing flag, any other value or an empty
                            // heroItems array hides the container.
                            if(heroItems.getJSONObject(0).has("displayflag") && heroItems.getJSONObject(0).getString("displayflag") != null && heroItems.getJSONObject(0).getString("displayflag").equals("true")){
                                viewHolder.heroTitle.setText(heroItems.getJSONObject(0).getString("name").toUpperCase());
                                viewHolder.heroContainer.setVisibility(View.VISIBLE);
                            }else{
                                viewHolder.heroContainer.setVisibility(View.INVISIBLE);
                            }
                        }catch (Exception e){
                            try {
                                viewHolder.heroContainer.setVisibility(View.INVISIBLE);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                        // Cleared even when the try above threw, so a failed first bind is not
                        // retried.
                        heroTitlePending = false;
                    }
                }catch (Exception e){
                    // A failure in carousel setup hides the whole carousel.
                    e.printStackTrace();
                    try{
                        viewHolder.carousel.setVisibility(View.GONE);
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                }
                break;
            case 2:
                TopChipViewHolder topChipViewHolder = (TopChipViewHolder) holder;
                int firstIndex;
                // Each chip row shows two chips, so the row's chip index is doubled, after
                // subtracting one when position 0 is the hero. With a hero, position 1 binds chips
                // 0 and 1 and position 2 binds chips 2 and 3; without one, position 0 binds chips
                // 0 and 1.
                if(viewTypes.get(0) == 1) {
                    firstIndex = (position - 1) * 2;
                }else{
                    firstIndex = position*2;
                }
                final int secondIndex = firstIndex + 1;

                // Guards an odd chip count: with 3 chips, the row for chips 2 and 3 binds only the
                // first card, and the second keeps its layout state.
                if(topChips.length() > firstIndex){
                    try{
                        String firstChipName = topChips.getJSONObject(firstIndex).getString("name");
                        if(firstChipName != null){
                            firstChipName = firstChipName.toUpperCase();
                        }
                        topChipViewHolder.firstText.setText(firstChipName);
                        topChipViewHolder.firstText.setTypeface(accentTypeface);

                        topChipViewHolder.firstCard.setVisibility(View.VISIBLE);
                        try{
                            // For example, chip 5 takes colour 1 (5 % 4).
                            topChipViewHolder.firstCard.setCardBackgroundColor(cardColors[firstIndex%4]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // The first chip gets a different listener class from the second, which
                        // uses TopChipClickListener.
                        topChipViewHolder.firstCard.setOnClickListener(new FirstTopChipClickListener(this, firstIndex));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if(topChips.length() > secondIndex){
                    try{
                        String secondChipName = topChips.getJSONObject(secondIndex).getString("name");
                        if(secondChipName != null){
                            secondChipName = secondChipName.toUpperCase();
                        }

                        topChipViewHolder.secondText.setText(secondChipName);
                        topChipViewHolder.secondText.setTypeface(accentTypeface);

                        topChipViewHolder.secondCard.setVisibility(View.VISIBLE);
                        try{
                            topChipViewHolder.secondCard.setCardBackgroundColor(cardColors[secondIndex%4]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        topChipViewHolder.secondCard.setOnClickListener(new TopChipClickListener(this, secondIndex));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                break;
            case 3:
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

                try{
                    // A position whose itemIndexes entry is missing or beyond categories throws,
                    // and the outer catch hides the row's catLayout.
                    RecipeCategory category = categories.get(itemIndexes.get(position));
                    if(category != null){
                        categoryViewHolder.headingText.setTypeface(headingTypeface);
                        // The slug serves as the visible heading; the title is used for linking by
                        // CategoryMoreClickListener.
                        categoryViewHolder.headingText.setText(category.getSlug());
                        categoryViewHolder.moreText.setTypeface(accentTypeface);
                        try{
                            // Offsets the colour by one, so position 3 uses colour 0 and position
                            // 4 uses colour 1.
                            categoryViewHolder.moreCard.setCardBackgroundColor(cardColors[(position+1)%4]);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        categoryViewHolder.recipeLayout.setOnClickListener(new CategoryMoreClickListener(this, category));

                        final ArrayList<Recipe> recipes =  category.getRecipes();

                        // Each card is bound in its own try, so a category with fewer than four
                        // recipes hides only the missing cards. With two recipes, get(2) and
                        // get(3) throw and cards 3 and 4 become GONE.
                        try{
                            categoryViewHolder.title1.setText(recipes.get(0).getRecipeName());
                            categoryViewHolder.title1.setTypeface(recipeTypeface);
                            imageLoader.displayImage(recipes.get(0).getImageUrl(), categoryViewHolder.image1);
                            // Each of the four cards gets a different listener class, each given
                            // the recipe list and its fixed index.
                            categoryViewHolder.card1.setOnClickListener(new CategoryRecipeClickListener(this, recipes, 0));
                            categoryViewHolder.card1.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();
                            try{
                                categoryViewHolder.card1.setVisibility(View.GONE);
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }

                        // Keeps the second card untouched where onCreateViewHolder put the native
                        // ad before it; with no ad added it is bound as in any other row.
                        if(categoryViewHolder.cardsContainer.getChildAt(1) == categoryViewHolder.card2) {
                            try {
                                categoryViewHolder.title2.setText(recipes.get(1).getRecipeName());
                                categoryViewHolder.title2.setTypeface(recipeTypeface);
                                imageLoader.displayImage(recipes.get(1).getImageUrl(), categoryViewHolder.image2);
                                categoryViewHolder.card2.setOnClickListener(new CategoryRecipeTrackingClickListener(this, recipes, 1));
                                categoryViewHolder.card2.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();

                                try {
                                    categoryViewHolder.card2.setVisibility(View.GONE);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }

                        try{
                            categoryViewHolder.title3.setText(recipes.get(2).getRecipeName());
                            categoryViewHolder.title3.setTypeface(recipeTypeface);
                            imageLoader.displayImage(recipes.get(2).getImageUrl(), categoryViewHolder.image3);
                            categoryViewHolder.card3.setOnClickListener(new HomeRecipeClickListener(this, recipes, 2));
                            categoryViewHolder.card3.setVisibility(View.VISIBLE);
                        }catch (Exception e){
                            e.printStackTrace();

                            try{
                                categoryViewHolder.card3.setVisibility(View.GONE);
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }

                        // When the flag is set, card4 is not touched at all and keeps whatever
                        // visibility its layout or an earlier bind gave it.
                        if(!AppState.hideFourthRecipe){
                            try{
                                categoryViewHolder.title4.setText(recipes.get(3).getRecipeName());
                                categoryViewHolder.title4.setTypeface(recipeTypeface);
                                imageLoader.displayImage(recipes.get(3).getImageUrl(), categoryViewHolder.image4);
                                categoryViewHolder.card4.setOnClickListener(new HomeRecipeTileClickListener(this, recipes, 3));
                                categoryViewHolder.card4.setVisibility(View.VISIBLE);
                            }catch (Exception e){
                                e.printStackTrace();


                                try{
                                    categoryViewHolder.card4.setVisibility(View.GONE);
                                }catch (Exception e2){
                                    e2.printStackTrace();
                                }
                            }
                        }

                    }
                }catch (Exception e){
                    // Any failure in the heading or listener setup hides the entire category row.
                    try{
                        categoryViewHolder.catLayout.setVisibility(View.GONE);
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
                break;
            case 4:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;

                try{
                    // A banner takes its image URL from getCategory() and its caption from
                    // getQuery(), both read from the banners entry that itemIndexes maps to.
                    imageLoader.displayImage(banners.get(itemIndexes.get(position)).getCategory(), bannerViewHolder.imageView, bannerOptions);
                    try {
                        bannerViewHolder.titleView.setText(banners.get(itemIndexes.get(position)).getQuery().toUpperCase());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        // A banner for which isEnabled() returns true has its title container
                        // hidden; otherwise the container keeps its layout visibility.
                        if(banners.get(itemIndexes.get(position)).isEnabled()){
                            bannerViewHolder.container.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The listener gets the adapter position, not the banners index from
                    // itemIndexes.
                    bannerViewHolder.cardView.setOnClickListener(new BannerTileClickListener(this, position));
                }catch (Exception e){
                    e.printStackTrace();
                    try{
                        bannerViewHolder.imageView.setVisibility(View.GONE);
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Fixed at construction; it must not exceed the sizes of viewTypes and itemIndexes.
        return itemCount;
    }
}
