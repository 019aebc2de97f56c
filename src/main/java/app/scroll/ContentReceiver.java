/*
 * Pastes clipboard-style content into an editable TextView. Content from the input method is
 * handed back unprocessed. Content from any other source is consumed: the first non-null item
 * replaces the selection, and each later item is appended on a new line.
 */
package app.scroll;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

public final class ContentReceiver implements OnReceiveContentListener {
  @Override
  public final ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
    if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
      Log.d("ReceiveContent", "onReceive: " + payload);
    }
    if (payload.getSource() == ContentInfoCompat.SOURCE_INPUT_METHOD) {
      return payload;
    }
    ClipData clip = payload.getClip();
    int flags = payload.getFlags();
    // The view must be a TextView whose text is an Editable; otherwise these casts throw
    // ClassCastException.
    TextView unwrappedView = (TextView) view;
    Editable editable = (Editable) unwrappedView.getText();
    Context context = unwrappedView.getContext();
    boolean hasItem = false;
    for (int i = 0; i < clip.getItemCount(); i++) {
      CharSequence text;
      ClipData.Item item = clip.getItemAt(i);
      // With FLAG_CONVERT_TO_PLAIN_TEXT, text is coerced to plain and spans are dropped; otherwise styling is
      // kept.
      if ((flags & ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
        text = item.coerceToText(context);
        text = text instanceof Spanned ? text.toString() : text;
      } else {
        text = item.coerceToStyledText(context);
      }
      if (text != null) {
        if (!hasItem) {
          int selStart = Selection.getSelectionStart(editable);
          int selEnd = Selection.getSelectionEnd(editable);
          // Selection bounds are -1 when there is no selection, so both are floored at 0. Taking
          // min and max also puts a backwards selection in order.
          int min = Math.max(0, Math.min(selStart, selEnd));
          int max = Math.max(0, Math.max(selStart, selEnd));
          // Collapsing the selection to its end before replacing keeps the cursor after the
          // inserted text, which is where later items are appended.
          Selection.setSelection(editable, max);
          editable.replace(min, max, text);
          hasItem = true;
        } else {
          editable.insert(Selection.getSelectionEnd(editable), "\n");
          editable.insert(Selection.getSelectionEnd(editable), text);
        }
      }
    }
    // Returning null reports that everything was consumed, so no default handling runs.
    return null;
  }
}
