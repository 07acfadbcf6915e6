package com.garrivia.japaneserecipes.recipedetail;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Shows a grid card's thumbnail; the image view is filled by the loader itself.
 */
class ThumbnailLoadListener extends SimpleImageLoadingListener {
    /**
     * No callbacks are overridden, so every loading event keeps the empty defaults of
     * SimpleImageLoadingListener.
     */
    final RecipeGridAdapter owner;

    ThumbnailLoadListener(RecipeGridAdapter owner) {
        this.owner = owner;
    }
}
