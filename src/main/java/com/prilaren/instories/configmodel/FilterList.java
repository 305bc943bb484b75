/*
 * A filter category and its filters, Serializable, with Jackson JsonProperty names on most fields.
 * The nested Filter turns stored file names into paths. Lookup and leak images resolve through
 * ResManager's widget files, except that a filter named None uses a fixed original.png asset.
 * Thumbnails become android_asset URLs.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.instories.manager.ResManager;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class FilterList implements Serializable {

    @JsonProperty("categoryId")
    public int categoryId;
    @JsonProperty("categoryName")
    public String categoryName;
    @JsonProperty("thumbnailImg")
    public String thumbnailImg;
    @JsonProperty("filters")
    public List<Filter> filters;

    public String getThumbnail() {
        return "file:///android_asset/filters/" + thumbnailImg;
    }

    public static class Filter implements Serializable {

        @JsonProperty("filterId")
        public int filterId;
        @JsonProperty("name")
        public String name;
        @JsonProperty("thumbnailImg")
        public String thumbnailImg;
        @JsonProperty("lookUpImg")
        public String lookUpImg; //lut
        @JSONField(name = "vip")
        public boolean vip;

        @JsonProperty("leakImg")
        public String leakImg;
        public String parentName;
        @JSONField(name = "isLL")
        public boolean isLightleaks = false;

        /**
         * The name test ignores case, so none or NONE also get the original.png path. That path is
         * relative and not a file from ResManager.
         */
        public String getLutImgPath() {
            //original.png 相当于原图   static_assets/filters/lut/original.png
            if ("None".equalsIgnoreCase(name)) {
                return "static_assets/filters/lut/" + "original.png";
            } else {
                return ResManager.getInstance().getWidgetFile(lookUpImg).getPath();
            }
        }

        public String getLeakImgPath() {
            return ResManager.getInstance().getWidgetFile(leakImg).getPath();
        }

        public String getThumbnail() {
            return "file:///android_asset/static_assets/filters/thumbnail/" + thumbnailImg;
        }

    }
}
