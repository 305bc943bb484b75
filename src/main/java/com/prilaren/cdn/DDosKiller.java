/*
 * Watches failed requests to the app's own CDN hosts and moves traffic to another CDN when
 * failures pile up. reportError queues each report, and one background thread takes them in order
 * and runs requestError, which filters them and counts failures; a main-looper timer zeroes the
 * count every 30 seconds. At 10 counted failures in a window it switches to the next unused local
 * entry, then to entries from a backup config downloaded from each local dispatch host. When both
 * lists are used up it first regenerates the user agent and restarts the rotation. The next time,
 * it asks the callback to show a failure dialog and stops the worker.
 */
package com.prilaren.cdn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.prilaren.feedback.http.DownloadError;
import com.prilaren.feedback.http.HttpDownloader;
import com.prilaren.utils.AppContextHolder;
import com.prilaren.utils.DeviceUtils;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.JsonUtils;

import app.analytics.AnalyticsTracker;

import java.io.IOException;
import java.net.HttpRetryException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

class DDosKiller {
    private static final String TAG = DDosKiller.class.getName();

    public static final String USER_AGENT_SUFFIX = " Xiaochaihu/1.0.20201228";

    /**
     * Number of counted failures within one timer window that triggers a CDN switch.
     */
    private static final int FAILURE_COUNT_THRESHOLD = 10;
    /**
     * Length of one counting window in milliseconds; each timer tick zeroes the failure count.
     */
    private static final int FAILURE_TIME_UNIT = 30 * 1000;
    /**
     * A 404 means a missing resource rather than a failing host, so requestError does not count
     * it.
     */
    private static final int FAILURE_NOT_FOUND_CODE = 404;

    private static final String BACK_UP_CONFIG_NAME = "/gzy/do.json";
    private static final String ERROR_BACK_UP_CONFIG_NAME = "/gzy/do_test.json";
    /**
     * When true, the backup download fetches the alternate config path instead of the normal one.
     */
    private static boolean SHOULD_LOAD_ERROR_JSON = false;
    /**
     * When true, the " okhttp" marker is stripped from the user agent created at the first full
     * exhaustion.
     */
    private static boolean SHOULD_CHANGE_OK_AGENT = false;

    interface DDosKillerCallback {
        void onSwitchCdn(CdnUrl url);

        void onPopServiceFailedDialog();
    }

    /**
     * Lazily parsed from an asset; getLocalCdnUrls replaces a null result with an empty list.
     */
    private List<CdnUrl> cdnUrls;

    /**
     * Filled from the first non-empty backup config response; later successful responses are
     * ignored.
     */
    private List<CdnUrl> onlineCdnUrls;

    /**
     * Local and online entries already switched to; cleared once, on the first full exhaustion, so
     * the whole rotation can run a second time.
     */
    private List<CdnUrl> usedCdnUrls = new ArrayList<>();

    private volatile boolean isBackUpConfigDownloadSuccess = false;
    private String userAgent;
    /**
     * Set at the first full exhaustion; the next exhaustion shows the failure dialog instead.
     */
    private boolean isReloadUserAgent = false;
    /**
     * Once true, requestError ignores every further report.
     */
    private boolean isAllServiceFailed = false;
    /**
     * Keeps the backup config download to a single round.
     */
    private boolean isDownloadedBackUpConfig = false;

    private DDosKillerCallback ddosKillerCallback;

    private CountDownTimer countDownTimer;
    private Handler handler;

    private Thread handleThread;

    /**
     * Holds at most 30 pending reports; reportError uses offer, so reports beyond that are dropped
     * instead of blocking the caller.
     */
    private LinkedBlockingQueue<ReportException> exceptionsQueue;

    private final Object lock = new Object();
    private final Object lock2 = new Object();
    private final Object lock3 = new Object();

    /**
     * Written under lock but read without it in requestError.
     */
    private volatile int currentCdnFailureCount = 0;
    private volatile int backUpConfigDownloadFailedCount = 0;
    private volatile boolean isExit;


