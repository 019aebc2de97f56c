/*
 * Robolectric checks of EdgeAutoScroller on a 100-row ListView, of
 * NestedScrollAccessibilityDelegate in modes 0 to 2, and of a SavedScrollState parcel round trip.
 * The choreographer is paused and the main looper is advanced in 16 ms steps, so every frame and
 * delay happens under the test's control.
 */
package app.scroll;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.*;
import android.view.*;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.*;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PrzewijanieTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Scroll action ids in node order: 8192 and 4096 are ACTION_SCROLL_BACKWARD and
     * ACTION_SCROLL_FORWARD, each followed by its up or down counterpart. subList(2, 4) is the
     * forward pair.
     */
    private static final List<Integer> AKCJE = List.of(8192, android.R.id.accessibilityActionScrollUp,
            4096, android.R.id.accessibilityActionScrollDown);

    private <T extends View> T pokaz(T v) {
        ShadowChoreographer.setPaused(true);
        activity.setContentView(v);
        czekaj(0);
        return v;
    }

    private static void czekaj(long ms) {
        // Runs ms / 16 + 1 steps of 16 ms, so czekaj(0) still advances one frame and czekaj(800)
        // advances 51.
        for (long t = 0; t <= ms; t += 16) ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private ListView lista() {
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(100, "w")));
        return pokaz(list);
    }

    /**
     * Presses and moves at y, holds for 800 ms and records the first visible row while still held.
     * It then releases and waits 1000 ms so any ramp-down ends before the next call.
     */
    private static int przytrzymaj(ListView list, float y) {
        long t = SystemClock.uptimeMillis();
        for (int a : new int[] {ACTION_DOWN, ACTION_MOVE}) list.dispatchTouchEvent(obtain(t, t, a, 10, y, 0));
        czekaj(800);
        int p = list.getFirstVisiblePosition();
        list.dispatchTouchEvent(obtain(t, SystemClock.uptimeMillis(), ACTION_UP, 10, y, 0));
        czekaj(1000);
        return p;
    }

    /**
     * Keeps only the four scroll actions, in node order, so other actions don't affect the
     * comparisons.
     */
    private static List<Integer> akcje(View v) {
        List<Integer> ids = new ArrayList<>();
        for (AccessibilityNodeInfo.AccessibilityAction a : v.createAccessibilityNodeInfo().getActionList())
            if (AKCJE.contains(a.getId())) ids.add(a.getId());
        return ids;
    }

    @Test
    public void edgeAutoScrollerPrzewijaPrzyKrawedzi() {
        ListView list = lista();
        EdgeAutoScroller scroller = new EdgeAutoScroller(list);
        scroller.enabled = true;
        list.setOnTouchListener(scroller);
        // Holding 2 px above the bottom edge scrolls down, and scrolling continues after release
        // (po > dol) until it stops.
        int h = list.getHeight(), dol = przytrzymaj(list, h - 2), po = list.getFirstVisiblePosition();
        assertTrue(dol > 0 && po > dol && !scroller.scrolling);
        // The middle of the list is outside the edge zones, so it does not scroll at all.
        assertEquals(po, przytrzymaj(list, h / 2));
        // Holding near the top edge scrolls back up.
        assertTrue(przytrzymaj(list, 2) < po);
    }

    @Test
    public void nestedScrollAccessibilityDelegate() {
        NestedScrollView nsv = new NestedScrollView(activity);
        // Vertical padding of 10 plus 20 shrinks the viewport by 30.
        nsv.setPadding(0, 10, 0, 20);
        View dziecko = new View(activity);
        dziecko.setMinimumHeight(3000);
        nsv.addView(dziecko);
        ViewCompat.setAccessibilityDelegate(nsv, new NestedScrollAccessibilityDelegate(0));
        pokaz(nsv);
        AccessibilityNodeInfo info = nsv.createAccessibilityNodeInfo();
        assertEquals("android.widget.ScrollView", info.getClassName());
        assertTrue(info.isScrollable());
        // At the top only the forward actions are offered.
        assertEquals(AKCJE.subList(2, 4), akcje(nsv));
        assertTrue(nsv.performAccessibilityAction(4096, null));
        czekaj(1000);
        // One forward action scrolls by the viewport height minus the 30 px of padding.
        assertEquals(nsv.getHeight() - 30, nsv.getScrollY());
        assertEquals(AKCJE, akcje(nsv));
        dziecko.setMinimumHeight(5);
        czekaj(0);
        // Once the child fits inside the viewport, no scroll actions remain.
        assertEquals(List.of(), akcje(nsv));

        ListView list = lista();
        assertNotNull(list.createAccessibilityNodeInfo().getCollectionInfo());
        ViewCompat.setAccessibilityDelegate(list, new NestedScrollAccessibilityDelegate(1));
        // Mode 1 drops the ListView's collection info; mode 2 marks the node as not scrollable.
        assertNull(list.createAccessibilityNodeInfo().getCollectionInfo());
        ViewCompat.setAccessibilityDelegate(list, new NestedScrollAccessibilityDelegate(2));
        assertFalse(list.createAccessibilityNodeInfo().isScrollable());
    }

    @Test
    public void savedScrollStatePrzezParcel() {
        Bundle nad = new Bundle();
        nad.putString("k", "v");
        SavedScrollState stan = new SavedScrollState(nad);
        stan.scrollPosition = 42;
        Parcel p = Parcel.obtain();
        stan.writeToParcel(p, 0);
        // The parcel must be rewound before reading; both the CREATOR and the Parcel constructor
        // restore the super state and scrollPosition.
        p.setDataPosition(0);
        stan = SavedScrollState.CREATOR.createFromParcel(p);
        assertEquals(42, stan.scrollPosition);
        assertEquals("v", ((Bundle) stan.getSuperState()).getString("k"));
        p.setDataPosition(0);
        assertEquals(42, new SavedScrollState(p).scrollPosition);
    }
}
