/*
 * Calls CallbackAdapter in modes 1 to 3 and VaultUnlockHandler in mode 1 directly through invoke,
 * and checks each result.
 */
package app.background;

import static org.junit.Assert.*;

import androidx.work.impl.utils.futures.SettableFuture;
import java.util.List;
import java.util.concurrent.*;
import kotlin.Pair;
import kotlin.ranges.IntRange;
import org.junit.Test;

public class PomocnikiTest {
    /**
     * Mode 2 completes the given future from a Throwable; the future is returned for the checks
     * that follow.
     */
    private static SettableFuture<Object> zakoncz(Throwable t) {
        SettableFuture<Object> f = SettableFuture.create();
        new CallbackAdapter(2, f).invoke(t);
        return f;
    }

    private static Throwable przyczyna(Throwable t) {
        // A failed future's get throws ExecutionException, and its cause is the failure that mode
        // 2 recorded.
        return assertThrows(ExecutionException.class, zakoncz(t)::get).getCause();
    }

    @Test
    public void callbackAdapterFormatujeKonczyITnie() {
        // Empty Kotlin list; formatting this same list through an adapter built on it yields
        // "(this Collection)", while 7 formats as "7".
        kotlin.collections.AbstractList<Object> lista = new kotlin.collections.AbstractList<Object>() {
            public int getSize() { return 0; }
            public Object get(int i) { return null; }
        };
        CallbackAdapter format = new CallbackAdapter(1, lista);
        assertEquals("(this Collection) 7", format.invoke(lista) + " " + format.invoke(7));
        SettableFuture<Object> f = zakoncz(new CancellationException());
        // A CancellationException cancels the future instead of failing it.
        assertTrue(f.isCancelled());
        // null on an already-cancelled future is accepted; on a fresh future it throws
        // IllegalArgumentException, as checked below.
        new CallbackAdapter(2, f).invoke(null);
        Exception blad = new Exception();
        // A RuntimeException that wraps a cause is unwrapped one level, so both calls fail the
        // future with the same inner exception.
        assertSame(blad, przyczyna(new RuntimeException(blad)));
        assertSame(blad, przyczyna(blad));
        assertThrows(IllegalArgumentException.class, () -> zakoncz(null));
        // Mode 3 takes a substring over an inclusive IntRange: "abcdef" with 2..4 gives "cde".
        assertEquals("cde", new CallbackAdapter(3, "abcdef").invoke(new IntRange(2, 4)));
    }

    @Test
    public void vaultUnlockHandlerSzukaPierwszegoNapisu() {
        // Searches for the earliest occurrence of any listed string from a start index and returns
        // a Pair of its index and length. In "xxabcd", "abc" and "ab" both match at 2, and "abc",
        // which comes earlier in the list, is the one reported as (2, 3).
        VaultUnlockHandler h = new VaultUnlockHandler(1, List.of("cd", "abc", "ab"));
        assertEquals(new Pair<>(2, 3), h.invoke("xxabcd", 0));
        assertEquals(new Pair<>(2, 3), h.invoke(new StringBuilder("xxabcd"), 0));
        // Searching from 3 skips the matches at 2 and finds "cd" at 4.
        assertEquals(new Pair<>(4, 2), h.invoke("xxabcd", 3));
        // A negative start works like 0.
        assertEquals(new Pair<>(0, 3), h.invoke("abcd", -5));
        assertNull(h.invoke("zzz", 0));
        assertEquals(new Pair<>(1, 2), new VaultUnlockHandler(1, List.of("ab")).invoke("xab", 0));
    }
}
