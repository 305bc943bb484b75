/*
 * Lazily created singleton that builds every CDN URL the app uses. init stores the app id and
 * optional server URL, creates a DDosKiller whose switch callback replaces currentCdn, then
 * downloads version_config.json on a new thread and posts the result to the main thread. Each base
 * URL is picked in order: the system property, then the server URL, then the current CDN's host
 * followed by the app id as a folder. Before init there is no DDosKiller, so the CDN falls back to
 * AWS, failures are dropped and the default user agent is used.
 */
package com.prilaren.cdn;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the URLs of the app's CDN files and watches their failures (through DDosKiller, which
 * switches to another CDN when one keeps failing).
 *
 * The base URL comes from init's server URL, else from the current CDN; the system property
 * {@value #BASE_URL_PROPERTY} (e.g. http://127.0.0.1:8080/) points every CDN URL at another host,
 * such as the stand-in server of this machine.
 */
public class CdnResManager {

    public static final boolean DEBUG_DDOS = false;

    public static final String BASE_URL_PROPERTY = "instories.cdn.url";

    private static final String VERSION_CONFIG_FILE = "version_config.json";
    /**
     * Returned by getUserAgent only while init has not run.
     */
    private static final String DEFAULT_USER_AGENT = "InStories/1.0" + DDosKiller.USER_AGENT_SUFFIX;

    /**
     * Volatile so the double-checked creation below hands other threads a fully built instance.
     */
    private static volatile CdnResManager instance;

    /**
     * Names the folder under the CDN hosts; init keeps this default when given an empty id.
     */
    private String appId = "instories";
    private String serverUrl;
    private CdnUrl currentCdn;
    private DDosKiller ddosKiller;
    /**
     * Written by the loader thread and read from any thread by getResLatestUrlByRelativeUrl.
     */
    private volatile VersionConfig versionConfig;

    public static CdnResManager getInstance() {
        if (instance == null) {
            synchronized (CdnResManager.class) {
                if (instance == null) {
                    instance = new CdnResManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts failure watching and loads the CDN's version list in the background; the listeners
     * hear whether it loaded.
     */
    public void init(String appId, String serverUrl, String channel,
                     @Nullable final OnCdnLocalVersionConfigLoadCompleteListener localListener,
                     @Nullable final OnCdnOnlineVersionConfigLoadCompleteListener onlineListener) {
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }
        this.serverUrl = serverUrl;
        ddosKiller = new DDosKiller();
        ddosKiller.setDdosKillerCallback(new DDosKiller.DDosKillerCallback() {
            @Override
            public void onSwitchCdn(CdnUrl url) {
                currentCdn = url;
            }

            @Override
            public void onPopServiceFailedDialog() {
            }
        });
        if (localListener != null) {
            // Runs at once on the caller's thread with the list already in memory: on the first
            // init that is null, so it hears false.
            localListener.onLocalVersionConfigLoadComplete(versionConfig != null, versionConfig);
        }
        // Built before the thread starts, so a CDN switch during the download doesn't change which
        // URL is read.
        final String url = getDispatchBaseUrl() + VERSION_CONFIG_FILE;
        new Thread(() -> {
            VersionConfig config = null;
            try {
                config = JSON.parseObject(fetch(url), VersionConfig.class);
            } catch (Exception e) {
                // Errors that aren't IOExceptions, such as a body that doesn't parse, are reported
                // with a null exception and code -1.
                reportNetWorkRequestFailed(e instanceof IOException ? (IOException) e : null, -1, url);
            }
            // A failed load keeps the list from an earlier load.
            if (config != null) {
                versionConfig = config;
            }
            final VersionConfig loaded = config;
            if (onlineListener != null) {
                // The listener runs on the main thread and hears false with null when nothing
                // loaded.
                new Handler(Looper.getMainLooper()).post(() -> onlineListener.onComplete(loaded != null, loaded));
            }
        }).start();
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading may each take up to 15 seconds.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // Any code but 200 becomes an IOException, so init's catch reports it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }

    private CdnUrl getCurrentCdn() {
        if (currentCdn == null) {
            // The first call takes DDosKiller's pick for a null name; later calls keep it until
            // the switch callback replaces it.
            currentCdn = ddosKiller != null ? ddosKiller.getCdnUrlByName(null) : CdnUrl.AWS;
        }
        return currentCdn;
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private String getResourceBaseUrl() {
        String setting = System.getProperty(BASE_URL_PROPERTY);
        if (!TextUtils.isEmpty(setting)) {
            return withSlash(setting);
        }
        if (!TextUtils.isEmpty(serverUrl)) {
            return withSlash(serverUrl);
        }
        // Gives the CDN's resource URL, then the app id and a slash.
        return withSlash(getCurrentCdn().resourceUrl) + getGzyName() + "/";
    }

    private String getDispatchBaseUrl() {
        String setting = System.getProperty(BASE_URL_PROPERTY);
        if (!TextUtils.isEmpty(setting)) {
            return withSlash(setting);
        }
        if (!TextUtils.isEmpty(serverUrl)) {
            return withSlash(serverUrl);
        }
        return withSlash(getCurrentCdn().dispatchUrl) + getGzyName() + "/";
    }

    /**
     * The URL of a resource; with latest set, the version from the CDN's list is added so an
     * updated file is fetched fresh.
     */
    public String getResLatestUrlByRelativeUrl(boolean latest, String relativeUrl) {
        String url = getResourceBaseUrl() + relativeUrl;
        VersionConfig config = versionConfig;
        // The version is added only when latest is set and the list has the exact path: with files
        // {"a.json": 3}, "a.json" gives the base plus "a.json?v=3".
        if (latest && config != null && config.files != null && config.files.containsKey(relativeUrl)) {
            url += "?v=" + config.files.get(relativeUrl);
        }
        return url;
    }

    /**
     * The URL of a file that must be read as it is now, from the dispatch host.
     */
    public String getImmediateUpdatingUrlByRelativeUrl(boolean latest, String relativeUrl) {
        // latest is ignored; no version query is added.
        return getDispatchBaseUrl() + relativeUrl;
    }

    public String getGzyName() {
        return appId;
    }

    public String getUserAgent() {
        return ddosKiller != null ? ddosKiller.getUserAgent() : DEFAULT_USER_AGENT;
    }

    public void reportNetWorkRequestFailed(@Nullable IOException e, int responseCode, String url) {
        // Once DDosKiller reports it has exited, failures are no longer passed on.
        if (ddosKiller != null && !ddosKiller.isExit()) {
            ddosKiller.reportError(e, responseCode, url);
        }
    }

    public String getSelfDispatchBaseUrl() {
        return getDispatchBaseUrl();
    }

    public String getSelfResourceBaseUrl() {
        return getResourceBaseUrl();
    }

    /**
     * Unlike the self URLs, this ignores the property and the server URL and adds no app folder.
     */
    public String getOtherDispatchBaseUrl() {
        return withSlash(getCurrentCdn().dispatchUrl);
    }

    public String getOtherResourceBaseUrl() {
        return withSlash(getCurrentCdn().resourceUrl);
    }
}
