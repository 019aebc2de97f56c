/*
 * Finishes the unlock flow. The biometric callback delivers a (cipher, error) pair here. The
 * stored Base64 ciphertext is decrypted with the authenticated cipher, and the UTF-8 text goes on
 * to a VaultUnlockHandler as (token, error). In each of the three outcomes, exactly one of those
 * two values is null.
 */
package app.background;

import android.util.Base64;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.Charsets;

import javax.crypto.Cipher;

// Odszyfrowuje szyfrogram zatwierdzonym szyfrem i przekazuje wynik do callbacku.
public final class DecryptCallback extends Lambda implements Function2 {
    public final VaultUnlockHandler callback;
    public final String ciphertext;

    public DecryptCallback(VaultUnlockHandler callback, String ciphertext) {
        super(2);
        this.callback = callback;
        this.ciphertext = ciphertext;
    }

    @Override // Function2
    public final Object invoke(Object first, Object second) {
        Cipher cipher = (Cipher) first;
        AuthException authException = (AuthException) second;
        VaultUnlockHandler vaultUnlockHandler = this.callback;
        // Decryption runs only with no error and a non-null cipher; a successful prompt that
        // carried no CryptoObject gives a null cipher and goes to the else branch.
        if (authException == null && cipher != null) {
            try {
                // NO_WRAP is the same flag EncryptCallback uses to store the text.
                byte[] decrypted = cipher.doFinal(Base64.decode(this.ciphertext, Base64.NO_WRAP));
                Intrinsics.checkNotNull(decrypted);
                vaultUnlockHandler.invoke(new String(decrypted, Charsets.UTF_8), null);
            } catch (Exception e) {
                // Reported under code "odszyfrowanie" whether Base64.decode rejected the text or
                // doFinal failed; a null message is replaced by the default text.
                String message = e.getMessage();
                if (message == null) {
                    message = "Nie uda\u0142o si\u0119 odszyfrowa\u0107.";
                }
                vaultUnlockHandler.invoke(null, new AuthException("odszyfrowanie", message));
            }
        } else {
            // A missing cipher without an error is reported as a cancellation.
            if (authException == null) {
                authException = new AuthException("anulowano", "Nie potwierdzono to\u017csamo\u015bci.");
            }
            vaultUnlockHandler.invoke(null, authException);
        }
        return Unit.INSTANCE;
    }
}
