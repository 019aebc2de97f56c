package app.background;

import app.tauri.plugin.Invoke;

import java.util.concurrent.CancellationException;

// Tryb 0: zgłasza wynik zapisu sejfu do wywołania; pozostałe tryby to pomocnicze funkcje jednoargumentowe.
public final class CallbackAdapter extends h2.i_2 implements g2.l_2 {
    /**
     * Mode decides how value and receiver are cast. 0 reports a vault save, 1 formats a collection
     * element, 2 completes a future, and any other mode cuts a substring from a range.
     */
    public final int mode;
    public final Object receiver;

    public CallbackAdapter(int mode, Object receiver) {
        super(1);
        this.mode = mode;
        this.receiver = receiver;
    }

    @Override // g2.l_2
    public final Object e(Object value) {
        switch (this.mode) {
            case 0:
                AuthException authException = (AuthException) value;
                Invoke invoke = (Invoke) this.receiver;
                // A null value means success, and the call resolves with no data.
                if (authException != null) {
                    invoke.reject(authException.getMessage(), authException.code);
                } else {
                    invoke.resolve();
                }
                return U1.g_2.a;
            case 1:
                // An element identical to the receiver is printed as a marker, so a collection
                // containing itself does not recurse.
                return value == ((V1.d_2) this.receiver) ? "(this Collection)" : String.valueOf(value);
            case 2:
                Throwable throwable = (Throwable) value;
                androidx.work.l_2 future = (androidx.work.l_2) this.receiver;
                if (throwable != null) {
                    // Cancellation is forwarded as cancel(true). Other failures complete the
                    // future with their cause, or with the throwable itself when it has no cause.
                    if (throwable instanceof CancellationException) {
                        future.g.cancel(true);
                    } else {
                        K0.k settable = future.g;
                        Throwable cause = throwable.getCause();
                        if (cause == null) {
                            cause = throwable;
                        }
                        settable.j(cause);
                    }
                } else if (!future.g.isDone()) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                return U1.g_2.a;
            default:
                l2.a_2 range = (l2.c_2) value;
                h2.h_2.e("it", range);
                CharSequence charSequence = (CharSequence) this.receiver;
                h2.h_2.e("<this>", charSequence);
                // The end index is h + 1, so the range end is inclusive. Example: range 2..4 gives
                // the characters at 2, 3 and 4.
                return charSequence.subSequence(range.g, range.h + 1).toString();
        }
    }
}
