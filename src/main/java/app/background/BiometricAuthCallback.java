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
        // A missing or unavailable sensor maps to "brak-czytnika", no enrolled biometrics to
        // "brak-wzorca", cancellations to "anulowano", lockouts to "zablokowane", and anything else
        // to "blad". The description becomes the message.
        AuthException authException = new AuthException(errorCode != BiometricPrompt.ERROR_HW_UNAVAILABLE
                ? (errorCode == BiometricPrompt.ERROR_CANCELED || errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) ? "anulowano"
                : (errorCode == BiometricPrompt.ERROR_LOCKOUT || errorCode == BiometricPrompt.ERROR_LOCKOUT_PERMANENT) ? "zablokowane"
                : errorCode != BiometricPrompt.ERROR_NO_BIOMETRICS ? errorCode != BiometricPrompt.ERROR_HW_NOT_PRESENT ? "blad" : "brak-czytnika" : "brak-wzorca"
                : "brak-czytnika", charSequence.toString());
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
