// Stand-in for the CarouselView library's CarouselView: a pager of images, each filled by the
// ImageListener, that slides to the next page every few seconds while shown; a slide lasts the
// page transform interval.
package com.synnapps.carouselview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarouselView extends FrameLayout {

    /**
     * This interval is fixed here, while the CarouselView library lets setSlideInterval change it.
     */
    private static final int SLIDE_INTERVAL_MS = 3500;

    private final ViewPager pager;
    private ImageListener imageListener;
    private int pageCount;
    private int pageTransformInterval = 400;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            if (imageListener != null) {
                imageListener.setImageForPosition(position, image);
            }
            container.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private final Runnable slider = new Runnable() {
        @Override
        public void run() {
            slideToNext();
            postDelayed(this, SLIDE_INTERVAL_MS);
        }
    };

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPageCount(int count) {
        pageCount = count;
        adapter.notifyDataSetChanged();
    }

    public void setImageListener(ImageListener listener) {
        imageListener = listener;
        pager.setAdapter(adapter);
    }

    public void setPageTransformInterval(int milliseconds) {
        pageTransformInterval = milliseconds;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pager.addOnPageChangeListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(slider, SLIDE_INTERVAL_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(slider);
        super.onDetachedFromWindow();
    }

    private void slideToNext() {
        if (pageCount < 2 || pager.isFakeDragging()) {
            return;
        }
        int next = (pager.getCurrentItem() + 1) % pageCount;
        if (next == 0 || pager.getWidth() == 0 || !pager.beginFakeDrag()) {
            pager.setCurrentItem(next, false);
            return;
        }
        ValueAnimator drag = ValueAnimator.ofInt(0, pager.getWidth());
        drag.setDuration(pageTransformInterval);
        drag.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private int dragged;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int to = (int) animation.getAnimatedValue();
                pager.fakeDragBy(dragged - to);
                dragged = to;
            }
        });
        drag.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pager.endFakeDrag();
            }
        });
        drag.start();
    }
}
