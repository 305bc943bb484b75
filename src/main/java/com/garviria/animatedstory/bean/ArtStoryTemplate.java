package com.garviria.animatedstory.bean;

/**
 * A group of animated story templates as shown on the home list: its cover image, its group, the
 * app version that introduced it and whether it needs VIP.
 */
public class ArtStoryTemplate {
    private String groupId;
    private String groupName;
    private String coverImg;
    private boolean vip;
    private int versionCode;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public boolean isVip() {
        return vip;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
