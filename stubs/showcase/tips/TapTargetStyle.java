// Stand-in for the showcase.tips tutorial library's TapTargetStyle: the dimmed overlay of a tip,
// the shape of the hole around the view, and what a tap on the overlay does.
package showcase.tips;

import android.view.View;

public class TapTargetStyle {

    boolean cancelable;
    TapTargetShape shape = TapTargetShape.Rectangle;
    View.OnClickListener onClickListener;

    /** A cancelable overlay goes away when tapped (unless an OnClickListener handles the tap). */
    public TapTargetStyle setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public TapTargetStyle setShape(TapTargetShape shape) {
        this.shape = shape;
        return this;
    }

    public TapTargetStyle setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        return this;
    }

    public enum TapTargetShape {
        Rectangle, Circle
    }
}
