/*
 * Runnable that, in mode 1, moves an EdgeAutoScroller's ListView by one animation frame and
 * reposts itself while scrolling goes on. It shares the scroller's scrolling, animating and
 * pressed flags and its ScrollRamp, and clears them as frames pass. Other modes do nothing.
 */
package app.scroll;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

// Mode 1: one animation frame of an EdgeAutoScroller (target).
public final class AutoScrollRunnable implements Runnable {

    /**
     * Picks the action that run performs; only 1 is handled.
     */
    public final int mode;
    public final Object target;

    public AutoScrollRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        if (mode == 1) {
            scrollFrame((EdgeAutoScroller) target);
        }
    }

    private void scrollFrame(EdgeAutoScroller scroller) {
        // When the scroller has cleared scrolling, the runnable returns without reposting, which
        // ends the frame chain.
        if (!scroller.scrolling) {
            return;
        }
        ScrollRamp state = scroller.state;
        // On the first frame after a start, the ramp is reset: stopTime -1 means no stop has been
        // asked for yet, and deltaTime equal to startTime makes the first frame's elapsed time 0.
        if (scroller.animating) {
            scroller.animating = false;
            state.startTime = AnimationUtils.currentAnimationTimeMillis();
            state.stopTime = -1;
            state.deltaTime = state.startTime;
            state.stopValue = 0.5f;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The chain ends once the ramp-down after a stop has fully passed, or when the list cannot
        // scroll any further.
        if ((state.stopTime > 0 && now > state.stopTime + state.effectiveRampDown) || !scroller.canScrollFurther()) {
            scroller.scrolling = false;
            return;
        }
        ListView list = scroller.listView;
        if (scroller.pressed) {
            // Ends the list's own press handling (item highlight, long press).
            scroller.pressed = false;
            long t = SystemClock.uptimeMillis();
            MotionEvent cancel = MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            list.onTouchEvent(cancel);
            cancel.recycle();
        }
        float value = state.valueAt(now);
        // 4v(1 - v): 0 at rest, full speed at 0.5, 0 again at the end of the ramp-down.
        float factor = 4 * value * (1 - value);
        // Worked example: at value 0.25 the factor is 0.75; 16 ms after the last frame with
        // velocityY 2 px/ms, the list scrolls by (int)(16 * 0.75 * 2) = 24 px.
        long elapsed = now - state.deltaTime;
        state.deltaTime = now;
        list.scrollListBy((int) (elapsed * factor * state.velocityY));
        // Reposts itself for the next animation frame; only the checks above stop the chain.
        list.postOnAnimation(this);
    }
}
