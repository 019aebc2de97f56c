/*
 * Touch listener that scrolls a ListView while the finger is held near one of its edges. Each down
 * or move event turns the touch position into signed horizontal and vertical speeds and stores
 * them in the shared ScrollRamp. If the list can still move vertically, it starts
 * AutoScrollRunnable; the first start in a gesture waits the tap timeout. Up or cancel records a
 * stop point in the ramp. The public flags carry state across these steps.
 */
package app.scroll;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import android.widget.ListView;

/**
 * Auto-scrolls the list when the user touches it and moves the finger to the list's edge.
 */
public final class EdgeAutoScroller implements View.OnTouchListener {

    private static final float DEFAULT_MAXIMUM_EDGE = Float.MAX_VALUE;
    private static final float DEFAULT_MINIMUM_VELOCITY = 315;
    private static final float DEFAULT_MAXIMUM_VELOCITY = 1575;
    private static final float DEFAULT_RELATIVE_VELOCITY = 0.2f;
    private static final float DEFAULT_ACCELERATION = 0.001f;

    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private static final int DEFAULT_MAXIMUM_DURATION = 500;

    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    public final ListView view;

    /**
     * Defaults to false, so onTouch ignores every event until a caller sets it.
     */
    public boolean enabled;
    public boolean scrolling;
    public boolean animating;
    public boolean posted;
    public boolean pressed;

    public final ScrollRamp state = new ScrollRamp();

    public final AccelerateInterpolator interpolator = new AccelerateInterpolator();

    public final float[] speedRatio = {DEFAULT_RELATIVE_VELOCITY, DEFAULT_RELATIVE_VELOCITY};
    public final float[] maxValues = {DEFAULT_MAXIMUM_EDGE, DEFAULT_MAXIMUM_EDGE};
    public final float[] acceleration = {DEFAULT_ACCELERATION, DEFAULT_ACCELERATION};
    public final float[] minVelocity = {DEFAULT_MINIMUM_VELOCITY, DEFAULT_MINIMUM_VELOCITY};
    public final float[] maxVelocity = {DEFAULT_MAXIMUM_VELOCITY, DEFAULT_MAXIMUM_VELOCITY};

    public final ListView listView;

    public final int edgeType;

    public AutoScrollRunnable scrollRunnable;
    public final int delay;

