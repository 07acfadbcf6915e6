/*
 * Supplies the hero carousel with images: for page i it loads the img URL of heroItems entry i
 * with the adapter's loader and options, crops it to fill the view, and attaches a
 * HeroTileClickListener bound to i.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.widget.ImageView;

import com.synnapps.carouselview.ImageListener;

import org.json.JSONException;

class CarouselImageBinder implements ImageListener {
    final HomeAdapter adapter;

    CarouselImageBinder(HomeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void setImageForPosition(int i, ImageView imageView) {
        try {
            this.adapter.imageLoader.displayImage(this.adapter.heroItems.getJSONObject(i).getString("img"), imageView, this.adapter.recipeOptions);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new HeroTileClickListener(this, i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
