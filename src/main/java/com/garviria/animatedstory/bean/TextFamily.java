/*
 * A font family from a config mapped by fastjson, whose fonts map names up to three files by
 * style. Style names are looked up lazily and cached, and an absent style is stored as an empty
 * string. The list of valid fonts built from these drives the download checks against
 * ResourceDownloader and the choice of a default font.
 */
package com.garviria.animatedstory.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;
import com.garviria.animatedstory.bean.event.FontDownloadEvent;

import app.cache.ResourceDownloader;
import app.download.DownloadState;
import app.download.Downloadable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TextFamily extends Downloadable {

    @JSONField(name = "family")
    public String family;

    @JSONField(name = "free")
    public boolean free;

    @JSONField(name = "fonts")
    public Map<String, String> fonts;

    private String regular;
    private String bold;
    private String italic;

    /**
     * Requires fonts to be set. The first lookup caches the value, or "" when there is no regular
     * key, so later changes to fonts are not seen. getBold and getItalic follow the same rule.
     */
    public String getRegular() {
        if (regular == null) {
            regular = fonts.get("regular");
            if (regular == null) {
                regular = "";
            }
        }
        return regular;
    }

    public String getBold() {
        if (bold == null) {
            bold = fonts.get("bold");
            if (bold == null) {
                bold = "";
            }
        }
        return bold;
    }

    public String getItalic() {
        if (italic == null) {
            italic = fonts.get("italic");
            if (italic == null) {
                italic = "";
            }
        }
        return italic;
    }

    /**
     * The order is regular, bold, italic, skipping empty ones; a family with only a bold font
     * gives a one-item list.
     */
    public List<String> getValidFonts() {
        List<String> list = new ArrayList<>();
        if (getRegular().length() > 0) {
            list.add(getRegular());
        }
        if (getBold().length() > 0) {
            list.add(getBold());
        }
        if (getItalic().length() > 0) {
            list.add(getItalic());
        }
        return list;
    }

    /**
     * Empty input returns false first, so the empty string cached for an absent style never
     * matches.
     */
    public boolean contain(@NonNull String font) {
        if (TextUtils.isEmpty(font)) {
            return false;
        }
        return font.equals(getRegular())
                || font.equals(getBold())
                || font.equals(getItalic());
    }

    /**
     * True only when every valid font reports SUCCESS; a family with no valid fonts counts as
     * loaded.
     */
    public boolean hasLoaded() {
        for (String font : getValidFonts()) {
            if (ResourceDownloader.getInstance().ensureFont(font) != DownloadState.SUCCESS) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as one valid font reports that it is still downloading.
     */
    public boolean isLoading() {
        for (String font : getValidFonts()) {
            if (ResourceDownloader.getInstance().ensureFont(font) == DownloadState.ING) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first non-empty style in regular, bold, italic order, or null when the family
     * has none.
     */
    public String getDefault() {
        if (getRegular().length() > 0) {
            return getRegular();
        }
        if (getBold().length() > 0) {
            return getBold();
        }
        if (getItalic().length() > 0) {
            return getItalic();
        }
        return null;
    }

    public void tryDownload() {
        ResourceDownloader.getInstance().downloadFamily(this);
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }

    @Override
    public Class getDownloadEventClass() {
        return FontDownloadEvent.class;
    }

}
