package com.prilaren.instories.background.unsplash.model;

/**
 * The author of an Unsplash photo, as the API's "user" object gives it.
 */
public class UnsplashUser {
    public String id;
    public String username;
    public String name;
    public Links links;

    public static class Links {
        /** The author's profile page. */
        public String html;
    }
}
