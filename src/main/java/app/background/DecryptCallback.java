package app.background;

import android.util.Base64;

import g2.p_2;

import java.nio.charset.Charset;

import javax.crypto.Cipher;

// Odszyfrowuje szyfrogram zatwierdzonym szyfrem i przekazuje wynik do callbacku.
public final class DecryptCallback extends h2.i_2 implements p_2 {
    public final VaultUnlockHandler callback;
    public final String ciphertext;

    public DecryptCallback(VaultUnlockHandler callback, String ciphertext) {
        super(2);
        this.callback = callback;
        this.ciphertext = ciphertext;
    }

    @Override // g2.p_2
    public final Object c(Object first, Object second) {
        Cipher cipher = (Cipher) first;
        AuthException authException = (AuthException) second;
        VaultUnlockHandler vaultUnlockHandler = this.callback;
        // Decryption runs only when authentication returned a cipher and no error.
        if (authException == null && cipher != null) {
            try {
                // Flag 2 is Base64.NO_WRAP, the same flag EncryptCallback uses to store the text.
                byte[] decrypted = cipher.doFinal(Base64.decode(this.ciphertext, 2));
                h2.h_2.b(decrypted);
                Charset charset = o2.a_2.a;
                vaultUnlockHandler.c(new String(decrypted, charset), null);
            } catch (Exception e) {
                String message = e.getMessage();
                if (message == null) {
                    message = "Nie uda\u0142o si\u0119 odszyfrowa\u0107.";
                }
                vaultUnlockHandler.c(null, new AuthException("odszyfrowanie", message));
            }
        } else {
            // No error but no cipher counts as a cancellation.
            if (authException == null) {
                authException = new AuthException("anulowano", "Nie potwierdzono to\u017csamo\u015bci.");
            }
            vaultUnlockHandler.c(null, authException);
        }
        return U1.g_2.a;
    }
}
