package com.garrivia.japaneserecipes.ui;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Preloads a premium feature image into the loader's cache; nothing is done when it arrives.
 */
class ListImageLoadingListener extends SimpleImageLoadingListener {
    final PremiumInfoHandler owner;

    /**
     * Only the owner is stored. No loading callback is overridden, so every event uses the empty
     * defaults.
     */
    ListImageLoadingListener(PremiumInfoHandler owner) {
        this.owner = owner;
    }
}
