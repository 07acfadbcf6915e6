/*
 * Binds a JSON array of category objects to chip cards in a RecyclerView. Each bound card gets the
 * item's "name" in the primary typeface, its "category" as the card tag, and a
 * CategoryOpenListener that receives this adapter and the chip's position.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrivia.japaneserecipes.R;

import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Adapter over a JSON array of category chips; each chip shows the item's "name" and carries its
 * "category" as the card tag.
 */
public class ChipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    final JSONArray categories;
    private final Typeface primaryTypeface;
    private final Typeface secondaryTypeface;
    final FragmentManager fragmentManager;
    private static final Pattern doubleStarPattern = Pattern.compile("\\*\\*");

    public ChipAdapter(JSONArray categories,Typeface primaryTypeface,Typeface secondaryTypeface,FragmentManager supportFragmentManager) {
        this.categories = categories;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
        this.fragmentManager = supportFragmentManager;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Inflated with attachToRoot false because RecyclerView attaches the item view itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.catlist_single, parent, false);
        return new ChipViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChipViewHolder chipViewHolder = (ChipViewHolder) holder;
        String categoryName;

        // A missing key or an out-of-range index throws JSONException, which is printed; the
        // card's visibility and click listener are then left as they were on this holder.
        try {
            categoryName = categories.getJSONObject(position).getString("name");
            chipViewHolder.text.setText(categoryName);
            chipViewHolder.text.setTypeface(primaryTypeface);
            chipViewHolder.card.setTag(categories.getJSONObject(position).getString("category"));
            chipViewHolder.card.setVisibility(View.VISIBLE);

            chipViewHolder.card.setOnClickListener(new CategoryOpenListener(this, position));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public int getItemCount() {
        return categories.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives each row its own type, so holders are
        // never reused across positions; ten chips mean ten distinct types and ten inflations.
        return position;
    }

    public static class ChipViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView text;

        public ChipViewHolder(View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.topchipview);
            text = (TextView) v.findViewById(R.id.topchiptext);
        }
    }


}
