/*
 * Carries a chooser's chosen value through view state saving, on top of the parent view's saved
 * state. The parent state is written and read first, then the value string.
 */
package ru.quasavia.sdk.view.components;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * A chooser's saved state: its chosen value.
 */
class SavedState extends View.BaseSavedState {

    String value;

    SavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * super(in) consumes the parent's part, so the value has to be read after it, in the same
     * place that writeToParcel puts it.
     */
    private SavedState(Parcel in) {
        super(in);
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(value);
    }

    /**
     * The framework uses this CREATOR to rebuild the state from a Parcel.
     */
    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
