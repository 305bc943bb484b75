/*
 * Holds the genre, mood and tempo chosen for a music search, as plain strings.
 */
package com.garviria.animatedstory.bean;

/**
 * 搜索条件实体类
 */
public class MusicFilterCondition {

    public String genre;

    public String mood;

    public String tempo;

}
