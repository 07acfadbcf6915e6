/*
 * Renders one page of a tutorial. configure must be called before the view is created, to supply
 * the image URLs, title, description, position and image loader; otherwise the page shows only its
 * bare layout. onCreateView picks a layout by position and wires a close button on every page
 * except 0. On configured pages it loads that position's image, sets the texts in Roboto fonts and
 * marks the matching dot black. Position 5 gets an empty layout with none of this.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garrivia.japaneserecipes.R;

public class TutorialSlideFragment extends Fragment {
    /**
     * Set only by configure, and checked before any content is filled in.
     */
    boolean configured = false;
    int slidePosition;
    String imageUrls[],title,description;
    ImageLoader loader;


    /**
     * Creates a new Typeface from the asset on every call; nothing is cached.
     */
    public static Typeface getMediumTypeface(Context context) {

        return (Typeface.createFromAsset(context.getAssets(), "Roboto-Medium.ttf"));

    }
    public static Typeface getLightTypeface(Context context) {

        return (Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf"));

    }

    public TutorialSlideFragment() {

    }
    /**
     * urls is indexed by pos, so it needs more than pos entries, for example at least five for
     * position 4.
     */
    public void configure(String urls[],String title,String description,int pos, ImageLoader imageLoader){
        slidePosition = pos;
        this.title = title;
        imageUrls=urls;
        this.description=description;
        loader = imageLoader;
        configured=true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         ViewGroup rootView;
        // Position 5 takes this branch alone, so it gets no close button and no content.
        if(slidePosition==5) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page_empty, container, false);
        } else {
            if(slidePosition==0) {
                rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_start, container, false);
            }else {
                if(slidePosition==2){
                    rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page_top_dock, container, false);

                }else{
                    if(slidePosition==3){
                        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page_95, container, false);

                    }else {
                        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
                    }

                }
            }
        // Page 0 gets no close listener. On every other page the layout must contain close_button,
        // or this call throws.
        if(slidePosition!=0)
        {
            ImageButton close = (ImageButton) rootView.findViewById(R.id.close_button);
            close.setOnClickListener(new TutorialCloseListener(this));
        }

        // Unconfigured pages keep the layout's default text and image.
        if (configured) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.tut_imageView);
            TextView titleText = (TextView) rootView.findViewById(R.id.tutorial_title);
            TextView descText = (TextView) rootView.findViewById(R.id.tutorial_desc);
            loader.displayImage(imageUrls[slidePosition], imageView);
            titleText.setTypeface(TutorialSlideFragment.getMediumTypeface(getActivity()));
            descText.setTypeface(TutorialSlideFragment.getLightTypeface(getActivity()));
            titleText.setText(title);
            descText.setText(description);
            ImageView scrollDot=null;
            // Dots 1 to 5 map to positions 0 to 4. Any other position leaves scrollDot null, and
            // the catch below absorbs the exception that follows.
            switch(slidePosition)
            {
                case 0:scrollDot=(ImageView) rootView.findViewById(R.id.dot1);
                    break;
                case 1:scrollDot=(ImageView) rootView.findViewById(R.id.dot2);
                    break;
                case 2:scrollDot=(ImageView) rootView.findViewById(R.id.dot3);
                    break;
                case 3:scrollDot=(ImageView) rootView.findViewById(R.id.dot4);
                    break;
                case 4:scrollDot=(ImageView) rootView.findViewById(R.id.dot5);
                    break;
            }

            try {
                scrollDot.setImageResource(R.drawable.scrolldot_black);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        }
        return rootView;
    }

}
