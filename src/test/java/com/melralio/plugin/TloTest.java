/*
 * Tests background checking end to end against a local HTTP server. Each test starts the server on
 * a free port; it rereads dane.json on every request. plugin.tloWlacz stores its settings in the
 * "onevaluate_tlo" preferences and enqueues the unique periodic work
 * "onevaluate-sprawdzanie-w-tle". uruchom() then forces one period through the WorkManager test
 * driver, and the assertions read the active notifications, the stored ostatnieId and the widget
 * text. The synchronous executor runs triggered work on the calling thread, so results are visible
 * as soon as uruchom() returns. Each test must stop the static server and restore the default time
 * zone, because tests change both.
 */
package com.melralio.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.tauri.plugin.Invoke;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import serwer.SerwerAplikacji;

@RunWith(RobolectricTestRunner.class)
public class TloTest {
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final OnevaluatePlugin plugin = new OnevaluatePlugin(activity);
    private final SharedPreferences prefs = activity.getSharedPreferences("onevaluate_tlo", Context.MODE_PRIVATE);
    private final NotificationManager nm = activity.getSystemService(NotificationManager.class);
    private final TimeZone strefa = TimeZone.getDefault();
    private File dane;
    private String port;

    @Before
    public void serwer() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(activity,
            new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        dane = new File(activity.getFilesDir(), "dane.json");
        // Port 0 asks the system for a free port. The socket is closed when the block ends, so the
        // server can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) { port = "" + s.getLocalPort(); }
        SerwerAplikacji.main(new String[]{dane.getPath(), port});
    }

    @After
    public void stop() {
        // main reassigns this static field for every test, so each server must be stopped here
        // before the next one binds.
        SerwerAplikacji.serwer.stop(0);
        // ciszaWidgetIOdrzuconyToken changes the default zone, and later tests would otherwise see
        // that zone.
        TimeZone.setDefault(strefa);
    }

    /**
     * naglowki is inserted as raw JSON, not quoted. The widget amount is fixed, and
     * ciszaWidgetIOdrzuconyToken reads it back from the widget.
     */
    private void dane(String token, String naglowki) throws Exception {
        Files.writeString(dane.toPath(), "{\"token\": \"" + token + "\", \"naglowki\": " + naglowki
            + ", \"widget\": {\"kwota\": \"1 234 zł\"}}");
    }

    private Invoke wlacz() throws Exception {
        // The trailing "//" lets tloWlaczZapisujeUstawieniaIPlanujePrace check that the stored
        // base address loses its trailing slashes.
        Invoke invoke = new Invoke(new JSONObject("{\"baza\": \"http://127.0.0.1:" + port + "//\", \"token\": \"t1\"}"));
        plugin.tloWlacz(invoke);
        return invoke;
    }

    private WorkInfo praca() throws Exception {
        List<WorkInfo> l = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("onevaluate-sprawdzanie-w-tle").get();
        assertEquals(1, l.size());
        return l.get(0);
    }

    private void uruchom() throws Exception {
        UUID id = praca().getId();
        // Periodic work runs only when both its period delay and its network constraint count as
        // met. Each call starts one more period of the same work id.
        WorkManagerTestInitHelper.getTestDriver(activity).setPeriodDelayMet(id);
        WorkManagerTestInitHelper.getTestDriver(activity).setAllConstraintsMet(id);
    }

    private String tekst() {
        // Requires exactly one active notification on the "nowosci" channel and returns its body
        // text.
        assertEquals(1, nm.getActiveNotifications().length);
        Notification n = nm.getActiveNotifications()[0].getNotification();
        assertEquals("nowosci", n.getChannelId());
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void tloWlaczZapisujeUstawieniaIPlanujePrace() throws Exception {
        assertTrue(wlacz().resolved);
        assertEquals("http://127.0.0.1:" + port, prefs.getString("baza", null));
        assertEquals("t1", prefs.getString("token", null));
        assertEquals(WorkInfo.State.ENQUEUED, praca().getState());
        assertEquals(NetworkType.CONNECTED, praca().getConstraints().getRequiredNetworkType());
        // 30 minutes is 1,800,000 ms.
        assertEquals(30 * 60_000L, praca().getPeriodicityInfo().getRepeatIntervalMillis());
    }

    @Test
    public void sprawdzaniePokazujeNowosci() throws Exception {
        // Two unseen ids give a count summary rather than a message, and the highest id, 2, is
        // stored as ostatnieId.
        dane("t1", "{\"items\": [{\"id\": 1, \"message\": \"a\"}, {\"id\": 2, \"message\": \"b\"}]}");
        wlacz();
        uruchom();
        assertEquals("Masz 2 nowe powiadomienia.", tekst());
        assertNotNull(nm.getNotificationChannel("nowosci"));
        assertEquals(2, prefs.getLong("ostatnieId", 0));

        nm.cancelAll();
        prefs.edit().remove("ostatnieId").apply();
        // The server data is unchanged, so its ETag equals the first run's, and no notification
        // appears even though ostatnieId was removed.
        uruchom();
        assertEquals(0, nm.getActiveNotifications().length);

        // With ostatnieId 2, only id 3 is new. A single new item shows its own message instead of
        // a count.
        dane("t1", "{\"items\": [{\"id\": 2, \"message\": \"b\"}, {\"id\": 3, \"message\": \"Nowy paragon\"}]}");
        prefs.edit().putLong("ostatnieId", 2).apply();
        uruchom();
        assertEquals("Nowy paragon", tekst());
    }

    @Test
    public void ciszaWidgetIOdrzuconyToken() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The quiet window starts at the current UTC hour and ends two hours later, wrapping past
        // midnight: hour 23 gives od 23 and do 1. During it, no notification is shown and
        // ostatnieId stays 0, but the widget is still refreshed.
        dane("t1", "{\"items\": [{\"id\": 1, \"message\": \"a\"}], \"cisza\": {\"od\": " + h + ", \"do\": " + (h + 2) % 24 + "}}");
        AppWidgetManager awm = AppWidgetManager.getInstance(activity);
        int widget = shadowOf(awm).createWidget(WidgetBudzetu.class, 2131492978);
        wlacz();
        uruchom();
        assertEquals(0, nm.getActiveNotifications().length);
        assertEquals(0, prefs.getLong("ostatnieId", 0));
        assertEquals("1 234 zł", ((TextView) shadowOf(awm).getViewFor(widget).findViewById(2131296720)).getText().toString());

        // Moving the clock 12 hours puts the local hour outside the two-hour window, so the same
        // item is now announced.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+12:00"));
        uruchom();
        assertEquals("a", tekst());

        // The server now expects token t2 while the plugin still sends t1, so it answers 401. The
        // plugin responds by clearing every setting and cancelling the work.
        dane("t2", "{}");
        uruchom();
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(WorkInfo.State.CANCELLED, praca().getState());
    }

    @Test
    public void tloWylaczOdwolujePraceICzysciUstawienia() throws Exception {
        wlacz();
        Invoke invoke = new Invoke(new JSONObject());
        plugin.tloWylacz(invoke);
        assertTrue(invoke.resolved);
        assertTrue(prefs.getAll().isEmpty());
        assertEquals(WorkInfo.State.CANCELLED, praca().getState());
    }
}
