/*
 * Guard that throws IllegalStateException below API 26 (Android 8.0) and returns normally
 * otherwise.
 */
package setup;

import android.os.Build;

// Kanały powiadomień istnieją dopiero od API 26.
public final class ChannelHelper {

    public static void ensureSetup() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw new IllegalStateException("Kanały powiadomień wymagają Androida 8.0 (API 26) lub nowszego.");
        }
    }
}
