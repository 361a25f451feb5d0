/*
 * Wraps one boolean so it can cross a Parcel: writeToParcel stores it as field 1, a 4-byte int of
 * 1 or 0, between an opening call and a closing call that is handed the position the opening call
 * returned.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import m7.b2_2;

public final class FlagParcel extends q5.a_2 {
    public static final Parcelable.Creator<FlagParcel> CREATOR;
    public final boolean flag;

    static {
        CREATOR = new ParcelCreator(0);
    }

    public FlagParcel(boolean success) {
        this.flag = success;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = b2_2.U(parcel, 20293);
        // field 1: the boolean, written as a 4-byte int
        b2_2.T(parcel, 1, 4);
        parcel.writeInt(this.flag ? 1 : 0);
        b2_2.W(parcel, headerStart);
    }
}
