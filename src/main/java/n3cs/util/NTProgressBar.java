/*
 * A TextView that, while shown, animates its background drawable's level from 0 to 10000 every 2
 * seconds at a linear rate, repeating forever. hide makes it invisible and cancels the animation.
 */
package n3cs.util;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class NTProgressBar extends TextView {
    ObjectAnimator anim = null;
    public NTProgressBar(Context context) {
        super(context);
    }

    public NTProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NTProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Cancels any running animator first, so repeated show calls do not stack animations.
        if (anim != null)
            anim.cancel();
        // The level change is visible only if the background drawable draws by level, as
        // ClipDrawable does.
        anim = ObjectAnimator.ofInt(getBackground(), "level", 0, 10000);
        anim.setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.start();
    }

    public void hide() {
        setVisibility(INVISIBLE);
        if (anim != null)
            anim.cancel();
        anim = null;
    }
}
