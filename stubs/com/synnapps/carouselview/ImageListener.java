// Stand-in for the CarouselView library's ImageListener: fills the image of each carousel page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
