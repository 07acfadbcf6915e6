package com.garrivia.japaneserecipes.OtherFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garrivia.japaneserecipes.R;
import com.garrivia.japaneserecipes.helpers.AppState;

/**
 * Pages through the forks tutorial: one slide for each image of R.array.tutorials_webpUrls, then
 * an empty page. Swiping onto the empty page, or closing any slide, ends the tutorial.
 */
public class Tutorial_Slider extends FragmentActivity {

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_slider);

        ImageLoader loader = ImageLoader.getInstance();
        // ImageLoader is one instance for the whole process, so it is set up here only when no
        // earlier screen has done so.
        if (!loader.isInited())
            loader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        pager = (ViewPager) findViewById(R.id.pager);
        // The titles and descriptions arrays must be at least as long as the image array, or
        // getItem throws for the last slides.
        pager.setAdapter(new SlidePagerAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.tutorials_webpUrls),
                getResources().getStringArray(R.array.tutorial_titles),
                getResources().getStringArray(R.array.tutorial_descs), loader));
        pager.addOnPageChangeListener(new LastPageListener());
    }

    /**
     * The slides, and after them the empty page that TutorialSlideFragment shows at position 5.
     */
    static class SlidePagerAdapter extends FragmentStatePagerAdapter {
        final String[] imageUrls, titles, descriptions;
        final ImageLoader loader;

        SlidePagerAdapter(FragmentManager fm, String[] imageUrls, String[] titles, String[] descriptions, ImageLoader loader) {
            super(fm);
            this.imageUrls = imageUrls;
            this.titles = titles;
            this.descriptions = descriptions;
            this.loader = loader;
        }

        @Override
        public Fragment getItem(int position) {
            TutorialSlideFragment slide = new TutorialSlideFragment();
            // Past the images, as on the trailing empty page, the slide gets empty texts but still
            // the full URL array and its position.
            if (position < imageUrls.length)
                slide.configure(imageUrls, titles[position], descriptions[position], position, loader);
            else
                slide.configure(imageUrls, "", "", position, loader);
            return slide;
        }

        @Override
        public int getCount() {
            // One page more than there are images: 5 images give 6 pages, slides at positions 0 to
            // 4 and the empty page at 5.
            return imageUrls.length + 1;
        }
    }

    class LastPageListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Selecting the last page, the empty one, counts as finishing the tutorial and closes
            // the screen at once.
            if (position == pager.getAdapter().getCount() - 1) {
                AppState.trackEvent("Tutorials", "Forks tutorial swiped to the end", AppState.language, false);
                finish();
            }
        }
    }
}
