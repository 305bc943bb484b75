package com.prilaren.instories.background.model;

/**
 * What the free-photo detail dialog shows of a photo: the image, its artist, the page on its
 * platform and the platform's terms.
 */
public class PhotoDetail {
    public String photoUrl;
    public String artistName;
    public String artistUrl;
    public String photoPlatformName;
    public String photoPlatformUrl;
    public String platformName;
    public String platformUrl;
    public String termsName;
    public String termsUrl;
}
