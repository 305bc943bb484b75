/*
 * A downloadable filter entry that Gson reads from JSON, with name, category, lookup image,
 * thumbnail and a VIP flag. Reaching 100 percent marks it successful.
 */
package com.garviria.animatedstory.bean;

import com.garviria.animatedstory.bean.event.FilterDownloadEvent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.download.DownloadState;
import app.download.Downloadable;

public class Filter extends Downloadable {

    @SerializedName("category")
    @Expose
    public String category;

    @SerializedName("lookUpImg")
    @Expose
    public String lookUpImage;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("vip")
    @Expose
    public boolean isVip;

    @SerializedName("thumbnail")
    @Expose
    public String thumbnail;

    /**
     * Redeclaring downloadState hides the inherited field. So setPercent here writes this field,
     * not the one seen through a Downloadable reference.
     */
    public DownloadState downloadState;
    public boolean downloaded = false;

    @Override
    public Class getDownloadEventClass() {
        return FilterDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

}
