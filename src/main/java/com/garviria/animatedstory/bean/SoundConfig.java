/*
 * Metadata for one downloadable music track that Gson reads, mostly from short JSON keys, plus
 * some local flags. Progress of 100 sets the inherited state to SUCCESS.
 */
package com.garviria.animatedstory.bean;

import com.garviria.animatedstory.bean.event.SoundDownloadEvent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.download.DownloadState;
import app.download.Downloadable;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 配音配置文件
 */
public class SoundConfig extends Downloadable {

    /**
     * The short key p maps to the file name; likewise a, d and t below map to artist, duration and
     * title.
     */
    @SerializedName("p")
    @Expose
    public String filename;

    @SerializedName("a")
    @Expose
    public String artistName;

    @SerializedName("d")
    @Expose
    public float duration;

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("t")
    @Expose
    public String title;

    /**
     * Genre and mood arrive as lists, while tempo arrives as one string.
     */
    @SerializedName("genre")
    @Expose
    public List<String> genre;

    @SerializedName("mood")
    @Expose
    public List<String> mood;

    @SerializedName("tempo")
    @Expose
    public String tempo;

    @SerializedName("newMusic")
    @Expose
    public boolean newMusic;

    @SerializedName("circleImage")
    @Expose
    public String circleImage;

    @SerializedName("squareImage")
    @Expose
    public String squareImage;

    @SerializedName("copyright")
    @Expose
    public LinkedHashMap<String, String> copyright;

    @SerializedName("free")
    @Expose
    public boolean free;

    public boolean isNative = false;
    public boolean downloaded = false;
    public boolean isImported;//用来标记是否为导入的配乐

    @Override
    public Class getDownloadEventClass() {
        return SoundDownloadEvent.class;
    }

    @Override
    public void setPercent(int percent) {
        super.setPercent(percent);
        if (percent == 100) {
            downloadState = DownloadState.SUCCESS;
        }
    }
}
