/*
 * Static helpers for the interface: display sizes in px, dp-to-px conversion, bitmap scaling, and
 * animations that all run for ANIM_TIME. The margin and width animations share animLayout. It
 * drives a ValueAnimator from one int to the other and writes each frame's value into the view's
 * layout params. One of the private constants chooses which field is written.
 */
package n3cs.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

/**
 * Screen sizes, dp conversion, bitmap scaling and the short view animations of the interface.
 */
public class NUtility {
    /**
     * Length of every animation here. Wall hides click_menu 250 ms after its fade starts.
     */
    static final int ANIM_TIME = 250;
    /**
     * Selectors that tell animLayout which field to write. Only WIDTH works on plain LayoutParams;
     * the other three need margin params.
     */
    private static final int MARGIN_START = 0;
    private static final int MARGIN_END = 1;
    private static final int MARGIN_BOTTOM = 2;
    private static final int WIDTH = 3;

    private static Point getRealSize(Context context) {
        // getRealSize includes the system bars. getScreenWidth and getScreenHeight read the
        // resource display metrics instead, so their values can be smaller.
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * The whole display in px, system bars included.
     */
    public static int getRealScreenWidth(Context context) {
        return getRealSize(context).x;
    }

    public static int getRealScreenHeight(Context context) {
        return getRealSize(context).y;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int toDip(Context context, int dp) {
        // applyDimension multiplies by the display density and the cast truncates. For example, at
        // density 2.75, 10 dp gives 27.5, which is returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        // The given width and height are used exactly as passed, so the aspect ratio is not kept.
        // The true flag turns on filtering while scaling.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void animViewOpacity(View view, float from, float to) {
        // The start alpha is set first, so the fade begins at from whatever alpha the view had.
        // The animate() chain starts by itself and needs no start call.
        view.setAlpha(from);
        view.animate().alpha(to).setDuration(ANIM_TIME);
    }

    public static void animButtonOpacity(Button button, float from, float to) {
        animViewOpacity(button, from, to);
    }

    /**
     * The start margin: left in a left-to-right layout.
     */
    public static void animLeftMargin(View view, int from, int to) {
        animLayout(view, from, to, MARGIN_START);
    }

    /**
     * The end margin: right in a left-to-right layout.
     */
    public static void animRightMargin(View view, int from, int to) {
        animLayout(view, from, to, MARGIN_END);
    }

    public static void animBottomMargin(View view, int from, int to) {
        animLayout(view, from, to, MARGIN_BOTTOM);
    }

    public static void animWidth(View view, int from, int to) {
        animLayout(view, from, to, WIDTH);
    }

    private static void animLayout(final View view, int from, int to, final int what) {
        ValueAnimator anim = ValueAnimator.ofInt(from, to);
        anim.setDuration(ANIM_TIME);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The params are read again on each frame and set back. setLayoutParams is what
                // makes the view lay out again with the new value.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (what == WIDTH) {
                    lp.width = value;
                } else {
                    // Margin animations need the parent to give the view MarginLayoutParams;
                    // otherwise this cast throws on the first frame.
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    if (what == MARGIN_START)
                        mlp.setMarginStart(value);
                    else if (what == MARGIN_END)
                        mlp.setMarginEnd(value);
                    else
                        mlp.bottomMargin = value;
                }
                view.setLayoutParams(lp);
            }
        });
        anim.start();
    }
}
