/*
 * Represents a saved work item or a directory of such items, with each field mapped to a JSON key
 * through fastjson. Because subWorks and subHighlightWorks hold further units, one instance can
 * form a tree. Both copy and copyFile build a new unit from the scalar and string fields only.
 * Neither child list is carried into the result.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserWorkUnit {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "saveDate")
    public long saveDate;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "hueCover")
    public String hueCover;
    @JSONField(name = "isDir")
    public boolean isDir;
    @JSONField(name = "isDynamic")
    public boolean isDynamic;
    @JSONField(name = "isHighlight")
    public boolean isHighlight;
    @JSONField(name = "dirName")
    public String dirName;
    @JSONField(name = "projectJson")
    public String projectJson;
    @JSONField(name = "subWorks")
    public List<UserWorkUnit> subWorks;
    /**
     * The field name and the JSON key differ; the key is subHighlitWorks as written.
     */
    @JSONField(name = "subHighlitWorks")
    public List<UserWorkUnit> subHighlightWorks;
    @JSONField(name = "templateId")
    public int templateId;

    /**
     * Copies every non-list field, including isDynamic and hueCover. Both child lists stay null,
     * so a copied directory has no children until they are set.
     */
    public UserWorkUnit copy() {
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = this.id;
        unit.cover = this.cover;
        unit.isDir = this.isDir;
        unit.isDynamic = this.isDynamic;
        unit.hueCover = this.hueCover;
        unit.isHighlight = this.isHighlight;
        unit.dirName = this.dirName;
        unit.projectJson = this.projectJson;
        unit.saveDate = this.saveDate;
        unit.templateId = this.templateId;
        return unit;
    }

    /**
     * Works like copy but skips isDynamic and hueCover, which keep their defaults of false and
     * null in the result.
     */
    public UserWorkUnit copyFile() {
        UserWorkUnit unit = new UserWorkUnit();
        unit.id = this.id;
        unit.cover = this.cover;
        unit.isDir = this.isDir;
        unit.isHighlight = this.isHighlight;
        unit.dirName = this.dirName;
        unit.projectJson = this.projectJson;
        unit.saveDate = this.saveDate;
        unit.templateId = this.templateId;
        unit.subWorks = null;
        return unit;
    }
}