    public static float clamp(float value, float min, float max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Weight in [0,1] for how deep value lies inside an edge zone of width maxValue; value 20 with
     * maxValue 200 gives 1 - 0.1 = 0.9. A zero zone returns 0, which avoids dividing by zero. With
     * edgeType 1, a negative position keeps weight 1 while scrolling.
     */
    public final float computeEdgeWeight(float value, float maxValue) {
        if (maxValue == 0) {
            return 0;
        }
        switch (edgeType) {
            case 0:
            case 1:
                if (value < maxValue) {
                    if (value >= 0) {
                        return 1 - value / maxValue;
                    } else if (scrolling && edgeType == 1) {
                        return 1;
                    }
                }
                break;
            case 2:
                if (value < 0) {
                    return value / -maxValue;
                }
                break;
        }
        return 0;
    }

    public final float computeScrollDelta(int direction, float offset, float scrolledDistance, float velocity) {
        // The edge zone is speedRatio times the size, so a 1000 px view has a 200 px zone;
        // maxValues caps it.
        float maximum = clamp(speedRatio[direction] * scrolledDistance, 0, maxValues[direction]);
        float first = computeEdgeWeight(offset, maximum);
        float second = computeEdgeWeight(scrolledDistance - offset, maximum);
        // Closeness to the far edge minus closeness to the near edge, so a positive weight scrolls
        // forward and a negative one backward. Size 1000 and offset 50 give first 0.75 and second
        // 0, so the weight is -0.75; the interpolator's default curve squares it to -0.5625.
        float weight = second - first;
        float scrollValue;
        
        if (weight < 0) {
          scrollValue = -interpolator.getInterpolation(-weight);
        } else if (weight > 0) {
          scrollValue = interpolator.getInterpolation(weight);
        } else {
          scrollValue = 0;
        }
        
        scrollValue = clamp(scrollValue, -1, 1);

        if (scrollValue == 0) {
            return 0;
        }

        float accelerationValue = acceleration[direction];
        float minimumVelocity = minVelocity[direction];
        float maximumVelocity = maxVelocity[direction];
        // Speed is acceleration times the velocity argument, held within the per-axis bounds.
        // Velocity 1000 gives 1 * 0.5625 = 0.5625; at density 2 that is raised to the 0.63 minimum
        // and returned as -0.63.
        float desiredVelocity = accelerationValue * velocity;

        return scrollValue > 0
                ? clamp(desiredVelocity * scrollValue, minimumVelocity, maximumVelocity)
                : -clamp(-desiredVelocity * scrollValue, minimumVelocity, maximumVelocity);
    }

    public final void runAnimationStep() {
        // While animating is set, only scrolling is cleared and the ramp is left untouched.
        if (animating) {
            scrolling = false;
            return;
        }

        // effectiveRampDown becomes the time since startTime, clamped between 0 and
        // rampDownDuration. With a 500 ms ramp-down, 200 ms elapsed gives 200 and 800 ms gives
        // 500.
        long timestamp = AnimationUtils.currentAnimationTimeMillis();
        int elapsedTime = (int) (timestamp - state.startTime);
        int remainingTime = state.rampDownDuration;

        if (elapsedTime <= remainingTime) {
            remainingTime = elapsedTime < 0 ? 0 : elapsedTime;
        }

        state.effectiveRampDown = remainingTime;
        state.stopValue = state.valueAt(timestamp);
        state.stopTime = timestamp;
    }

    public final boolean canScrollFurther() {
        // Sign of the vertical speed. A zero speed gives 0 / 0, which is NaN, and casting NaN to
        // int gives 0, so the method returns false. Only the vertical axis is checked.
        int roundedDisplacementY = (int) (state.velocityY / Math.abs(state.velocityY));

        if (roundedDisplacementY != 0) {
            int itemCount = listView.getCount();
            if (itemCount != 0) {
                int childCount = listView.getChildCount();
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                // Downward needs unseen items after the visible ones or a last child reaching
                // below the list. Upward needs a first position above 0 or a first child whose top
                // is cut off.
                return roundedDisplacementY > 0
                        ? firstVisiblePosition + childCount < itemCount
                        || listView.getChildAt(childCount - 1).getBottom() > listView.getHeight()
                        : roundedDisplacementY < 0
                        && (firstVisiblePosition > 0 || listView.getChildAt(0).getTop() < 0);
            }
        }
        return false;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // A new gesture clears posted, so its first start waits the tap delay again.
                posted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                runAnimationStep();
                return false;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return false;
        }

        float deltaY = computeScrollDelta(VERTICAL, event.getY(), v.getHeight(), view.getHeight());
        float deltaX = computeScrollDelta(HORIZONTAL, event.getX(), v.getWidth(), view.getWidth());

        state.velocityX = deltaX;
        state.velocityY = deltaY;

        if (!scrolling && canScrollFurther()) {
            if (scrollRunnable == null) {
                scrollRunnable = new AutoScrollRunnable(1, this);
            }

            scrolling = true;
            animating = true;

            // The first start in a gesture is posted after the tap timeout; later starts run the
            // runnable at once.
            if (!posted && delay > 0) {
                view.postOnAnimationDelayed(scrollRunnable, delay);
            } else {
                scrollRunnable.run();
            }
            posted = true;
        }
        // Always false, so the list still receives and handles each touch itself.
        return false;
    }

    public EdgeAutoScroller(ListView view) {
        state.startTime = Long.MIN_VALUE;
        state.stopTime = -1L;
        state.deltaTime = 0L;

        float densityRatio = Resources.getSystem().getDisplayMetrics().density;

        // Pixel speeds are scaled by density, rounded to whole pixels, then divided by 1000. At
        // density 2 the maximum is 3150 / 1000 = 3.15 and the minimum is 630 / 1000 = 0.63.
        maxVelocity[HORIZONTAL] = (int) (DEFAULT_MAXIMUM_VELOCITY * densityRatio + 0.5f) / 1000f;
        maxVelocity[VERTICAL] = maxVelocity[HORIZONTAL];

        minVelocity[HORIZONTAL] = (int) (DEFAULT_MINIMUM_VELOCITY * densityRatio + 0.5f) / 1000f;
        minVelocity[VERTICAL] = minVelocity[HORIZONTAL];
        edgeType = 1;

        maxValues[HORIZONTAL] = DEFAULT_MAXIMUM_EDGE;
        maxValues[VERTICAL] = DEFAULT_MAXIMUM_EDGE;

        speedRatio[HORIZONTAL] = DEFAULT_RELATIVE_VELOCITY;
        speedRatio[VERTICAL] = DEFAULT_RELATIVE_VELOCITY;

        acceleration[HORIZONTAL] = DEFAULT_ACCELERATION;
        acceleration[VERTICAL] = DEFAULT_ACCELERATION;

        delay = TAP_TIMEOUT;

        state.rampUpDuration = DEFAULT_MAXIMUM_DURATION;
        state.rampDownDuration = DEFAULT_MAXIMUM_DURATION;

        this.view = view;
        this.listView = view;
    }
}
