package app.background;

import androidx.biometric.BiometricPrompt;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import javax.crypto.Cipher;

// Zamienia wynik uwierzytelnienia (szyfr lub kod błędu) na wywołanie callbacku.
public final class BiometricAuthCallback extends BiometricPrompt.AuthenticationCallback {
    public final Function2 callback;

    public BiometricAuthCallback(Function2 listener) {
        this.callback = listener;
    }

    @Override // BiometricPrompt.AuthenticationCallback
    public final void onAuthenticationError(int errorCode, CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "opis");
        // 1 and 12 map to "brak-czytnika", 11 to "brak-wzorca", 5, 10 and 13 to "anulowano", 7 and
        // 9 to "zablokowane", and anything else to "blad". The description becomes the message.
        AuthException authException = new AuthException(errorCode != 1 ? (errorCode == 5 || errorCode == 10 || errorCode == 13) ? "anulowano" : (errorCode == 7 || errorCode == 9) ? "zablokowane" : errorCode != 11 ? errorCode != 12 ? "blad" : "brak-czytnika" : "brak-wzorca" : "brak-czytnika", charSequence.toString());
        this.callback.invoke(null, authException);
    }

    @Override // BiometricPrompt.AuthenticationCallback
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Cipher cipher;
        Intrinsics.checkNotNullParameter(result, "result");
        BiometricPrompt.CryptoObject crypto = result.getCryptoObject();
        // Without a crypto object the cipher is null, which the listeners treat as a cancellation.
        if (crypto != null) {
            cipher = crypto.getCipher();
        } else {
            cipher = null;
        }
        this.callback.invoke(cipher, null);
    }
}
