/*
 * Groups saved work into Folder objects: one under mainFolder, one under highlightFolder, and a
 * list under customFolders.
 */
package com.prilaren.instories.configmodel;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class UserWork {
    @JSONField(name = "mainFolder")
    public Folder mainFolder;
    @JSONField(name = "highlightFolder")
    public Folder highlightFolder;
    @JSONField(name = "customFolders")
    public List<Folder> customFolders;
}
