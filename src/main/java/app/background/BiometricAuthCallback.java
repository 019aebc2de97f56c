package app.background;

import I0.n_2;

import androidx.work.A_2;

import g2.p_2;

import javax.crypto.Cipher;

import q.r_2;

// Zamienia wynik uwierzytelnienia (szyfr lub kod błędu) na wywołanie callbacku.
public final class BiometricAuthCallback extends A_2 {
    public final h2.i_2 callback;

    public BiometricAuthCallback(p_2 listener) {
        super(0);
        // The listener must also be an h2.i_2, or this cast throws ClassCastException.
        this.callback = (h2.i_2) listener;
    }

    @Override // androidx.work.A_2
    public final void o(int errorCode, CharSequence charSequence) {
        h2.h_2.e("opis", charSequence);
        // 1 and 12 map to "brak-czytnika", 11 to "brak-wzorca", 5, 10 and 13 to "anulowano", 7 and
        // 9 to "zablokowane", and anything else to "blad". The description becomes the message.
        AuthException authException = new AuthException(errorCode != 1 ? (errorCode == 5 || errorCode == 10 || errorCode == 13) ? "anulowano" : (errorCode == 7 || errorCode == 9) ? "zablokowane" : errorCode != 11 ? errorCode != 12 ? "blad" : "brak-czytnika" : "brak-wzorca" : "brak-czytnika", charSequence.toString());
        ((p_2) this.callback).c(null, authException);
    }

    @Override // androidx.work.A_2
    public final void p(r_2 result) {
        Cipher cipher;
        h2.h_2.e("result", result);
        n_2 crypto = result.a;
        // Without a crypto object the cipher is null, which the listeners treat as a cancellation.
        if (crypto != null) {
            cipher = (Cipher) crypto.h;
        } else {
            cipher = null;
        }
        p_2 listener = (p_2) this.callback;
        listener.c(cipher, null);
    }
}
