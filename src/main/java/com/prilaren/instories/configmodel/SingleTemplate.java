/*
 * A template reference whose sort order and identity are set by compareTo, equals and hashCode.
 */
package com.prilaren.instories.configmodel;

import androidx.annotation.NonNull;

public class SingleTemplate implements Comparable<SingleTemplate> {

    public String groupName;
    public int templateId;
    public boolean isAnimation;
    public boolean isHighlight;
    public int sortScore;

    public String sku;

    @Override
    public int compareTo(@NonNull SingleTemplate t) {
        // A higher sortScore sorts first: for scores 5 and 3 this gives 3 minus 5, which is
        // negative, so the 5 comes first. Equal scores fall back to the higher templateId first.
        int sub = t.sortScore - sortScore;
        if (sub == 0) {
            return t.templateId - templateId;
        } else {
            return sub;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode use only templateId, so two entries with the same id count as
        // duplicates in a set even if other fields differ.
        if (obj instanceof SingleTemplate) {
            return ((SingleTemplate) obj).templateId == this.templateId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return templateId;
    }
}
