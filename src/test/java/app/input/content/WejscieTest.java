/*
 * Robolectric checks of two paths. ContentReceiver pastes ClipData into an EditText in place of
 * the selection. CommitContentConnection gives keyboard content to a ContentCallback, or forwards
 * it to the wrapped connection when the callback declines it.
 */
package app.input.content;

import static org.junit.Assert.*;

import android.content.*;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.inputmethod.*;
import android.widget.EditText;
import androidx.core.view.ContentInfoCompat;
import app.scroll.ContentReceiver;
import inputcompat.ContentRequest;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WejscieTest {
    private final EditText pole = new EditText(RuntimeEnvironment.getApplication());
    private final ContentReceiver odbiorca = new ContentReceiver();

    /**
     * Builds a ContentInfoCompat from one or more text items with the given source and flags; at
     * least one text is needed.
     */
    private ContentInfoCompat wklej(int zrodlo, int flagi, CharSequence... teksty) {
        ClipData clip = ClipData.newPlainText("", teksty[0]);
        for (int i = 1; i < teksty.length; i++) clip.addItem(new ClipData.Item(teksty[i]));
        return new ContentInfoCompat.Builder(clip, zrodlo).setFlags(flagi).build();
    }

    /**
     * Pastes a bold "G" into an empty field and counts the StyleSpans kept. Flag 1 is
     * FLAG_CONVERT_TO_PLAIN_TEXT, so it yields 0 and flags 0 yields 1.
     */
    private int pogrubione(int flagi) {
        SpannableString gruby = new SpannableString("G");
        gruby.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, 0);
        pole.setText("");
        odbiorca.onReceiveContent(pole, wklej(1, flagi, gruby));
        return pole.getText().getSpans(0, 1, StyleSpan.class).length;
    }

    @Test
    public void contentReceiverWklejaZamiastZaznaczenia() {
        pole.setText("ab XX cd");
        pole.setSelection(3, 5);
        // Source 1 is the clipboard; null means all of the content was used. The items are joined
        // by a newline and replace the selection from 3 to 5, so the cursor ends at 3 + 3 = 6.
        assertNull(odbiorca.onReceiveContent(pole, wklej(1, 0, "1", "2")));
        assertEquals("ab 1\n2 cd", pole.getText().toString());
        assertEquals("6 6", pole.getSelectionStart() + " " + pole.getSelectionEnd());
        assertEquals(0, pogrubione(1));
        assertEquals(1, pogrubione(0));
        ContentInfoCompat z2 = wklej(2, 0, "x");
        // Source 2 (input method) is handed back unchanged and the field keeps the "G" left by the
        // last pogrubione call.
        assertSame(z2, odbiorca.onReceiveContent(pole, z2));
        assertEquals("G", pole.getText().toString());
    }

    @Test
    public void commitContentConnectionPrzekazujeTresc() {
        Uri uri = Uri.parse("content://a/1"), link = Uri.parse("http://a");
        InputContentInfo tresc = new InputContentInfo(uri, new ClipDescription("gif", new String[0]), link);
        ContentRequest[] dostal = new ContentRequest[1];
        InputContentInfo[] dalej = new InputContentInfo[1];
        boolean[] zjada = {true};
        // The wrapped connection has no target, so commitContent is overridden to record what is
        // forwarded instead of reaching it.
        CommitContentConnection c = new CommitContentConnection(new InputConnectionWrapper(null, false) {
            public boolean commitContent(InputContentInfo i, int f, Bundle b) { dalej[0] = i; return true; }
        }, (r, f, o) -> { dostal[0] = r; return zjada[0]; });
        // When the callback returns true, the content is consumed and never forwarded.
        assertTrue(c.commitContent(tresc, 0, null));
        ContentInfoSource info = dostal[0].info;
        assertEquals("gif", info.getDescription().getLabel());
        assertEquals(List.of(uri, link), List.of(info.getContentUri(), info.getLinkUri()));
        assertNull(dalej[0]);
        zjada[0] = false;
        // When the callback returns false, the same content goes on to the wrapped connection,
        // whose true result is returned.
        assertTrue(c.commitContent(tresc, 0, null));
        assertSame(tresc, dalej[0]);
        // A null content still reaches the callback, with a null request.
        c.commitContent(null, 0, null);
        assertNull(dostal[0]);
    }
}
