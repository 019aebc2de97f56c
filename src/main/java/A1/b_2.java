package A1;

import app.scroll.SavedScrollState;

import android.os.Parcel;
import android.os.Parcelable;

// CREATOR of SavedScrollState: the superclass state, then scrollPosition.
public final class b_2 implements Parcelable.Creator<SavedScrollState> {

    public final int mode;

    public b_2(int mode) {
        this.mode = mode;
    }

    @Override
    public final SavedScrollState createFromParcel(Parcel in) {
        return new SavedScrollState(in);
    }

    @Override
    public final SavedScrollState[] newArray(int size) {
        return new SavedScrollState[size];
    }
}
