/*
 * Builds the "nowosci" notification channel at default importance and sets its description.
 * Neither method registers the channel with NotificationManager.
 */
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import androidx.annotation.RequiresApi;

// Kanał "nowosci", do którego sprawdzanie w tle wysyła powiadomienia (API 26+).
@RequiresApi(26)
public final class ChannelFactory {

    public static NotificationChannel create() {
        return new NotificationChannel("nowosci", "Nowości", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static void configure(NotificationChannel kanal) {
        kanal.setDescription("Nowe powiadomienia z OneValuate");
    }
}
