/*
 * Turns one argument into a result, and the branch is picked by mode. Mode 0 settles a Tauri
 * Invoke from an optional AuthException. EncryptCallback calls it with null on success and with an
 * AuthException on failure. Mode 1 renders an element as text and mode 2 completes a
 * SettableFuture from a Throwable. Any other mode cuts a substring out of the receiver by an
 * IntRange. The meaning of receiver depends on mode, so the two must be paired correctly when the
 * object is built.
 */
package app.background;

import app.tauri.plugin.Invoke;

import androidx.work.impl.utils.futures.SettableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

import java.util.concurrent.CancellationException;

// Tryb 0: zgłasza wynik zapisu sejfu do wywołania; pozostałe tryby to pomocnicze funkcje jednoargumentowe.
public final class CallbackAdapter extends Lambda implements Function1 {
    /**
     * Picks the branch in invoke; every value other than 0, 1 and 2 takes the substring branch.
     */
    public final int mode;
    /**
     * Its type follows mode: an Invoke for 0, the object compared by identity for 1, a
     * SettableFuture for 2 and a CharSequence otherwise; invoke casts it unchecked, so a mismatch
     * throws ClassCastException.
     */
    public final Object receiver;

    public CallbackAdapter(int mode, Object receiver) {
        super(1);
        this.mode = mode;
        this.receiver = receiver;
    }

    @Override // Function1
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                AuthException authException = (AuthException) value;
                Invoke invoke = (Invoke) this.receiver;
                // A non-null error rejects with the exception's message and its code, such as
                // "szyfrowanie" or "anulowano"; null resolves the call with no payload.
                if (authException != null) {
                    invoke.reject(authException.getMessage(), authException.code);
                } else {
                    invoke.resolve();
                }
                return Unit.INSTANCE;
            case 1:
                return value == this.receiver ? "(this Collection)" : String.valueOf(value);
            case 2:
                Throwable throwable = (Throwable) value;
                SettableFuture future = (SettableFuture) this.receiver;
                if (throwable != null) {
                    // Cancellation cancels the future with the interrupt flag set instead of
                    // recording an exception.
                    if (throwable instanceof CancellationException) {
                        future.cancel(true);
                    } else {
                        // Unwraps exactly one level, so an ExecutionException wrapping an
                        // IOException is reported as the IOException; a throwable with no cause is
                        // reported as is.
                        Throwable cause = throwable.getCause();
                        if (cause == null) {
                            cause = throwable;
                        }
                        future.setException(cause);
                    }
                } else if (!future.isDone()) {
                    // A null throwable means normal completion, and by then the future must
                    // already be done, otherwise the requirement fails.
                    throw new IllegalArgumentException("Failed requirement.");
                }
                return Unit.INSTANCE;
            default:
                IntProgression range = (IntRange) value;
                Intrinsics.checkNotNullParameter(range, "it");
                CharSequence charSequence = (CharSequence) this.receiver;
                Intrinsics.checkNotNullParameter(charSequence, "<this>");
                // The end index is getLast() + 1, so the range end is inclusive. Example: range 2..4 gives
                // the characters at 2, 3 and 4.
                return charSequence.subSequence(range.getFirst(), range.getLast() + 1).toString();
        }
    }
}
