/*
 * Binds meal-planner rows for an ArrayAdapter-backed list. Each row shows the dish name, plan
 * title, time and thumbnail taken from parallel arrays at the row's position, and its card opens
 * an options dialog through MealPlannerItemClickListener. Views are recycled through a holder
 * stored as the row's tag, and the image loader and the two fonts are created lazily and then
 * reused.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.japaneserecipes.Activities.MainActivity;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

public class MealPlannerAdapter extends ArrayAdapter<String> {
    public Typeface lightTypeface;
    public Typeface regularTypeface;
    Activity activity;
    /**
     * Row count reported by getCount; every array read in getView must have at least this many
     * entries, or binding a row throws.
     */
    int count;
    Context context;
    String[] dishNames;
    ImageLoader imageLoader;
    String[] imageUrls;
    MainActivity mainActivity;
    String[] recipeCodes;
    AppState appState;
    String[] planTimes;
    String[] planDates;
    /**
     * Plan titles, one per row; DeletePlanClickListener removes plans by this value.
     */
    String[] titles;

    public MealPlannerAdapter(Context context, int resource, String[] objects, String[] titles,
                              String[] imageUrls, String[] recipeCodes, AppState appState, int count,
                              Activity activity, String[] dishNames, String[] planTimes, String[] planDates, MainActivity mainActivity) {
        super(context, resource, objects);
        this.appState = appState;
        this.imageUrls = imageUrls;
        this.recipeCodes = recipeCodes;
        this.count = count;
        this.activity = activity;
        this.context = context;
        this.dishNames = dishNames;
        this.titles = titles;
        this.planTimes = planTimes;
        this.planDates = planDates;
        this.mainActivity = mainActivity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        MealPlannerViewHolder holder;
        // A new row is inflated only when no recycled view is offered; fonts are set here once
        // because a recycled row keeps them.
        if (convertView == null) {
            rowView = this.activity.getLayoutInflater().inflate(R.layout.mealplanner_row, null);
            holder = new MealPlannerViewHolder();
            holder.titleText = (TextView) rowView.findViewById(R.id.plannetTitle);
            holder.dishName = (TextView) rowView.findViewById(R.id.dishname);
            holder.timeText = (TextView) rowView.findViewById(R.id.time_text_grid);
            holder.thumbImage = (ImageView) rowView.findViewById(R.id.thumb1);
            holder.timeIcon = (ImageView) rowView.findViewById(R.id.time_icon);
            holder.card = (CardView) rowView.findViewById(R.id.grid_card);
            holder.titleText.setTypeface(getRegularTypeface(this.activity));
            holder.dishName.setTypeface(getRegularTypeface(this.activity));
            holder.timeText.setTypeface(getLightTypeface(this.activity));
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (MealPlannerViewHolder) convertView.getTag();
        }
        holder.dishName.setText(this.dishNames[position]);
        holder.titleText.setText(this.titles[position]);
        // Trailing spaces pad the time, so 30 mins is shown followed by four spaces.
        holder.timeText.setText(this.planTimes[position] + "    ");
        // The loader is fetched on the first bind rather than in the constructor, and is kept for
        // later rows.
        if (this.imageLoader == null) {
            this.imageLoader = ImageLoader.getInstance();
        }
        this.imageLoader.displayImage(this.imageUrls[position], holder.thumbImage);
        // A new listener is attached on each bind because a recycled card now shows a different
        // position; the row position is passed as both the position and the recipe index.
        holder.card.setOnClickListener(new MealPlannerItemClickListener(this, position, position));
        return rowView;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    /**
     * Loads the asset font on the first call only; later calls return the cached Typeface and
     * ignore the context.
     */
    public Typeface getRegularTypeface(Context context) {
        if (this.regularTypeface == null) {
            this.regularTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }
        return this.regularTypeface;
    }

    public Typeface getLightTypeface(Context context) {
        if (this.lightTypeface == null) {
            this.lightTypeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        }
        return this.lightTypeface;
    }

    static class MealPlannerViewHolder {
        CardView card;
        TextView dishName;
        ImageView thumbImage;
        ImageView timeIcon;
        TextView timeText;
        TextView titleText;
    }
}
