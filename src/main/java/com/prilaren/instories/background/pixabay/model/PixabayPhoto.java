/*
 * One Pixabay image hit as plain public fields with no behaviour: its page and image links, sizes,
 * tags and uploader.
 */
package com.prilaren.instories.background.pixabay.model;

/**
 * One hit of the Pixabay image search.
 */
public class PixabayPhoto {
    public int id;
    public String pageURL;
    public String tags;
    public String previewURL;
    public int previewWidth;
    public int previewHeight;
    public String webformatURL;
    public String largeImageURL;
    public int imageWidth;
    public int imageHeight;
    public long user_id;
    public String user;
}
