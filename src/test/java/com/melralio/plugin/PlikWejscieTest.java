/*
 * Robolectric checks of plikZapisz, which writes Base64 content into the MediaStore Downloads
 * collection, and of wejsciePobierz, which hands out a widget action from the launch intent, or
 * from onNewIntent, exactly once.
 */
package com.melralio.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Downloads;
import android.util.Base64;
import androidx.fragment.app.FragmentActivity;
import app.tauri.plugin.Invoke;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlikWejscieTest {
    /**
     * The activity starts with the action "skanuj-paragon" in its intent, which the first
     * wejsciePobierz call returns.
     */
    private final FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class,
        new Intent().putExtra("onevaluate_akcja", "skanuj-paragon")).setup().get();
    private final OnevaluatePlugin p = new OnevaluatePlugin(a);
    private final ContentResolver r = a.getContentResolver();

    private Invoke plik(String nazwa, String mime, String dane) throws Exception {
        Invoke i = new Invoke(new JSONObject().put("nazwa", nazwa).put("mime", mime).put("dane", dane));
        p.plikZapisz(i);
        return i;
    }

    // Robolectric's MediaStore alters stored names, so the name is read from the insert.
    private byte[] pobrany(int n, String nazwa, String mime) throws Exception {
        // Row n must belong to the nth insert; the query sorts by _id to match the insert order,
        // while the name is read from the recorded insert itself.
        assertEquals(nazwa, shadowOf(r).getInsertStatements().get(n).getContentValues().getAsString("_display_name"));
        try (Cursor c = r.query(Downloads.EXTERNAL_CONTENT_URI, new String[] {"_id", "mime_type"}, null, null, "_id")) {
            c.moveToPosition(n);
            assertEquals(mime, c.getString(1));
            return r.openInputStream(ContentUris.withAppendedId(Downloads.EXTERNAL_CONTENT_URI, c.getLong(0))).readAllBytes();
        }
    }

    @Test
    public void plikZapiszZapisujeDoPobranych() throws Exception {
        String csv = "data;kwota\n2026-01-02;12,50\n";
        // Flags 0 is Base64.DEFAULT, matching the decoder in FileSaver.
        assertTrue(plik("raport.csv", "text/csv", Base64.encodeToString(csv.getBytes("UTF-8"), 0)).resolved);
        // Zero, -1, newline, carriage return and both byte extremes all have to come back
        // unchanged.
        byte[] bin = {0, -1, 10, 13, -128, 127};
        assertTrue(plik("dane.bin", "application/octet-stream", Base64.encodeToString(bin, 0)).resolved);
        assertEquals(csv, new String(pobrany(0, "raport.csv", "text/csv"), "UTF-8"));
        assertArrayEquals(bin, pobrany(1, "dane.bin", "application/octet-stream"));

        Invoke zle = plik("zle.csv", "text/csv", "nie-Base64");
        assertFalse(zle.resolved);
        // The decoder's own message is passed on as the rejection message.
        assertEquals("bad base-64", zle.message);
        // Still two inserts, because bad Base64 fails before any row is created.
        assertEquals(2, shadowOf(r).getInsertStatements().size());
    }

    private String wejscie(OnevaluatePlugin plugin) throws Exception {
        Invoke i = new Invoke(new JSONObject());
        plugin.wejsciePobierz(i);
        return i.data.toString();
    }

    @Test
    public void wejsciePobierzOddajeAkcjeWidgetuRaz() throws Exception {
        assertEquals("{\"akcja\":\"skanuj-paragon\"}", wejscie(p));
        // A second call, even from a new plugin on the same activity, finds no action left.
        assertEquals("{}", wejscie(p));
        assertEquals("{}", wejscie(new OnevaluatePlugin(a)));
        // onNewIntent supplies the next action, which is handed out once in the same way.
        p.onNewIntent(new Intent().putExtra("onevaluate_akcja", "dodaj-wydatek"));
        assertEquals("{\"akcja\":\"dodaj-wydatek\"}", wejscie(p));
        assertEquals("{}", wejscie(p));
    }
}