    /**
     * Builds the local list and user agent first, then posts the timer to the main looper and
     * starts the worker that consumes reports.
     */
    DDosKiller() {
        getLocalCdnUrls();
        reloadUserAgent();
        initCountDownTime();
        exceptionsQueue = new LinkedBlockingQueue<>(30);
        startHandlerRequestError();
    }

    /**
     * Runs on the main looper, where the timer was created; once cancelled, no tick resets the
     * failure count any more.
     */
    private void cancelTimer() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
    }

    /**
     * Sends one request per local entry for dispatch host plus name plus path, with a millisecond
     * timestamp so each URL differs. Each error raises backUpConfigDownloadFailedCount, which
     * requestError compares with the local list size to decide that every attempt failed.
     */
    private void downloadBackUpCdnConfigs() {
        AnalyticsTracker.logEvent("DownloadError_jsonorigin");
        isDownloadedBackUpConfig = true;
        for (CdnUrl cdnUrl : getLocalCdnUrls()) {
            if (cdnUrl != null) {
                String backUpConfigUrl = cdnUrl.dispatchUrl + CdnResManager.getInstance().getGzyName() +
                        BACK_UP_CONFIG_NAME + "?v=" + System.currentTimeMillis();
                if (SHOULD_LOAD_ERROR_JSON) {
                    backUpConfigUrl = cdnUrl.dispatchUrl + CdnResManager.getInstance().getGzyName() +
                            ERROR_BACK_UP_CONFIG_NAME + "?v=" + System.currentTimeMillis();
                }
                HttpDownloader.getInstance().download(backUpConfigUrl, new HttpDownloader.DownloadCallback() {
                    @Override
                    public void onError(DownloadError error, String msg) {
                        synchronized (lock2) {
                            backUpConfigDownloadFailedCount++;
                        }
                    }

                    @Override
                    public void onSuccess(String configJsonStr) {
                        // An empty body counts as neither success nor failure, so it never lets
                        // the failed-count check complete.
                        if (!TextUtils.isEmpty(configJsonStr)) {
                            if (!isBackUpConfigDownloadSuccess) {
                                onlineCdnUrls = (List) JsonUtils.parse(configJsonStr, ArrayList.class, CdnUrl.class);
                                isBackUpConfigDownloadSuccess = true;
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Gives network exceptions codes above any HTTP status so requestError counts them. A plain
     * IOException gets -1 and is then skipped.
     */
    private int getErrorCodeFromException(IOException e) {
        if (e instanceof SocketException) {
            return 10001;
        }
        if (e instanceof SocketTimeoutException) {
            return 10002;
        }
        if (e instanceof UnknownServiceException) {
            return 10003;
        }
        if (e instanceof HttpRetryException) {
            return 10004;
        }
        if (e instanceof ProtocolException) {
            return 10005;
        }
        return -1;
    }

    /**
     * The asset is parsed again on each call while the cached list is null or empty, so an empty
     * parse is retried.
     */
    private List<CdnUrl> getLocalCdnUrls() {
        if (cdnUrls == null || cdnUrls.isEmpty()) {
            String adJsonStr = EncryptShaderUtil.instance.getShaderStringFromAsset("ad.json");
            if (CdnResManager.DEBUG_DDOS) {
                adJsonStr = EncryptShaderUtil.instance.getShaderStringFromAsset("ad_test.json");
            }
            cdnUrls = (List) JsonUtils.parse(adJsonStr, ArrayList.class, CdnUrl.class);
        }
        if (cdnUrls == null) {
            cdnUrls = new ArrayList<>();
        }
        return cdnUrls;
    }

    /**
     * Replaces any running timer, so the new window starts now. It is posted to the main looper
     * because the worker thread that calls this has no Looper.
     */
    private void initCountDownTime() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A duration of Long.MAX_VALUE makes the timer tick every 30 seconds with no
                // practical end.
                countDownTimer = new CountDownTimer(Long.MAX_VALUE, FAILURE_TIME_UNIT) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        synchronized (lock) {
                            currentCdnFailureCount = 0;
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                countDownTimer.start();
            }
        });
    }

    /**
     * Failures while offline are not counted, so losing connectivity does not rotate CDNs.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * The worker stays blocked in take until one more report arrives, then leaves on the isExit
     * check.
     */
    private void release() {
        isExit = true;
        exceptionsQueue.clear();
    }

    private void reloadUserAgent() {
        // A random UUID without dashes gives a fresh 32-character prefix on each call.
        userAgent = UUID.randomUUID().toString().replace("-", "") + USER_AGENT_SUFFIX;
        if (CdnResManager.DEBUG_DDOS) {
            // Xiaochaihu/1.0.20201228 okhttp
            userAgent += " okhttp";
        }
    }

    /**
     * The first call resets the count, makes a new user agent and clears the used list so both
     * lists are tried again. Any later call logs, stops the timer, blocks further counting,
     * notifies the callback and ends the worker.
     */
    private void reloadUserAgentAndPopAllFailedTip() {
        if (!isReloadUserAgent) {
            synchronized (lock) {
                currentCdnFailureCount = 0;
            }
            reloadUserAgent();
            if (SHOULD_CHANGE_OK_AGENT) {
                userAgent = userAgent.replace(" okhttp", "");
            }
            usedCdnUrls.clear();
            isReloadUserAgent = true;
        } else {
            AnalyticsTracker.logEvent("DownloadError_popup");
            cancelTimer();
            isAllServiceFailed = true;
            if (ddosKillerCallback != null) {
                ddosKillerCallback.onPopServiceFailedDialog();
            }
            release();
        }
    }

    private int requestCount = 0;

    /**
     * Runs only on the worker thread, so usedCdnUrls and the switch methods are touched from one
     * thread.
     */
    private void requestError(@Nullable IOException e, int code, String url) {
        // Only errors of our own CDN hosts are counted; an empty url is counted as well
        if (!TextUtils.isEmpty(url)) {
            boolean isServiceUrl = url.contains(CdnResManager.getInstance().getSelfDispatchBaseUrl()) ||
                    url.contains(CdnResManager.getInstance().getSelfResourceBaseUrl()) ||
                    url.contains(CdnResManager.getInstance().getOtherDispatchBaseUrl()) ||
                    url.contains(CdnResManager.getInstance().getOtherResourceBaseUrl());
            if (!isServiceUrl) {
                return;
            }
        }

        // A positive code passed by the caller takes precedence over the exception type.
        if (e != null && code <= 0) {
            code = getErrorCodeFromException(e);
        }

        // Example: a SocketTimeoutException with code 0 becomes 10002 and is counted. A 503 is
        // counted, while a 200, a 404 or a plain IOException (-1) returns early.
        if (isNetworkConnected() && code != FAILURE_NOT_FOUND_CODE && code >= 0 &&
                (code < 200 || code >= 300) && !isAllServiceFailed) {
            if (CdnResManager.DEBUG_DDOS) {
                // debug counter of reported errors
                requestCount++;
            }

            synchronized (lock) {
                currentCdnFailureCount++;
            }
        } else {
            return;
        }

        // The count is not reset on the paths that neither switch nor give up, so every later
        // counted failure re-enters this block.
        if (currentCdnFailureCount >= FAILURE_COUNT_THRESHOLD) {
            // Example: the tenth failure in a window picks the next unused local entry, and the
            // count restarts at zero.
            if (!switchLocalCdn()) {
                // 本地配置已经遍历了一遍, 并且在线的下载成功过了
                if (onlineCdnUrls != null && !onlineCdnUrls.isEmpty()) {
                    // 尝试切换下载的配置, 如果配置走了一遍, 并且用户没有重新下载过, 那么切换user-agent
                    if (!switchBackUpCdn()) {
                        reloadUserAgentAndPopAllFailedTip();
                    } else {
                        // Restarts the window so the new CDN gets a full 30 seconds.
                        initCountDownTime();
                    }
                } else {
                    // 其中有一个下载成功了, 就不再尝试下载...
                    if (!isDownloadedBackUpConfig) {
                        // The download is asynchronous, so later failures land in the branches
                        // around this until onlineCdnUrls is filled or every download has failed.
                        downloadBackUpCdnConfigs();
                    } else {
                        // 本地所有的线上配置都尝试失败了（也可能是： 下载失败或者没下载成功过）
                        if (backUpConfigDownloadFailedCount >= cdnUrls.size()) {
                            reloadUserAgentAndPopAllFailedTip();
                        }

                    }
                }
            } else {
                // Restarts the window so the newly chosen CDN gets a full 30 seconds.
                initCountDownTime();
            }
        }
    }


    /**
     * A single consumer thread handles reports one at a time, in queue order.
     */
    private void startHandlerRequestError() {
        if (handleThread != null) {
            return;
        }

        handleThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isExit) {
                    ReportException reportException = null;
                    try {
                        synchronized (lock3) {
                            reportException = exceptionsQueue.take();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (isExit) {
                        break;
                    }

                    if (reportException != null) {
                        requestError(reportException.ioException, reportException.responseCode, reportException.url);
                    }
                }
            }
        });
        handleThread.start();
    }

    /**
     * Takes the first online entry not yet used, with the same reset steps as switchLocalCdn;
     * false means every online entry has been tried.
     */
    private boolean switchBackUpCdn() {
        if (onlineCdnUrls != null && !onlineCdnUrls.isEmpty()) {
            for (CdnUrl cdnUrl : onlineCdnUrls) {
                if (!usedCdnUrls.contains(cdnUrl)) {
                    usedCdnUrls.add(cdnUrl);

                    synchronized (lock) {
                        currentCdnFailureCount = 0;
                    }

                    // Drops reports still queued from the old CDN so they do not count against the
                    // new one.
                    synchronized (lock3) {
                        exceptionsQueue.clear();
                    }

                    if (ddosKillerCallback != null) {
                        ddosKillerCallback.onSwitchCdn(cdnUrl);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks the local list in order and takes the first unused entry; false means all local
     * entries have been tried.
     */
    private boolean switchLocalCdn() {
        if (getLocalCdnUrls() != null) {
            for (CdnUrl localCdnUrl : getLocalCdnUrls()) {
                if (!usedCdnUrls.contains(localCdnUrl)) {
                    usedCdnUrls.add(localCdnUrl);
                    AnalyticsTracker.logEvent("DownloadError_transCDN_" + localCdnUrl.cdnName);

                    synchronized (lock) {
                        currentCdnFailureCount = 0;
                    }

                    // Drops reports still queued from the old CDN so they do not count against the
                    // new one.
                    synchronized (lock3) {
                        exceptionsQueue.clear();
                    }

                    if (ddosKillerCallback != null) {
                        ddosKillerCallback.onSwitchCdn(localCdnUrl);
                    }
                    return true;
                }
            }
        }

        return false;
    }



    /**
     * An empty name falls back to "gzy"; a name missing from the local list falls back to a
     * region- or language-based default.
     */
    CdnUrl getCdnUrlByName(String cdnName) {
        if (TextUtils.isEmpty(cdnName)) {
            cdnName = "gzy";
        }
        for (CdnUrl url : getLocalCdnUrls()) {
            if (cdnName.equals(url.cdnName)) {
                return url;
            }
        }
        boolean isInChina = DeviceUtils.isChinaRegion() || DeviceUtils.isChinaLanguage();
        return isInChina ? CdnUrl.ALIYUN : CdnUrl.AWS;
    }

    String getUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            reloadUserAgent();
        }
        return userAgent;
    }

    public boolean isExit() {
        return isExit;
    }

    /**
     * Callable from any thread; when the queue is full, offer returns false and the report is
     * lost.
     */
    void reportError(@Nullable IOException e, int responseCode, String url) {
        try {
            ReportException exception = new ReportException(e, responseCode, url);
            exceptionsQueue.offer(exception);
        } catch (NullPointerException error) {
            error.printStackTrace();
        }
    }

    /**
     * Both callback methods are invoked on the worker thread, not the main thread.
     */
    void setDdosKillerCallback(DDosKillerCallback ddosKillerCallback) {
        this.ddosKillerCallback = ddosKillerCallback;
    }
}
