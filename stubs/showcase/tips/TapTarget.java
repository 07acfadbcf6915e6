// Stand-in for the showcase.tips tutorial library's TapTarget: the title and text of a tip, and
// where and how it shows beside the view it points at.
package showcase.tips;

import android.view.animation.Animation;

public class TapTarget {

    String title;
    String description;
    boolean shadow;
    int gravity;
    Animation enterAnimation;

    public TapTarget setTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTarget setDescription(String description) {
        this.description = description;
        return this;
    }

    public TapTarget setShadow(boolean shadow) {
        this.shadow = shadow;
        return this;
    }

    /** Gravity.BOTTOM shows the tip below the view, anything else above it. */
    public TapTarget setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TapTarget setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }
}
