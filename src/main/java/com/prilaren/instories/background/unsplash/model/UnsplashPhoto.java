package com.prilaren.instories.background.unsplash.model;

/**
 * One photo of the Unsplash API: its sizes' URLs, its pages and its author.
 */
public class UnsplashPhoto {
    public String id;
    public int width;
    public int height;
    public String color;
    public String description;
    public Urls urls;
    public Links links;
    public UnsplashUser user;

    public static class Urls {
        public String raw;
        public String full;
        public String regular;
        public String small;
        public String thumb;
    }

    public static class Links {
        /** The photo's page on unsplash.com. */
        public String html;
        public String download;
        /** Called when the photo is used, as the API guidelines ask. */
        public String download_location;
    }
}
