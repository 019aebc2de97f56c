package app.background;

// Błąd uwierzytelnienia lub szyfrowania z kodem błędu.
public final class AuthException extends Exception {
    public final String code;

    public AuthException(String code, String message) {
        super(message);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        // code is not checked and may be null.
        this.code = code;
    }
}
