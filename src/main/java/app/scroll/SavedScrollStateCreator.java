/*
 * Parcelable.Creator that rebuilds a SavedScrollState through its Parcel constructor and allocates
 * typed arrays of it.
 */
package app.scroll;

import android.os.Parcel;
import android.os.Parcelable;

// CREATOR of SavedScrollState: the superclass state, then scrollPosition.
public final class SavedScrollStateCreator implements Parcelable.Creator<SavedScrollState> {

    public final int mode;

    public SavedScrollStateCreator(int mode) {
        this.mode = mode;
    }

    @Override
    public final SavedScrollState createFromParcel(Parcel in) {
        // The read order lives in SavedScrollState(Parcel) and must match writeToParcel;
        // PrzewijanieTest checks the round trip.
        return new SavedScrollState(in);
    }

    @Override
    public final SavedScrollState[] newArray(int size) {
        return new SavedScrollState[size];
    }
}
