/*
 * Accessibility delegate whose behavior depends on mode. Mode 0 reports a NestedScrollView as a
 * ScrollView, with its scroll position, range and available scroll actions. In mode 0 it also
 * scrolls by a page when the superclass does not handle an action. Mode 2 marks the node as not
 * scrollable, and every mode other than 0 and 2 drops the node's collection info. Outside mode 0,
 * events and actions go to the superclass unchanged.
 */
package app.scroll;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.widget.NestedScrollView;

public final class NestedScrollAccessibilityDelegate extends AccessibilityDelegateCompat {
  public final int mode;

  public NestedScrollAccessibilityDelegate(int mode) {
    this.mode = mode;
  }

  @Override
  public void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
    switch (this.mode) {
      case 0:
        super.onInitializeAccessibilityEvent(view, event);
        NestedScrollView nestedScrollView = (NestedScrollView) view;
        event.setClassName(ScrollView.class.getName());
        // Scrollable only when the content is taller than the padded viewport.
        event.setScrollable(scrollRange(nestedScrollView) > 0);
        event.setScrollX(nestedScrollView.getScrollX());
        event.setScrollY(nestedScrollView.getScrollY());
        event.setMaxScrollX(nestedScrollView.getScrollX());
        event.setMaxScrollY(scrollRange(nestedScrollView));
      break;
      default:
        super.onInitializeAccessibilityEvent(view, event);
      break;
    }
  }

  @Override
  public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
    switch (this.mode) {
      case 0:
        // The platform node is unwrapped, and the changes below are made on it after super
        // returns, so they take effect over whatever super set.
        AccessibilityNodeInfo nodeInfo = info.unwrap();
        super.onInitializeAccessibilityNodeInfo(host, info);
        NestedScrollView scrollView = (NestedScrollView) host;
        nodeInfo.setClassName(ScrollView.class.getName());
        if (scrollView.isEnabled()) {
          int scrollRange = scrollRange(scrollView);
          if (scrollRange > 0) {
            nodeInfo.setScrollable(true);
            // Backward and up are offered only when the view is not at the top, and forward and
            // down only while scrollY is below the range. A view at either end therefore lists
            // only one direction.
            if (scrollView.getScrollY() > 0) {
              info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
              info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_UP);
            }
            if (scrollView.getScrollY() < scrollRange) {
              info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
              info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SCROLL_DOWN);
            }
          }
        }
      break;
      case 1:
        AccessibilityNodeInfo nodeInfo2 = info.unwrap();
        super.onInitializeAccessibilityNodeInfo(host, info);
        nodeInfo2.setCollectionInfo(null);
      break;
      case 2:
        AccessibilityNodeInfo nodeInfo3 = info.unwrap();
        super.onInitializeAccessibilityNodeInfo(host, info);
        nodeInfo3.setScrollable(false);
      break;
      default:
        AccessibilityNodeInfo nodeInfo4 = info.unwrap();
        super.onInitializeAccessibilityNodeInfo(host, info);
        nodeInfo4.setCollectionInfo(null);
      break;
    }
  }

  @Override
  public boolean performAccessibilityAction(View host, int action, Bundle arguments) {
    switch (this.mode) {
      case 0:
        // An action handled by super returns true without scrolling here; a disabled view returns
        // false.
        boolean perform = super.performAccessibilityAction(host, action, arguments);
        boolean findFocus = true;
        if (!perform) {
          NestedScrollView view = (NestedScrollView) host;
          boolean enabled = view.isEnabled();
          findFocus = false;
          if (enabled) {
            int height = view.getHeight();
            Rect rect = new Rect();
            // When the view is untransformed and on screen, its visible height replaces the full
            // height, so a page is only what the user can see.
            if (view.getMatrix().isIdentity() && view.getGlobalVisibleRect(rect)) {
              height = rect.height();
            }
            // The backward and up actions page back, the forward and down actions page forward.
            // Any other action returns false.
            if (action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
              if (action != AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD && action != android.R.id.accessibilityActionScrollUp) {
                if (action != android.R.id.accessibilityActionScrollDown) {
                  return false;
                }
              } else {
                int viewportHeight = height - view.getPaddingBottom() - view.getPaddingTop();
                // Page back: scrollY 500 and viewport 800 give max(500 - 800, 0) = 0, so the view
                // scrolls by -500. Already at 0, it returns false.
                int max = Math.max(view.getScrollY() - viewportHeight, 0);
                if (max != view.getScrollY()) {
                  // Passing -getScrollX() also brings any horizontal offset back to 0.
                  view.smoothScrollBy(-view.getScrollX(), max - view.getScrollY());
                  return true;
                }
                return false;
              }
            }
            int viewportHeight = height - view.getPaddingBottom() - view.getPaddingTop();
            // Page forward, capped at the range: scrollY 0, viewport 800 and range 1200 give 800.
            // At the end nothing moves and false is returned.
            int min = Math.min(view.getScrollY() + viewportHeight, scrollRange(view));
            if (min != view.getScrollY()) {
              view.smoothScrollBy(-view.getScrollX(), min - view.getScrollY());
              return true;
            }
            return false;
          }
        }
        return findFocus;
      default:
        return super.performAccessibilityAction(host, action, arguments);
    }
  }

  /** Same formula as the package-private NestedScrollView.getScrollRange() (core 1.6.0 .. 1.13.1). */
  private static int scrollRange(NestedScrollView v) {
    // No child means there is nothing to scroll.
    if (v.getChildCount() <= 0) {
      return 0;
    }
    View child = v.getChildAt(0);
    android.widget.FrameLayout.LayoutParams lp = (android.widget.FrameLayout.LayoutParams) child.getLayoutParams();
    // A 2000 px child with no margins, in a 900 px view with 50 px top and bottom padding, gives
    // 2000 - 800 = 1200. The first child's layout params must be FrameLayout.LayoutParams.
    int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
    int parentSpace = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
    return Math.max(0, childSize - parentSpace);
  }
}
