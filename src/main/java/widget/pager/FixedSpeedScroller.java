/*
 * Slows every scroll started through startScroll by stretching its requested duration; each
 * constructor passes straight through to Scroller.
 */
package widget.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

    private final double mScrollFactor = 3;    

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator,
            boolean flywheel) {
        super(context, interpolator, flywheel);
    }
    

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The cast comes after the multiply, so a 250 ms request runs for 750 ms, and any
        // fractional part is dropped.
        super.startScroll(startX, startY, dx, dy, (int)(duration * mScrollFactor));
    }
}
