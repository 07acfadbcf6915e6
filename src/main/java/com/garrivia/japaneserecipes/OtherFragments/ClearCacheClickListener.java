/*
 * Clears the disk cache of the shared Universal Image Loader instance when its view is clicked.
 * Images held in the memory cache are not touched.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

class ClearCacheClickListener implements View.OnClickListener {
    final DevOptionsFragment fragment;

    ClearCacheClickListener(DevOptionsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        ImageLoader.getInstance().clearDiskCache();
    }
}
