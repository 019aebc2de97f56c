package app.background;

import android.content.Context;
import android.content.SharedPreferences;

public final class EtagStore {
  public final SharedPreferences prefs;

  public EtagStore(Context context) {
    // This is the same preferences file TaskScheduler writes, so the keys here share a namespace
    // with "baza" and "token".
    this.prefs = context.getSharedPreferences("onevaluate_tlo", Context.MODE_PRIVATE);
  }

  /**
   * Zapisuje etag pod danym kluczem albo go usuwa, gdy etag jest pusty.
   *
   * @param klucz końcówka klucza (po "etag:"), pod którym trzymany jest etag
   * @param etag etag do zapisania
   */
  public final void saveEtag(String klucz, String etag) {
    // A null or whitespace-only etag removes the key instead of storing a blank one. Keys are
    // "etag:" plus klucz, and klucz must not be null.
    if (etag == null || etag.isBlank()) {
      prefs.edit().remove("etag:".concat(klucz)).apply();
    } else {
      prefs.edit().putString("etag:".concat(klucz), etag).apply();
    }
  }
}
