package app.background;

import kotlin.jvm.internal.Intrinsics;

// Błąd uwierzytelnienia lub szyfrowania z kodem błędu.
public final class AuthException extends Exception {
    public final String code;

    public AuthException(String code, String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
        // code is not checked and may be null.
        this.code = code;
    }
}
