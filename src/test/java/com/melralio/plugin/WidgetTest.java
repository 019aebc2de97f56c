/*
 * Tests home-screen widgets. plugin.widgetZapisz takes a JSON "stan" string, saves it and redraws
 * the budget widget, whose views the tests read through ShadowAppWidgetManager by resource id.
 * Each test first registers a launcher activity and creates one budget widget. The two shortcut
 * widgets are created inside their test. akcja taps a view, takes the next started intent and
 * returns its "onevaluate_akcja" extra after checking that the intent targets this package.
 */
package com.melralio.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.tauri.plugin.Invoke;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final OnevaluatePlugin plugin = new OnevaluatePlugin(Robolectric.buildActivity(FragmentActivity.class).setup().get());
    private final ShadowAppWidgetManager widgety = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
    private int budzet;

    @Before
    public void launcher() {
        // Gives the package a MAIN/LAUNCHER activity that the widgets' tap intents can be resolved
        // to.
        ComponentName c = new ComponentName(RuntimeEnvironment.getApplication(), Activity.class);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
        budzet = widgety.createWidget(WidgetBudzetu.class, 2131492978);
    }

    private Invoke zapisz(String stan) throws Exception {
        Invoke invoke = new Invoke(new JSONObject().put("stan", stan));
        plugin.widgetZapisz(invoke);
        return invoke;
    }

    private String tekst(int id) {
        return ((TextView) widgety.getViewFor(budzet).findViewById(id)).getText().toString();
    }

    private ProgressBar pasek() {
        return widgety.getViewFor(budzet).findViewById(2131296721);
    }

    /**
     * zapisano is the current time minus godzinTemu hours; 30 hours gives 108,000,000 ms earlier.
     * reszta is appended after it, so callers can add keys or repeat one.
     */
    private String stan(String reszta, long godzinTemu) {
        return "{\"etykieta\":\"Marzec\",\"kwota\":\"1200 zł\",\"podpis\":\"Zostało 800 zł\",\"zapisano\":"
                + (System.currentTimeMillis() - godzinTemu * 3_600_000) + reszta + "}";
    }

    private String akcja(View widok, int id) {
        widok.findViewById(id).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap is checked against its
        // own intent.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), i.getPackage());
        return i.getStringExtra("onevaluate_akcja");
    }

    @Test
    public void widgetZapiszRysujeWidgetBudzetu() throws Exception {
        assertTrue(zapisz(stan(",\"procent\":40", 0)).resolved);
        assertEquals("Marzec", tekst(2131296718));
        assertEquals("1200 zł", tekst(2131296720));
        assertEquals("Zostało 800 zł", tekst(2131296722));
        assertEquals(View.VISIBLE, pasek().getVisibility());
        assertEquals(40, pasek().getProgress());

        // kwota appears twice in this JSON; the test expects the later value, "1500 zł", to be
        // drawn.
        zapisz(stan(",\"procent\":75,\"kwota\":\"1500 zł\"", 0));
        assertEquals("1500 zł", tekst(2131296720));
        assertEquals(75, pasek().getProgress());

        // A whitespace-only state is rejected with a message instead of being drawn.
        Invoke pusty = zapisz(" ");
        assertFalse(pusty.resolved);
        assertEquals("Brak stanu widgetu.", pusty.message);
    }

    @Test
    public void widgetBudzetuPokazujeStanyIWiekDanych() throws Exception {
        // Before any save, the widget already shows the prompt to open the app.
        assertEquals("Otwórz aplikację, żeby wczytać dane", tekst(2131296722));
        zapisz(stan(",\"zalogowany\":false", 0));
        assertEquals("Otwórz aplikację, żeby wczytać dane", tekst(2131296722));
        assertEquals(View.GONE, pasek().getVisibility());

        zapisz(stan(",\"zaslona\":true", 0));
        assertEquals("Kwoty ukryte", tekst(2131296718));
        assertEquals("•••", tekst(2131296720));

        // The bar is hidden for percentages outside 0 to 100, as the 101 and -1 cases show.
        zapisz(stan(",\"procent\":101", 0));
        assertEquals(View.GONE, pasek().getVisibility());
        zapisz(stan(",\"procent\":-1", 0));
        assertEquals(View.GONE, pasek().getVisibility());

        // 30 hours reads as one day and 50 hours as 2 days, consistent with age counted in whole
        // days.
        zapisz(stan("", 30));
        assertEquals("Dane sprzed doby — otwórz aplikację", tekst(2131296722));
        zapisz(stan("", 50));
        assertEquals("Dane sprzed 2 dni — otwórz aplikację", tekst(2131296722));
    }

    @Test
    public void dotknieciaWidgetowOtwierajaAplikacjeZAkcja() {
        // Each row pairs the id passed to createWidget with the drawable id that the shortcut's
        // icon must be created from.
        int[][] skroty = {{2131492976, 2131230958}, {2131492977, 2131230955}};
        String[] akcje = {"dodaj-wydatek", "skanuj-paragon"}, teksty = {"Nowy wydatek", "Zeskanuj paragon"};
        for (int i = 0; i < 2; i++) {
            View widok = widgety.getViewFor(widgety.createWidget(i == 0 ? WidgetDodajWydatek.class : WidgetSkanujParagon.class, skroty[i][0]));
            ImageView ikona = widok.findViewById(2131296714);
            assertEquals(skroty[i][1], shadowOf(ikona.getDrawable()).getCreatedFromResId());
            assertEquals(teksty[i], ((TextView) widok.findViewById(2131296716)).getText().toString());
            assertEquals(akcje[i], akcja(widok, 2131296715));
        }
        assertEquals("dodaj-wydatek", akcja(widgety.getViewFor(budzet), 2131296717));
        // Tapping this budget view still opens the app in this package, but carries no action
        // extra.
        assertNull(akcja(widgety.getViewFor(budzet), 2131296719));
    }
}
