package app.background;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.melralio.plugin.SprawdzanieWTle;

import java.util.concurrent.TimeUnit;

/**
 * Decyduje, jak często i przy jakich warunkach odpalić {@link SprawdzanieWTle}.
 *
 * Klucze `baza` i `token` zapisane w `SharedPreferences` są ustawiane
 * przy każdym wywołaniu {@link #scheduleChecks}.
 */
public final class TaskScheduler {

    /**
     * Unique work name. Renaming it would leave work queued under the old name running alongside
     * the new one.
     */
    private static final String NAZWA_PRACY = "onevaluate-sprawdzanie-w-tle";

    /**
     * Ustawia periodyczne sprawdzanie co 30 minut, gdy jest sieć.
     * Zastępuje zadanie o tej samej nazwie, jeśli już istnieje.
     */
    public static void scheduleChecks(
            Context context,
            String baza,
            String token) {
        SharedPreferences prefs = context.getSharedPreferences(
                "onevaluate_tlo",
                Context.MODE_PRIVATE);
        // adres bazowy zapisywany bez końcowych ukośników
        int koniec = baza.length();
        // baza must not be null. Only trailing slashes are dropped, so "api//" becomes "api" and
        // "///" becomes an empty string.
        while (koniec > 0 && baza.charAt(koniec - 1) == '/') {
            koniec--;
        }
        prefs.edit().putString("baza", baza.substring(0, koniec)).apply();
        prefs.edit().putString("token", token).apply();

        PeriodicWorkRequest zadanie =
                new PeriodicWorkRequest.Builder(
                        SprawdzanieWTle.class,
                        30L,
                        TimeUnit.MINUTES)
                        .setConstraints(
                                new Constraints.Builder()
                                        .setRequiredNetworkType(NetworkType.CONNECTED)
                                        .build())
                        .build();

        // REPLACE cancels any work already queued under this name, so each call restarts the
        // 30-minute period with the new request.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                NAZWA_PRACY,
                ExistingPeriodicWorkPolicy.REPLACE,
                zadanie);
    }
}
