/*
 * Decodes Base64 content and writes the bytes under the given name into the public Downloads
 * folder. On Android 10 and newer it inserts a MediaStore Downloads row with the name and MIME
 * type, then writes through the resolver. On older versions it writes the file straight into the
 * Downloads directory. Failures surface as IOException or, for bad Base64,
 * IllegalArgumentException.
 */
package files;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

// Zapisuje plik (treść w Base64) do publicznego katalogu Pobrane.
public final class FileSaver {

    public static void save(Context context, String nazwa, String mime, String dane) throws IOException {
        // Bad Base64 throws IllegalArgumentException; plikZapisz rejects with its message.
        byte[] bajty = Base64.decode(dane, Base64.DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues wartosci = new ContentValues();
            wartosci.put(MediaStore.MediaColumns.DISPLAY_NAME, nazwa);
            wartosci.put(MediaStore.MediaColumns.MIME_TYPE, mime);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, wartosci);
            // insert can return null when the provider refuses the row; that case becomes an
            // IOException.
            if (uri == null) {
                throw new IOException("Nie udało się utworzyć pliku w Pobranych.");
            }
            // The null check sits inside try-with-resources, which allows a null resource and
            // skips closing it.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    throw new IOException("Nie udało się otworzyć pliku do zapisu.");
                }
                out.write(bajty);
            }
        } else {
            File katalog = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The result of mkdirs is not checked; if the directory is still missing, the
            // FileOutputStream below throws instead.
            katalog.mkdirs();
            // FileOutputStream replaces any existing file of the same name.
            try (OutputStream out = new FileOutputStream(new File(katalog, nazwa))) {
                out.write(bajty);
            }
        }
    }
}
