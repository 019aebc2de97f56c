/*
 * Immutable holder pairing a long time with a string value.
 */
package app.background;

public final class TimedValue {
    public final long time;
    public final String value;

    public TimedValue(long time, String value) {
        this.time = time;
        this.value = value;
    }
}
