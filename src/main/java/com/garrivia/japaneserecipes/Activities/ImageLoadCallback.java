package com.garrivia.japaneserecipes.Activities;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Preloads a downloaded recipe's image into the loader's cache; nothing is done when it arrives.
 */
class ImageLoadCallback extends SimpleImageLoadingListener {
    /**
     * Held for the handler that started the load; no callback in this class reads it.
     */
    final RecipeCacheHandler owner;

    ImageLoadCallback(RecipeCacheHandler owner) {
        this.owner = owner;
    }
}
