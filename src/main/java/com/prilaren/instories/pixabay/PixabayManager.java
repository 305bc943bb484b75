package com.prilaren.instories.pixabay;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.background.model.PhotoDetail;
import com.prilaren.instories.background.pixabay.model.PixabayPhoto;
import com.prilaren.instories.background.pixabay.model.SearchRespond;
import com.prilaren.instories.configmodel.Background;
import com.prilaren.instories.util.HttpRequester;

import java.io.IOException;

import okhttp3.Response;

public class PixabayManager {
    private static final String TAG = "PixabayManager";
    private static final String API_KEY = "YOUR_PIXABAY_API_KEY";
    private static final String SEARCH_URL_FORMAT = "https://pixabay.com/api/?key=" + API_KEY + "&q=%s&page=%s&per_page=%s&image_type=photo";
    private static final String PHOTO_CACHE_PREFIX = "pixabay_photo_prefix_";

    /**
     * System property that points the API at another host, e.g. http://localhost:8080/.
     */
    public static final String BASE_URL_PROPERTY = "instories.pixabay.url";

    /**
     * Swaps the Pixabay host prefix for the property value, which should end with a slash to keep
     * the path; when the property is unset the URL is left as is.
     */
    private static String rebase(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return base == null ? url : url.replace("https://pixabay.com/", base);
    }

    private PixabayManager() {
    }

    public static PixabayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe without locks.
     */
    private static class InstanceHolder {
        private static final PixabayManager INSTANCE = new PixabayManager();
    }

    public Background.Information toInformation(PixabayPhoto photo) {
        Background.Information image = new Background.Information();
        image.artistName = photo.user;
        image.artistUrl = getInstance().getArtistUrl(photo);
        image.sourceName = "Pixabay";
        image.source = "https://pixabay.com/";
        image.licenseName = "Pixabay Licence";
        image.license = "https://pixabay.com/service/license/";
        return image;
    }

    /**
     * Keyed by photo id, so the same photo always maps to one cache file.
     */
    public String getCacheFileName(PixabayPhoto photo) {
        return PHOTO_CACHE_PREFIX + photo.id + ".jpg";
    }

    public PhotoDetail toPhotoDetail(PixabayPhoto photo) {
        PhotoDetail detail = new PhotoDetail();
        detail.photoUrl = photo.largeImageURL;
        detail.artistName = photo.user;
        detail.artistUrl = getInstance().getArtistUrl(photo);
        detail.photoPlatformName = "Pixabay";
        detail.photoPlatformUrl = photo.pageURL;
        detail.platformName = "Pixabay";
        detail.platformUrl = "https://pixabay.com/";
        detail.termsName = "Pixabay's Terms";
        detail.termsUrl = "https://pixabay.com/service/terms/";
        return detail;
    }

    public String getArtistUrl(PixabayPhoto photo) {
        // Profile path joins user name and numeric id, e.g. user "u" with id 42 gives users/u-42/.
        return "https://pixabay.com/users/" + photo.user + "-" + photo.user_id + "/";
    }

    public SearchRespond searchPhotos(String keyword, int page, int size) {
        String queryUrl = String.format(SEARCH_URL_FORMAT, keyword, page, size);

        try {
            Response response = HttpRequester.getInstance().executeGet(rebase(queryUrl));
            // Null is returned for a missing response, a non-2xx status, an empty body or an
            // IOException; callers must handle null.
            if (response != null && response.isSuccessful() && response.body() != null) {
                return JSON.parseObject(response.body().string(), SearchRespond.class);
            }
        } catch (IOException e) {
        }
        return null;
    }

}
