/*
 * Finishes the enrolment flow. It receives (cipher, error) from the biometric callback and
 * encrypts the plain text as UTF-8 bytes. It then stores the Base64 ciphertext and the cipher's IV
 * under "szyfrogram" and "iv" in the private preferences file "onevaluate_sejf". Any failure
 * removes both entries and the key alias "onevaluate_sejf_v1" from AndroidKeyStore, whether
 * authentication failed or encryption threw. The result always reaches the CallbackAdapter, as
 * null on success or as an AuthException.
 */
package app.background;

import android.content.Context;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

import java.security.KeyStore;

import javax.crypto.Cipher;

// Szyfruje przekazaną wartość i zapisuje szyfrogram z IV; przy błędzie czyści sejf i klucz, a wynik zgłasza do callbacku.
public final class EncryptCallback extends Lambda implements Function2 {
    public final FragmentActivity context;
    public final CallbackAdapter callback;
    public final String plainText;

    public EncryptCallback(FragmentActivity context, CallbackAdapter callback, String plainText) {
        super(2);
        this.context = context;
        this.callback = callback;
        this.plainText = plainText;
    }

    @Override // Function2
    public final Object invoke(Object first, Object second) {
        Cipher cipher = (Cipher) first;
        AuthException authException = (AuthException) second;
        CallbackAdapter callbackAdapter = this.callback;
        Context context = this.context;
        if (authException == null && cipher != null) {
            try {
                byte[] bytes = this.plainText.getBytes(Charsets.UTF_8);
                Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                byte[] encrypted = cipher.doFinal(bytes);
                // The IV is read from the cipher after doFinal, and both values go into one
                // editor, so apply() writes them together; apply() returns before the data reaches
                // disk.
                context.getSharedPreferences("onevaluate_sejf", Context.MODE_PRIVATE).edit().putString("szyfrogram", Base64.encodeToString(encrypted, Base64.NO_WRAP)).putString("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)).apply();
                callbackAdapter.invoke(null);
            } catch (Exception e) {
                // Removing the entries here also discards any earlier vault, so a failed
                // re-encryption leaves no stale ciphertext paired with a new key.
                context.getSharedPreferences("onevaluate_sejf", Context.MODE_PRIVATE).edit().remove("szyfrogram").remove("iv").apply();
                try {
                    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                    // The AndroidKeyStore must be loaded with a null parameter before use; errors
                    // during key deletion are swallowed so the original error is still reported.
                    keyStore.load(null);
                    keyStore.deleteEntry("onevaluate_sejf_v1");
                } catch (Exception ignored) {
                }
                String message = e.getMessage();
                if (message == null) {
                    message = "Nie uda\u0142o si\u0119 zaszyfrowa\u0107.";
                }
                callbackAdapter.invoke(new AuthException("szyfrowanie", message));
            }
        } else {
            // Same cleanup as the catch branch, so a cancelled or failed prompt also removes the
            // stored vault and its key.
            context.getSharedPreferences("onevaluate_sejf", Context.MODE_PRIVATE).edit().remove("szyfrogram").remove("iv").apply();
            try {
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                keyStore.deleteEntry("onevaluate_sejf_v1");
            } catch (Exception ignored) {
            }
            // A null cipher without an error is treated as a cancellation.
            if (authException == null) {
                authException = new AuthException("anulowano", "Nie potwierdzono to\u017csamo\u015bci.");
            }
            callbackAdapter.invoke(authException);
        }
        return Unit.INSTANCE;
    }
}
