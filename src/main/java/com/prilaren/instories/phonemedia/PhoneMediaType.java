/*
 * Parcels an item kind as its ordinal and reads it back by indexing values(), so sender and
 * receiver must share the same constant order.
 */
package com.prilaren.instories.phonemedia;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of a PhoneMedia item.
 */
public enum PhoneMediaType implements Parcelable {
    IMAGE,
    VIDEO;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<PhoneMediaType> CREATOR = new Creator<PhoneMediaType>() {
        @Override
        public PhoneMediaType createFromParcel(Parcel in) {
            // An int outside the ordinals throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public PhoneMediaType[] newArray(int size) {
            return new PhoneMediaType[size];
        }
    };
}
