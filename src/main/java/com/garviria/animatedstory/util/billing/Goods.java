/*
 * Holds one purchasable item: its SKU, display price, title, description, alias and whether the
 * user owns it, plus the SKU string constants used by GoodsCatalog and BillingUtil. Instances can
 * be passed between Android components through a Parcel. writeToParcel and the Parcel constructor
 * must write and read fields in the same order, and only sku, price, title, description and the
 * purchased flag are carried. The catalog creates one instance per product when its class loads,
 * and BillingUtil sets purchased when a query reports the SKU.
 */
package com.garviria.animatedstory.util.billing;

import android.os.Parcel;
import android.os.Parcelable;

public class Goods implements Parcelable {
    public static final String SKU_FLORA = "com.garviria.animatedstorymaker.unlockflora";
    public static final String SKU_SHADOW = "com.garviria.animatedstorymaker.unlockshadow";
    public static final String SKU_FASHION = "com.garviria.animatedstorymaker.unlockfashion";
    public static final String SKU_CINEMA = "com.garviria.animatedstorymaker.unlockcinema";
    public static final String SKU_LIFESTYLE = "com.garviria.animatedstorymaker.unlocklifestyle";
    public static final String SKU_FILTERS = "com.garviria.animatedstorymaker.unlockfilters";
    public static final String SKU_MARKETING_ANIMATION = "com.garviria.animatedstorymaker.marketinganimation";
    public static final String SKU_BRUSH = "com.garviria.animatedstorymaker.unlockbrush";
    public static final String SKU_XMAS_TEMPLATES = "com.garviria.animatedstorymaker.unlockxmastemplates";
    public static final String SKU_2020_TEMPLATES = "com.garviria.animatedstorymaker.unlock2020templates";
    public static final String SKU_LOVE_TEMPLATES = "com.garviria.animatedstorymaker.unlocklovetemplates";
    public static final String SKU_INDONESIA_PRO_TEMPLATES = "com.garviria.animatedstorymaker.unlockindonesiaprotemplates";
    public static final String SKU_TEXT_ANIMATION = "com.garviria.animatedstorymaker.unlocktextanimation";
    public static final String SKU_ELEGANT = "com.garviria.animatedstorymaker.unlockelegant";
    public static final String SKU_SHOP = "com.garviria.animatedstorymaker.unlockshop";
    public static final String SKU_POLAROID_PRO = "com.garviria.animatedstorymaker.unlockpolaroidpro";
    public static final String SKU_PHOTOGRAPHY = "com.garviria.animatedstorymaker.unlockphotography";
    public static final String SKU_DIGITAL = "com.garviria.animatedstorymaker.unlockdigital";
    public static final String SKU_PAPER = "com.garviria.animatedstorymaker.unlockpaper";


    /**
     * Android's Parcelable contract looks up this static field to rebuild instances; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<Goods> CREATOR = new Parcelable.Creator<Goods>() {
        @Override
        public Goods createFromParcel(Parcel in) {
            return new Goods(in);
        }

        @Override
        public Goods[] newArray(int size) {
            return new Goods[size];
        }
    };
    public String sku;
    public String price;
    public String title;
    public String description;
    public String alias;
    /**
     * Starts false and is set to true by BillingUtil.handlePurchaseQueryResult; nothing in these
     * files sets it back to false.
     */
    public boolean purchased = false;

    /**
     * Reads in the exact order writeToParcel wrote: four strings, then one byte, where any
     * non-zero byte means purchased. alias is not read, so it stays null on a rebuilt object.
     */
    protected Goods(Parcel in) {
        sku = in.readString();
        price = in.readString();
        title = in.readString();
        description = in.readString();
        purchased = in.readByte() != 0;
    }

    /**
     * The parameter order is sku, title, description, price, alias, which differs from the field
     * order, so GoodsCatalog passes the price fourth.
     */
    public Goods(String sku, String title, String description, String price, String alias) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
        this.alias = alias;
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
        // The boolean is stored as a byte, 1 for true and 0 for false, because the read side
        // compares it against 0.
        dest.writeByte((byte) (purchased ? 1 : 0));
    }
}
