/*
 * Mode 0 is the last step of unlocking. DecryptCallback calls it with (token, error), and it
 * either rejects the Tauri Invoke or resolves it with an object holding the token. The other modes
 * search a CharSequence from a start index for the earliest offset where any string from the
 * payload list begins. They return a Pair of (offset, length of the matched entry), or null. The
 * payload is an Invoke for mode 0 and a List of String otherwise; invoke casts it without
 * checking.
 */
package app.background;

import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

// Tryb 0: przekazuje token z otwartego sejfu (lub błąd) do wywołania; pozostałe tryby szukają pierwszego pasującego napisu.
public final class VaultUnlockHandler extends Lambda implements Function2 {
    public final int mode;
    public final Object payload;

    public VaultUnlockHandler(int mode, Object payload) {
        super(2);
        this.mode = mode;
        this.payload = payload;
    }

    @Override // Function2
    public final Object invoke(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                String token = (String) first;
                AuthException authException = (AuthException) second;
                Invoke invoke = (Invoke) this.payload;
                // Rejects when there is an error or no token; a missing message or code falls back
                // to the default text and "blad".
                if (authException != null || token == null) {
                    String message;
                    if (authException == null || (message = authException.getMessage()) == null) {
                        message = "Nie uda\u0142o si\u0119 otworzy\u0107 sejfu.";
                    }
                    String code;
                    if (authException == null || (code = authException.code) == null) {
                        code = "blad";
                    }
                    invoke.reject(message, code);
                } else {
                    // The resolved object carries the single key "token".
                    JSObject result = new JSObject();
                    result.put("token", token);
                    invoke.resolve(result);
                }
                return Unit.INSTANCE;
            }
            default: {
                // Szuka od podanej pozycji pierwszego wystąpienia któregokolwiek z napisów listy.
                CharSequence charSequence = (CharSequence) first;
                // The second argument must be a Number; intValue truncates a fractional value.
                int startIndex = ((Number) second).intValue();
                Intrinsics.checkNotNullParameter(charSequence, "$this$$receiver");
                List list = (List) this.payload;
                int size = list.size();
                Pair found = null;
                Pair match;
                search: {
                    // A one-entry list is searched with a single case-sensitive indexOf instead of
                    // the offset-by-offset scan.
                    if (size == 1) {
                        int onlySize = list.size();
                        if (onlySize == 0) {
                            throw new NoSuchElementException("List is empty.");
                        }
                        if (onlySize != 1) {
                            throw new IllegalArgumentException("List has more than one element.");
                        }
                        String word = (String) list.get(0);
                        int index = StringsKt.indexOf(charSequence, word, startIndex, false);
                        if (index >= 0) {
                            match = new Pair(index, word);
                        } else {
                            match = null;
                        }
                    } else {
                        // A negative start becomes 0, and the range runs up to length inclusive,
                        // so a match is tried at every offset including the end. Example: "abc"
                        // from 1 tries offsets 1, 2 and 3.
                        IntProgression indices = new IntRange(startIndex = startIndex < 0 ? 0 : startIndex, charSequence.length());
                        // Strings use String.regionMatches directly, while other CharSequences go
                        // through the case-sensitive StringsKt.regionMatches; both loops otherwise
                        // do the same work.
                        boolean isString = charSequence instanceof String;
                        int last = indices.getLast();
                        if (isString) {
                            if (startIndex <= last) {
                                while (true) {
                                    // The list is scanned in order at each offset, so the earlier
                                    // entry wins over a longer later one. Example: ["ab", "abc"]
                                    // on "xabc" from 0 finds nothing at 0, then "ab" at 1, giving
                                    // (1, 2).
                                    Iterator iterator = list.iterator();
                                    Object candidate;
                                    String word;
                                    String text;
                                    do {
                                        if (!iterator.hasNext()) {
                                            candidate = null;
                                            break;
                                        }
                                        candidate = iterator.next();
                                        word = (String) candidate;
                                        text = (String) charSequence;
                                    } while (!word.regionMatches(0, text, startIndex, word.length()));
                                    String matched = (String) candidate;
                                    if (matched != null) {
                                        match = new Pair(startIndex, matched);
                                        break search;
                                    }
                                    // After the last offset has been tried the search gives up
                                    // with no match.
                                    if (startIndex == last) {
                                        break;
                                    }
                                    startIndex++;
                                }
                                match = null;
                            } else {
                                match = null;
                            }
                        } else if (startIndex <= last) {
                            while (true) {
                                Iterator iterator = list.iterator();
                                Object candidate;
                                String word;
                                do {
                                    if (!iterator.hasNext()) {
                                        candidate = null;
                                        break;
                                    }
                                    candidate = iterator.next();
                                    word = (String) candidate;
                                } while (!StringsKt.regionMatches(word, 0, charSequence, startIndex, word.length(), false));
                                String matched = (String) candidate;
                                if (matched != null) {
                                    match = new Pair(startIndex, matched);
                                    break search;
                                }
                                if (startIndex == last) {
                                    break;
                                }
                                startIndex++;
                            }
                            match = null;
                        } else {
                            match = null;
                        }
                    }
                }
                // The matched entry is replaced by its length, so the caller gets (start, length)
                // and not the text.
                if (match != null) {
                    Object position = match.getFirst();
                    Integer length = ((String) match.getSecond()).length();
                    found = new Pair(position, length);
                }
                // Null when the start lies past the end or no entry occurs at any offset.
                return found;
            }
        }
    }
}
