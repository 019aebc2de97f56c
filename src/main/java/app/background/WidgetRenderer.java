/*
 * Renders the budget home-screen widget from a JSON state string kept in the "onevaluate_widget"
 * preferences. saveStateAndRefresh stores the string first and then calls buildViews, so drawing
 * reads the newest saved state. buildViews picks one of three displays. With no usable state it
 * shows a prompt to open the app. When the state asks for it, it hides the amounts. Otherwise it
 * shows the label, the amount, an optional progress bar and a caption with a note on how old the
 * data is.
 */
package app.background;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.melralio.plugin.WidgetBudzetu;

import org.json.JSONObject;

public final class WidgetRenderer {
    /**
     * Zapisuje stan i przerysowuje każdy postawiony widget.
     */
    public static void saveStateAndRefresh(
            Context context,
            String stanJson) {
        context.getSharedPreferences("onevaluate_widget", Context.MODE_PRIVATE)
                .edit().putString("stan", stanJson).apply();

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, WidgetBudzetu.class));
        // With no widgets placed, the state is still saved for the next render.
        if (ids.length == 0) return;
        // One RemoteViews is built and shared by every widget id, so all placed widgets show the
        // same content.
        RemoteViews views = buildViews(context);
        for (int id : ids) manager.updateAppWidget(id, views);
    }

    /**
     * Buduje `RemoteViews` z ostatniego zapisanego stanu.
     *
     * Bez stanu (albo gdy użytkownik nie jest zalogowany) pokazuje zachętę
     * do otwarcia aplikacji, a przy włączonej zasłonie ukrywa kwoty.
     *
     * @param context kontekst aplikacji
     * @return widok do wstawienia do AppWidget
     */
    public static RemoteViews buildViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), 2131492978);
        SharedPreferences prefs =
                context.getSharedPreferences(
                        "onevaluate_widget",
                        Context.MODE_PRIVATE);
        String zapisanyStan = prefs.getString("stan", null);
        JSONObject stan = null;
        if (zapisanyStan != null) {
            try {
                JSONObject j = new JSONObject(zapisanyStan);
                // A missing "zalogowany" flag counts as logged in. A false flag, like unparsable
                // JSON, leaves stan null, so the prompt is shown.
                if (j.optBoolean("zalogowany", true)) {
                    stan = j;
                }
            } catch (Exception ignored) {
                stan = null;
            }
        }

        Intent otworz =
                context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());
        views.setOnClickPendingIntent(
                2131296719,
                otworz == null ? null : PendingIntent.getActivity(context, 0, otworz, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intencjaDodawania = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent dodawanie = null;
        if (intencjaDodawania != null) {
            intencjaDodawania.putExtra("onevaluate_akcja", "dodaj-wydatek");
            // Request codes 0 and 1 keep the open and add-expense PendingIntents apart. Both wrap
            // a launch intent that differs only in its extra, and PendingIntent matching ignores
            // extras.
            dodawanie = PendingIntent.getActivity(context, 1, intencjaDodawania, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        views.setOnClickPendingIntent(2131296717, dodawanie);

        if (stan == null) {
            views.setTextViewText(2131296718, "Skarbonka");
            views.setTextViewText(2131296720, "—");
            views.setTextViewText(2131296722, "Otwórz aplikację, żeby wczytać dane");
            views.setViewVisibility(2131296721, View.GONE);
            return views;
        }

        if (stan.optBoolean("zaslona", false)) {
            views.setTextViewText(2131296718, "Kwoty ukryte");
            views.setTextViewText(2131296720, "•••");
            views.setTextViewText(2131296722, "Chroni je blokada odciskiem palca. Stuknij, żeby otworzyć.");
            views.setViewVisibility(2131296721, View.GONE);
            return views;
        }

        views.setTextViewText(2131296718, stan.optString("etykieta", "W tym miesiącu"));
        views.setTextViewText(2131296720, stan.optString("kwota", "—"));

        // A missing or out-of-range "procent" (the default -1, or for example 120) hides the
        // progress bar instead of drawing it.
        int procent = stan.optInt("procent", -1);
        if (procent >= 0 && procent <= 100) {
            views.setViewVisibility(2131296721, View.VISIBLE);
            views.setProgressBar(2131296721, 100, procent, false);
        } else {
            views.setViewVisibility(2131296721, View.GONE);
        }

        // A zero or missing "zapisano" skips the age check and shows the stored caption as it is.
        long zapisano = stan.optLong("zapisano", 0L);
        String podpis;
        if (zapisano > 0) {
            // Age in whole hours, truncated. Data saved 50 h ago gives 50, and 50 / 24 = 2, so the
            // caption says the data is 2 days old; 36 h gives 1 day; under 30 h the stored caption
            // is kept.
            long wiekGodzin = (System.currentTimeMillis() - zapisano) / DateUtils.HOUR_IN_MILLIS;
            if (wiekGodzin < 30) {
                podpis = stan.optString("podpis", "");
            } else if (wiekGodzin / 24 >= 2) {
                podpis = "Dane sprzed " + (wiekGodzin / 24) + " dni — otwórz aplikację";
            } else if (wiekGodzin / 24 == 1L) {
                podpis = "Dane sprzed doby — otwórz aplikację";
            } else {
                podpis = "Dane sprzed " + wiekGodzin + " godz. — otwórz aplikację";
            }
        } else {
            podpis = stan.optString("podpis", "");
        }
        views.setTextViewText(2131296722, podpis);
        return views;
    }
}
