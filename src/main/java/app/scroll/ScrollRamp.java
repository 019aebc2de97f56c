package app.scroll;

/**
 * Speed ramp of {@link EdgeAutoScroller}: 0 to 0.5 over rampUpDuration, after stopTime from
 * (1 - stopValue) to 1 over effectiveRampDown. Velocities are in px/ms.
 */
public final class ScrollRamp {

    public long startTime;
    public long stopTime;
    public long deltaTime;
    public int rampUpDuration;
    public int rampDownDuration;
    public int effectiveRampDown;
    public float stopValue;
    public float velocityX;
    public float velocityY;

    public float valueAt(long now) {
        if (now < startTime) {
            return 0;
        }
        if (stopTime < 0 || now < stopTime) {
            if (rampUpDuration <= 0) {
                return 0.5f;
            }
            return EdgeAutoScroller.clamp((now - startTime) / (float) rampUpDuration, 0, 1) * 0.5f;
        }
        if (effectiveRampDown <= 0) {
            return 1;
        }
        return (1 - stopValue)
                + stopValue * EdgeAutoScroller.clamp((now - stopTime) / (float) effectiveRampDown, 0, 1);
    }
}
