/*
 * Saved view state that carries one int scroll position, written to the parcel after the
 * superclass state and read back in the same order.
 */
package app.scroll;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** A class that represents the {@link View.BaseSavedState} of a {@link HorizontalScrollView}. */
public final class SavedScrollState extends View.BaseSavedState {
  public int scrollPosition;

  public SavedScrollState(Parcelable superState) {
    super(superState);
  }

  public SavedScrollState(Parcel source) {
    super(source);
    // Must be read at the same position where writeToParcel writes it, right after the superclass
    // state.
    scrollPosition = source.readInt();
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(scrollPosition);
  }

  @Override
  public final String toString() {
    return "HorizontalScrollView.SavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " scrollPosition="
        + scrollPosition
        + "}";
  }

  public static final Parcelable.Creator<SavedScrollState> CREATOR = new SavedScrollStateCreator(1);
}
