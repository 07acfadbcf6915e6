/*
 * Keeps the hero caption in step with the carousel. On each page selection it shows the item's
 * name in upper case when the item's displayflag is the string true, and otherwise hides the
 * caption container.
 */
package com.garrivia.japaneserecipes.recipedetail;

import android.support.v4.view.ViewPager;
import android.view.View;

class HeroPageChangeListener implements ViewPager.OnPageChangeListener {
    final HomeAdapter adapter;
    final HomeAdapter.HeroViewHolder holder;

    HeroPageChangeListener(HomeAdapter homeAdapter, HomeAdapter.HeroViewHolder heroViewHolder) {
        this.adapter = homeAdapter;
        this.holder = heroViewHolder;
    }

    /**
     * Only page selection matters here; the scrolling callbacks are left empty.
     */
    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        try {
            // The match is case-sensitive, so a flag of TRUE or yes hides the caption; a name of
            // miso soup is shown as MISO SOUP.
            if (this.adapter.heroItems.getJSONObject(i).has("displayflag") && this.adapter.heroItems.getJSONObject(i).getString("displayflag") != null && this.adapter.heroItems.getJSONObject(i).getString("displayflag").equals("true")) {
                this.holder.heroTitle.setText(this.adapter.heroItems.getJSONObject(i).getString("name").toUpperCase());
                this.holder.heroContainer.setVisibility(View.VISIBLE);
                return;
            }
            // INVISIBLE keeps the caption's space reserved, so the layout does not shift
            // between pages.
            this.holder.heroContainer.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            // Any failure, such as a page index past the end of heroItems, also hides the caption;
            // a failure while hiding it is only logged.
            try {
                this.holder.heroContainer.setVisibility(View.INVISIBLE);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
        }
    }
}
