// Stand-in for the showcase.tips tutorial library's TapTargetSequence: shows a tip over the
// activity, a dimmed overlay with an outline around the view and the tip's title and text, until
// cleanUp() removes it. With Trigger.Click, tapping the view also removes it and clicks the view.
package showcase.tips;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TapTargetSequence {

    private final Activity activity;
    private Trigger trigger;
    private TapTarget tapTarget = new TapTarget();
    private TapTargetStyle style = new TapTargetStyle();
    private FrameLayout overlay;

    private TapTargetSequence(Activity activity) {
        this.activity = activity;
    }

    public static TapTargetSequence init(Activity activity) {
        return new TapTargetSequence(activity);
    }

    public TapTargetSequence with(Trigger trigger) {
        this.trigger = trigger;
        return this;
    }

    public TapTargetSequence setTapTarget(TapTarget tapTarget) {
        this.tapTarget = tapTarget;
        return this;
    }

    public TapTargetSequence setStyle(TapTargetStyle style) {
        this.style = style;
        return this;
    }

    public TapTargetSequence playOn(final View target) {
        cleanUp();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(0xAA000000);
        overlay.setOnClickListener(v -> {
            if (style.onClickListener != null) {
                style.onClickListener.onClick(v);
            } else if (style.cancelable) {
                cleanUp();
            }
        });

        GradientDrawable outline = new GradientDrawable();
        outline.setShape(style.shape == TapTargetStyle.TapTargetShape.Circle ? GradientDrawable.OVAL
                : GradientDrawable.RECTANGLE);
        outline.setStroke(6, Color.WHITE);
        View hole = new View(activity);
        hole.setBackground(outline);
        FrameLayout.LayoutParams holeParams = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
        holeParams.leftMargin = at[0];
        holeParams.topMargin = at[1];
        if (trigger == Trigger.Click) {
            hole.setOnClickListener(v -> {
                cleanUp();
                target.performClick();
            });
        }
        overlay.addView(hole, holeParams);

        LinearLayout tip = new LinearLayout(activity);
        tip.setOrientation(LinearLayout.VERTICAL);
        tip.setPadding(32, 16, 32, 16);
        tip.addView(text(tapTarget.title, 20, Typeface.BOLD));
        tip.addView(text(tapTarget.description, 16, Typeface.NORMAL));
        FrameLayout.LayoutParams tipParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if ((tapTarget.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            tipParams.topMargin = at[1] + target.getHeight();
        } else {
            tipParams.gravity = Gravity.BOTTOM;
            tipParams.bottomMargin = activity.getWindow().getDecorView().getHeight() - at[1];
        }
        overlay.addView(tip, tipParams);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (tapTarget.enterAnimation != null) {
            tip.startAnimation(tapTarget.enterAnimation);
        }
        return this;
    }

    /** Removes the tip, if it is showing. */
    public void cleanUp() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }

    private TextView text(String value, int sizeSp, int typefaceStyle) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(sizeSp);
        view.setTypeface(Typeface.DEFAULT, typefaceStyle);
        view.setTextColor(Color.WHITE);
        if (tapTarget.shadow) {
            view.setShadowLayer(4, 2, 2, Color.BLACK);
        }
        return view;
    }

    public enum Trigger {
        Click
    }
}
