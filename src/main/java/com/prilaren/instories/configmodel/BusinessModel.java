/*
 * Holds a named entry's text fields, time strings and banner strings, mapped from JSON keys by
 * fastjson and carried between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor move the same twelve fields in the same fixed order. CREATOR is what the platform
 * calls to rebuild instances.
 */
package com.prilaren.instories.configmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class BusinessModel implements Parcelable {

    @JSONField(name = "name")
    public String name;
    @JSONField(name = "groupName")
    public String groupName;
    @JSONField(name = "needPopTip")
    public int needPopTip;
    @JSONField(name = "lockTip")
    public String lockTip;
    @JSONField(name = "unlockTip")
    public String unLockTip;
    /**
     * Times are kept as raw strings; nothing here parses them.
     */
    @JSONField(name = "beginTime")
    public String beginTime;
    @JSONField(name = "endTime")
    public String endTime;
    @JSONField(name = "showTime")
    public String showTime;
    /**
     * The Java field closeTme maps to the JSON key closeTime.
     */
    @JSONField(name = "closeTime")
    public String closeTme;
    @JSONField(name = "topBanner")
    public String topBanner;
    @JSONField(name = "bannerImageName")
    public String bannerImageName;
    @JSONField(name = "introduction")
    public String introduction;


    /**
     * Public no-argument constructor for building instances outside the Parcel path, such as JSON
     * parsing.
     */
    public BusinessModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must equal the read order in the Parcel constructor: eleven strings
        // from name to unLockTip, then needPopTip as an int. Reordering or adding a field on only
        // one side shifts every later read.
        dest.writeString(this.name);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.showTime);
        dest.writeString(this.closeTme);
        dest.writeString(this.bannerImageName);
        dest.writeString(this.groupName);
        dest.writeString(this.introduction);
        dest.writeString(this.topBanner);
        dest.writeString(this.lockTip);
        dest.writeString(this.unLockTip);
        dest.writeInt(this.needPopTip);
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them, so each string lands in the
     * field it came from.
     */
    protected BusinessModel(Parcel in) {
        this.name = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.showTime = in.readString();
        this.closeTme = in.readString();
        this.bannerImageName = in.readString();
        this.groupName = in.readString();
        this.introduction = in.readString();
        this.topBanner = in.readString();
        this.lockTip = in.readString();
        this.unLockTip = in.readString();
        this.needPopTip = in.readInt();
    }

    /**
     * Platform hook for unparceling: createFromParcel delegates to the Parcel constructor, and
     * newArray allocates an empty typed array.
     */
    public static final Creator<BusinessModel> CREATOR = new Creator<BusinessModel>() {
        @Override
        public BusinessModel createFromParcel(Parcel source) {
            return new BusinessModel(source);
        }

        @Override
        public BusinessModel[] newArray(int size) {
            return new BusinessModel[size];
        }
    };
}
