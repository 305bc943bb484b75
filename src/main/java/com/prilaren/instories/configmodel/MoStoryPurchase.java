/*
 * Holds a list of purchase strings and a subTime long, carried between Android components as a
 * Parcelable. writeToParcel writes the list and then the long, and the Parcel constructor reads
 * them back in that order.
 */
package com.prilaren.instories.configmodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MoStoryPurchase implements Parcelable {

    public List<String> purchases;

    public long subTime = 0;

    public MoStoryPurchase() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.purchases);
        dest.writeLong(this.subTime);
    }

    protected MoStoryPurchase(Parcel in) {
        // createStringArrayList rebuilds the list written by writeStringList; a null list comes
        // back as null.
        this.purchases = in.createStringArrayList();
        this.subTime = in.readLong();
    }

    public static final Creator<MoStoryPurchase> CREATOR = new Creator<MoStoryPurchase>() {
        @Override
        public MoStoryPurchase createFromParcel(Parcel source) {
            return new MoStoryPurchase(source);
        }

        @Override
        public MoStoryPurchase[] newArray(int size) {
            return new MoStoryPurchase[size];
        }
    };
}
