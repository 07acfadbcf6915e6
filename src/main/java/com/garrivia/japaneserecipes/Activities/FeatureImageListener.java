package com.garrivia.japaneserecipes.Activities;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Preloads a premium feature image into the loader's cache; nothing is done when it arrives.
 */
class FeatureImageListener extends SimpleImageLoadingListener {
    /**
     * Held for the handler that started the load; no callback in this class reads it.
     */
    final PremiumInfoHandler owner;

    FeatureImageListener(PremiumInfoHandler owner) {
        this.owner = owner;
    }
}
