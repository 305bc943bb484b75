/*
 * Sends usage statistics and notification-token messages to two server roots through one shared
 * OkHttp client owned by a lazily created singleton. Private senders read counters from
 * UserDataManager, DataManager and TemplateManager and shape them into request objects.
 * postRequest serialises each object to JSON and posts it as the multipart form field data under
 * the trace root. postNotifyRequest does the same but first encrypts the JSON with DesCipher and
 * targets the notify root. Every call is enqueued asynchronously, most callbacks ignore the
 * response, and one system property can redirect both roots, read afresh per request.
 */
package com.prilaren.instories.feedback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.prilaren.instories.configmodel.TemplateGroup;
import com.prilaren.instories.configmodel.UserWorkUnit;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.manager.TemplateManager;
import com.prilaren.instories.manager.UserDataManager;
import com.prilaren.instories.updatenotify.NotifyConfig;
import com.prilaren.instories.updatenotify.NotifyHistory;
import com.prilaren.instories.updatenotify.NotifyRecord;
import com.prilaren.instories.util.DesCipher;
import com.prilaren.instories.util.ThrowableUtils;
import com.prilaren.utils.AppContextHolder;

import app.net.http.OkHttpProvider;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class PostMan {
    /**
     * Holder idiom: the JVM creates instance only when getInstance first touches this class, and
     * class initialisation runs exactly once even under concurrent first calls.
     */
    private static class PostManHolder {
        public static PostMan instance = new PostMan();
    }

    public static PostMan getInstance() {
        return PostManHolder.instance;
    }

    /**
     * Default roots; rebase substitutes the override property for whichever one is passed.
     */
    private static final String NOTIFY_SERVER_ROOT = "https://notify.example/";
    private static final String GZY_SERVER_ROOT = "https://trace.example/";
    /**
     * System property that points both server roots at another host, e.g. http://127.0.0.1:8080/.
     */
    public static final String BASE_URL_PROPERTY = "instories.report.url";

    private static String rebase(String root) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return TextUtils.isEmpty(base) ? root : base;
    }

    /**
     * Shared client from OkHttpProvider, assigned once by the private constructor that only the
     * holder invokes, and used by every request.
     */
    private OkHttpClient client;

    private PostMan() {
        client = OkHttpProvider.getClient();
    }

    /**
     * Posts the buy report from UserDataManager unchanged to storyart/buy; a null report means
     * nothing to send, and the outcome is ignored.
     */
    private void sendBuyReport() {
        UserDataManager userDataManager = UserDataManager.getInstance();
        ReportBuyRequest request = userDataManager.buildBuyReport();
        if (request == null) {
            return;
        }
        PostMan.getInstance().postRequest("storyart/buy", request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
            }
        });
    }

    /**
     * Produces one name:count; entry per template group, then per highlight group, in
     * TemplateManager order. The count comes from request.times, or 0 when the group is absent.
     * Example: groups A and B with times {A=3} give A:3;B:0;. Keys in times matching no group are
     * dropped, and the result is empty only when both group lists are empty.
     */
    private String buildTemplateStr(ReportTimesRequest request) {
        // Collects the keys for membership tests below; a null or empty times map leaves this
        // empty, so every group reports 0.
        List<String> filterKey = new ArrayList<>();
        if (request.times != null && !request.times.isEmpty()) {
            Set<Map.Entry<String, Integer>> entries = request.times.entrySet();
            for (Map.Entry<String, Integer> e : entries) {
                filterKey.add(e.getKey());
            }
        }

        StringBuilder sb = new StringBuilder();

        List<TemplateGroup> templateGroups = TemplateManager.getInstance().getTemplateGroups();
        // Template groups come first, then highlight groups, so a name present in both lists
        // appears twice in the string.
        for (TemplateGroup templateGroup : templateGroups) {
            if (filterKey.contains(templateGroup.groupName)) {
                String s = String.format("%s:%s;", templateGroup.groupName,
                        request.times.get(templateGroup.groupName));
                sb.append(s);
            } else {
                String s = String.format("%s:%s;", templateGroup.groupName, 0);
                sb.append(s);
            }
        }
        List<TemplateGroup> highlightGroups = TemplateManager.getInstance().getHighlightGroups();
        for (TemplateGroup templateGroup : highlightGroups) {
            if (filterKey.contains(templateGroup.groupName)) {
                String s = String.format("%s:%s;", templateGroup.groupName,
                        request.times.get(templateGroup.groupName));
                sb.append(s);
            } else {
                String s = String.format("%s:%s;", templateGroup.groupName, 0);
                sb.append(s);
            }
        }
        return sb.toString();
    }

    @Deprecated
    private void sendSaveTempalteTimesReport() {
        UserDataManager userDataManager = UserDataManager.getInstance();
        ReportTimesRequest reportRequest = userDataManager.getSaveInfoReport();
        if (reportRequest == null) {
            return;
        }
        PostMan.getInstance().postRequest("storyart/template", reportRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    /**
     * Reshapes the save counts into one sharesave_template stat string for storyart/stat, copying
     * user id and os from the counts report.
     */
    private void sendSaveTemplateTimesReportNew() {
        UserDataManager userDataManager = UserDataManager.getInstance();
        ReportTimesRequest reportRequest = userDataManager.getSaveInfoReport();
        if (reportRequest == null) {
            return;
        }

        ReportStatRequest request = new ReportStatRequest();
        request.userId = reportRequest.userId;
        request.os = reportRequest.os;
        String templateStat = buildTemplateStr(reportRequest);
        // An empty string means no template or highlight groups are loaded, so nothing is posted.
        if (TextUtils.isEmpty(templateStat)) {
            return;
        }
        request.stat = new HashMap<>();
        request.stat.put("sharesave_template", templateStat);

        PostMan.getInstance().postRequest("storyart/stat", request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    /**
     * Same flow as the save report, but built from the edit counts and sent under the
     * edit_template stat key.
     */
    private void sendEditTemplateTimesReport() {
        UserDataManager userDataManager = UserDataManager.getInstance();
        ReportTimesRequest editInfoReport = userDataManager.getEditInfoReport();
        if (editInfoReport == null) {
            return;
        }

        ReportStatRequest request = new ReportStatRequest();
        request.userId = editInfoReport.userId;
        request.os = editInfoReport.os;
        String templateStat = buildTemplateStr(editInfoReport);
        if (TextUtils.isEmpty(templateStat)) {
            return;
        }
        request.stat = new HashMap<>();
        request.stat.put("edit_template", templateStat);

        PostMan.getInstance().postRequest("storyart/stat", request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    /**
     * Search-word counts go out unchanged as a ReportTimesRequest to storyart/search, with no
     * group-based reshaping.
     */
    private void sendSearchWordTimesReport() {
        UserDataManager userDataManager = UserDataManager.getInstance();
        ReportTimesRequest reportRequest = userDataManager.getSearchInfoReport();
        if (reportRequest == null) {
            return;
        }

        PostMan.getInstance().postRequest("storyart/search", reportRequest, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    /**
     * Walks the top-level works: each directory adds one folder plus the sizes of its highlight
     * and regular sub-lists, and each non-directory adds one photo. Example: two loose works and
     * one folder holding 3 sub-works and 1 highlight give own:2;folders:1;folders_own:4;.
     */
    private void sendFoldersInfo() {
        ReportStatRequest request = new ReportStatRequest();
        request.userId = DataManager.getInstance().getUserId();
        // os is fixed at 2 here, whereas the other stat senders copy it from the UserDataManager
        // report.
        request.os = 2;
        int foldersSize = 0;
        int photosSize = 0;
        int photosNumSize = 0;
        List<UserWorkUnit> works = UserDataManager.getInstance().getWorks();
        for (UserWorkUnit unit : works) {
            if (unit.isDir) {
                foldersSize++;
                if (unit.subHighlightWorks != null) {
                    photosNumSize += unit.subHighlightWorks.size();
                }
                if (unit.subWorks != null) {
                    photosNumSize += unit.subWorks.size();
                }
            } else {
                photosSize++;
            }
        }

        // Sends only when all three counts are non-zero, so a user with no folders, no loose
        // works, or only empty folders sends nothing.
        if (photosSize == 0 || foldersSize == 0 || photosNumSize == 0) {
            return;
        }

        String ownInfo = String.format("%s:%s;", "own", photosSize);
        String foldersInfo = String.format("%s:%s;", "folders", foldersSize);
        String foldersOwnInfo = String.format("%s:%s;", "folders_own", photosNumSize);
        request.stat = new HashMap<>();
        request.stat.put("folder_info", ownInfo + foldersInfo + foldersOwnInfo);

        PostMan.getInstance().postRequest("storyart/stat", request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });
    }

    /**
     * Adds ? when the url has none, then appends each parameter as &key=value. Only the value is
     * URL-encoded as UTF-8; keys are not. Example: url a with {k=x y} becomes a?&k=x+y. A null
     * value makes URLEncoder.encode throw NullPointerException, which is not caught here. The
     * callback runs on an OkHttp worker thread.
     */
    public void asynGet(String url, Map<String, String> params, Callback callback) {
        StringBuilder urlBuffer;
        if (url.indexOf("?") < 0) {
            urlBuffer = new StringBuilder(url + "?");
        } else {
            urlBuffer = new StringBuilder(url);
        }

        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    urlBuffer.append("&").append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        Request request = new Request.Builder().url(urlBuffer.toString()).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Sends params as the single multipart form field data with fixed X-App-Edition and X-OS
     * headers. It performs no encryption itself: postRequest passes plain JSON through it, while
     * postNotifyRequest passes ciphertext.
     */
    public void asynPostEncrypt(String url, String params, Callback callback) {
        MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("data", params)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .header("X-App-Edition", "44")
                .header("X-OS", "a")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(callback);
    }

    // The notify server expects the JSON payload encrypted.
    public void postNotifyRequest(String url, Object request, Callback callback) {
        String json = JSON.toJSONString(request);
        // If serialisation or encryption yields an empty string, the request is dropped silently
        // and the callback never fires.
        if (!TextUtils.isEmpty(json)) {
            String encrypt = DesCipher.encrypt(json);
            if (!TextUtils.isEmpty(encrypt)) {
                asynPostEncrypt(rebase(NOTIFY_SERVER_ROOT) + url, encrypt, callback);
            }
        }
    }

    /**
     * Serialises with fastjson and posts the JSON unencrypted to the trace root plus url; empty
     * JSON drops the request without invoking the callback.
     */
    public void postRequest(String url, Object request, Callback callback) {
        String json = JSON.toJSONString(request);
        if (!TextUtils.isEmpty(json)) {
            asynPostEncrypt(rebase(GZY_SERVER_ROOT) + url, json, callback);
        }
    }

    /**
     * Reports the viewed update-guide groups to the notify server as NotifyRecords. It sends only
     * when some keys were viewed, fewer than the number of template update guides, and a notify
     * token is stored.
     */
    public void sendLookTemplate() {
        Set<String> updateGuideKeys = UserDataManager.getInstance().getUpdateGuideKeys();
        if (updateGuideKeys == null || updateGuideKeys.isEmpty()) return;
        // Having viewed at least as many keys as there are template update guides counts as all
        // viewed, so nothing is sent.
        if (updateGuideKeys.size() >= TemplateManager.getInstance().getUpdateGuide().templateUpdateGuides.size()) {
            return;
        }

        String token = DataManager.getInstance().getNotifyToken();
        if (TextUtils.isEmpty(token)) return;

        NotifyHistory request = new NotifyHistory();
        request.token = token;
        request.records = new ArrayList<>();

        // Each key is looked up as a template group, then as a highlight group. A found group
        // records its id with type 2 for a highlight or 1 otherwise. The Mother's Day key,
        // compared ignoring case, maps to id 1 and type 4, and any other unmatched key is skipped.
        for (String updateGuideKey : updateGuideKeys) {
            TemplateGroup templateGroup = TemplateManager.getInstance().getTemplateGroupByName(updateGuideKey);
            if (templateGroup == null) {
                templateGroup = TemplateManager.getInstance().getHighlightGroupByName(updateGuideKey);
            }
            if (templateGroup != null) {
                NotifyRecord time = new NotifyRecord();
                time.templateId = templateGroup.groupId;
                time.type = templateGroup.isHighlight ? 2 : 1;
                request.records.add(time);
            }else if (updateGuideKey.equalsIgnoreCase("Mother's Day Introduction")) {
                NotifyRecord time = new NotifyRecord();
                time.templateId = 1L;
                time.type = 4;
                request.records.add(time);
            }
        }

        PostMan.getInstance().postNotifyRequest("user/temp/view", request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                if (body != null) {
                    String text = null;
                    // A body that is not JSON lands in the catch and is only printed; nothing from
                    // this response changes stored state.
                    try {
                        text = body.string();
                        JSONObject jsonObject = new JSONObject(text);
                        if (jsonObject.has("resultCode")) {
                            jsonObject.getInt("resultCode");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Registers token with the notify server as a type-2 NotifyConfig carrying the time-zone name
     * and app version name. The token and current version code are persisted only on resultCode
     * 100. A network failure, another code or a missing code leaves the previously stored token,
     * which sendLookTemplate relies on, in place.
     */
    public void sendNotifyToken(final String token) {
        NotifyConfig notifyConfig = new NotifyConfig();
        notifyConfig.type = 2;
        notifyConfig.title = token;
        // Passing false requests the standard-time short name, so the value does not change with
        // daylight saving.
        notifyConfig.content = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        notifyConfig.param = ThrowableUtils.getVersionName(AppContextHolder.context);

        getInstance().postNotifyRequest("user/token/sign", notifyConfig, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs on an OkHttp worker thread, so the DataManager setters below are
                // called off the main thread.
                ResponseBody body = response.body();
                if (body != null) {
                    String text = null;
                    try {
                        text = body.string();
                        JSONObject jsonObject = new JSONObject(text);
                        if (jsonObject.has("resultCode")) {
                            int resultCode = jsonObject.getInt("resultCode");
                            if (resultCode == 100) {
                                DataManager.getInstance().setNotifyToken(token);
                                DataManager.getInstance().setTokenVersionCode(ThrowableUtils.getVersionCode(AppContextHolder.context));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fires the five statistics posts one after another without waiting. Each returns early when
     * it has nothing to send, and the network calls may complete in any order.
     */
    public void sendReport() {
        sendBuyReport();
        sendSaveTemplateTimesReportNew();
        sendEditTemplateTimesReport();
        sendSearchWordTimesReport();
        sendFoldersInfo();
    }
}
