package com.prilaren.instories.unsplash;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.background.model.PhotoDetail;
import com.prilaren.instories.background.unsplash.model.SearchRespond;
import com.prilaren.instories.background.unsplash.model.UnsplashPhoto;
import com.prilaren.instories.background.unsplash.model.UnsplashUser;
import com.prilaren.instories.configmodel.Background;
import com.prilaren.instories.util.HttpRequester;
import com.prilaren.instories.util.ThreadUtils;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import okhttp3.Response;

public class UnsplashManager {
    private static final String TAG = "UnSplashManager";

    public static final String APP_NAME = "Story Editor";

    public static final String ACCESS_KEY = "YOUR_UNSPLASH_ACCESS_KEY";
    public static final String SECRET_KEY = "YOUR_UNSPLASH_SECRET_KEY";

    public static final int DEFAULT_PAGE_SIZE = 20;
    
    private static final String SEARCH_URL_FORMAT = "https://api.unsplash.com/search/photos?client_id=" + ACCESS_KEY + "&query=%s&page=%s&per_page=%s&order_by=%s";
    private static final String LIST_URL_FORMAT = "https://api.unsplash.com/photos?client_id=" + ACCESS_KEY + "&page=%s&per_page=%s&order_by=%s";

    /**
     * Starts a query string with the access key, for URLs that carry no query yet.
     */
    public static final String CLIENT_ID_QUERY = "?client_id=" + ACCESS_KEY;
    
    public static final String ORDER_POPULAR = "popular";

    /**
     * System property that points the API at another host, e.g. http://localhost:8080/.
     */
    public static final String BASE_URL_PROPERTY = "instories.unsplash.url";

    /**
     * Only the API host prefix is replaced, so the base should end with a slash; an unset property
     * leaves the URL untouched.
     */
    private static String rebase(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return base == null ? url : url.replace("https://api.unsplash.com/", base);
    }

    /**
     * Created eagerly at class load; the class has no mutable fields, so sharing it across threads
     * needs no locking.
     */
    public static final UnsplashManager INSTANCE = new UnsplashManager();

    private static final String[] SUGGESTED_KEYWORDS = new String[]{"material", "modern", "gradient", "wall", "sea", "sky", "wood", "desert",
            "travel", "architecture", "decoration", "art", "food", "style", "sports", "beauty"};


    private UnsplashManager() {
    }

    public Background.Information toInformation(UnsplashPhoto photo) {
        Background.Information image = new Background.Information();
        // Expects user and user.links to be filled in by the parsed API response.
        UnsplashUser artist = photo.user;
        image.artistName = artist.name;
        image.artistUrl = artist.links.html;
        image.sourceName = "Unsplash";
        image.source = "https://unsplash.com/";
        image.licenseName = "Unsplash Licence";
        image.license = "https://unsplash.com/license";
        return image;
    }

    public List<UnsplashPhoto> getPopularPhotos(int page, int size) {
        return getPhotos(page, size, ORDER_POPULAR);
    }

    public List<UnsplashPhoto> getPhotos(int page, int size, String order) {
        String queryUrl = String.format(LIST_URL_FORMAT, page, size, order);

        try {
            Response response = HttpRequester.getInstance().executeGet(rebase(queryUrl));
            if (response != null && response.isSuccessful() && response.body() != null) {
                // The list response is parsed as a JSON array of photos, unlike search, which is
                // parsed into a SearchRespond wrapper object.
                return JSON.parseArray(response.body().string(), UnsplashPhoto.class);
            }
        } catch (IOException e) {
        }
        // Null signals any failure: no response, a non-2xx status, no body or an IOException.
        return null;
    }


    /**
     * One cache file per photo id, e.g. id "abc" gives unsplash_photo_prefix_abc.jpg.
     */
    public String getCacheFileName(UnsplashPhoto photo) {
        return "unsplash_photo_prefix_" + photo.id + ".jpg";
    }

    public String getPhotoId(UnsplashPhoto photo) {
        return photo.id;
    }

    public String getRandomKeyword() {
        // Uniform pick over the keyword table: nextInt(16) yields 0 to 15, so every keyword can be
        // chosen.
        Random random = new Random();
        int index = random.nextInt(SUGGESTED_KEYWORDS.length);
        return SUGGESTED_KEYWORDS[index];
    }

    public SearchRespond searchPhotos(String keyword, int page, int size) {
        // Search defaults to popular ordering, the same order getPopularPhotos uses for plain
        // listing.
        return searchPhotosWithOrder(keyword, page, size, ORDER_POPULAR);
    }

    public SearchRespond searchPhotosWithOrder(String keyword, int page, int size, String order) {
        String queryUrl = String.format(SEARCH_URL_FORMAT, keyword, page, size, order);
        String debug = "getSearchListPhotos: " + queryUrl;

        try {
            Response response = HttpRequester.getInstance().executeGet(rebase(queryUrl));
            if (response != null && response.isSuccessful() && response.body() != null) {
                return JSON.parseObject(response.body().string(), SearchRespond.class);
            }
        } catch (IOException e) {
        }
        return null;
    }

    public PhotoDetail toPhotoDetail(UnsplashPhoto photo) {
        PhotoDetail detail = new PhotoDetail();
        // Takes the regular-size URL as the photo address.
        detail.photoUrl = photo.urls.regular;
        UnsplashUser artist = photo.user;
        detail.artistName = artist.name;
        detail.artistUrl = artist.links.html;
        detail.photoPlatformName = "Unsplash";
        detail.photoPlatformUrl = photo.links.html;
        detail.platformName = "Unsplash";
        detail.platformUrl = "https://unsplash.com";
        detail.termsName = "Unsplash's Terms";
        detail.termsUrl = "https://unsplash.com/terms";
        return detail;
    }

    // Fires a request to the given URL off the calling thread, ignoring the response.
    public void triggerDownload(String url) {
        // The request runs on a background thread and the caller returns at once; the response is
        // discarded and its outcome is never reported back.
        ThreadUtils.runInBackground(() -> {
            HttpRequester.getInstance().executeGet(url);
        });
    }

}
