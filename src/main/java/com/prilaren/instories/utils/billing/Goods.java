/*
 * Purchasable item holding its store product id, display text, price label, tag and purchased
 * flag, which can be passed between Android components as a Parcelable. The static constants hold
 * the product ids used by the catalog entries. The parcel constructor reads fields in the same
 * order that writeToParcel writes them.
 */
package com.prilaren.instories.utils.billing;

import android.os.Parcel;
import android.os.Parcelable;

public class Goods implements Parcelable {

    public static final String SKU_POLAROID_PRO = "com.garviria.animatedstorymaker.unlockpolaroidpro";
    public static final String SKU_DIGITAL = "com.garviria.animatedstorymaker.unlockdigital";
    public static final String SKU_PAPER = "com.garviria.animatedstorymaker.unlockpaper";
    public static final String SKU_PHOTOGRAPHY = "com.garviria.animatedstorymaker.unlockphotography";
    public static final String SKU_FLORA = "com.garviria.animatedstorymaker.unlockflora";
    public static final String SKU_ELEGANT = "com.garviria.animatedstorymaker.unlockelegant";
    public static final String SKU_FASHION = "com.garviria.animatedstorymaker.unlockfashion";
    public static final String SKU_SHOP = "com.garviria.animatedstorymaker.unlockshop";
    public static final String SKU_SHADOW = "com.garviria.animatedstorymaker.unlockshadow";
    public static final String SKU_CINEMA = "com.garviria.animatedstorymaker.unlockcinema";
    public static final String SKU_LIFESTYLE = "com.garviria.animatedstorymaker.unlocklifestyle";
    public static final String SKU_FILTERS = "com.garviria.animatedstorymaker.unlockfilters";
    public static final String SKU_MARKETING = "com.garviria.animatedstorymaker.marketinganimation";
    public static final String SKU_BRUSH = "com.garviria.animatedstorymaker.unlockbrush";
    public static final String SKU_LOVE = "com.garviria.animatedstorymaker.unlocklovetemplates";
    public static final String SKU_XMAS = "com.garviria.animatedstorymaker.unlockxmastemplates";
    public static final String SKU_2020 = "com.garviria.animatedstorymaker.unlock2020templates";
    public static final String SKU_INDONESIA = "com.garviria.animatedstorymaker.unlockindonesiaprotemplates";
    public static final String SKU_TEXT_ANIMATION = "com.garviria.animatedstorymaker.unlocktextanimation";

    public String sku;
    public String price;
    public String title;
    public String description;
    public String tag;
    /**
     * Starts false for items made with the public constructor; only the parcel constructor and
     * direct writes to this public field change it.
     */
    public boolean purchased = false;

    /**
     * Reads sku, price, title, description and then the flag byte, matching writeToParcel;
     * changing the order on one side without the other shifts every field.
     */
    protected Goods(Parcel in) {
        sku = in.readString();
        price = in.readString();
        title = in.readString();
        description = in.readString();
        purchased = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild an item and
     * newArray to allocate typed arrays.
     */
    public static final Creator<Goods> CREATOR = new Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };

    /**
     * Argument order differs from field order: price is the fourth argument, so new Goods(sku,
     * "Paper", desc, "$2.99", "Paper") stores "$2.99" as price and "Paper" as tag.
     */
    public Goods(String sku, String title, String description, String price, String tag) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sku);
        dest.writeString(price);
        dest.writeString(title);
        dest.writeString(description);
        // Stores the boolean as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (purchased ? 1 : 0));
    }
}
