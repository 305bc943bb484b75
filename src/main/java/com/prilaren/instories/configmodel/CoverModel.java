/*
 * Pairs a groupId with an index into that group's cover text styles.
 */
package com.prilaren.instories.configmodel;

public class CoverModel {
    //groupId
    public int groupId;
    //封面文字样式中的index
    public int index;
}
