package com.prilaren.feedback.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prilaren.feedback.http.response.AppQuestion;
import com.prilaren.feedback.message.callback.UserInfo;
import com.prilaren.instories.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.net.http.OkHttpProvider;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The feedback server's client. Each call is a blocking HTTP request (MessageManager runs them
 * off the main thread) on SERVER_ROOT: "questions" lists the questions the server answers,
 * "messages" posts a message (JSON) and returns the stored message with the server's reply, and
 * "messages?before=" / "messages?after=" read the user's conversation. The system property
 * {@value #BASE_URL_PROPERTY} points SERVER_ROOT at another host (e.g. http://127.0.0.1:8080/).
 */
public class MessageService {

    public static final String BASE_URL_PROPERTY = "instories.feedback.url";
    private static final String SERVER_ROOT = "https://feedback.example/";
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final MessageService instance = new MessageService();

    private String appKey;
    private UserInfo userInfo;

    public static MessageService getInstance() {
        return instance;
    }

    public void init(String appKey) {
        this.appKey = appKey;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    private static String root() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        return TextUtils.isEmpty(base) ? SERVER_ROOT : base;
    }

    /** The user id from setUserInfo, else one made once for this install. */
    String getUserId() {
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
            return userInfo.userId;
        }
        SharedPreferences sp = MyApplication.appContext.getSharedPreferences("feedback", Context.MODE_PRIVATE);
        String id = sp.getString("userId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("userId", id).apply();
        }
        return id;
    }

    private String query() {
        return "appKey=" + (appKey == null ? "" : appKey) + "&userId=" + getUserId();
    }

    private static JSONObject execute(Request request) throws IOException, JSONException {
        try (Response response = OkHttpProvider.getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            return new JSONObject(body.string());
        }
    }

    public List<AppQuestion> getQuestions() throws IOException, JSONException {
        JSONObject json = execute(new Request.Builder().url(root() + "feedback/questions?" + query()).build());
        JSONArray array = json.getJSONArray("questions");
        List<AppQuestion> questions = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            questions.add(AppQuestion.fromJson(array.getJSONObject(i)));
        }
        return questions;
    }

    /**
     * Posts a text, or a chosen question when questionId is positive. Returns the stored message
     * followed by the server's reply, if it sent one.
     */
    public List<Message> postMessage(String text, long questionId) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        body.put("appKey", appKey == null ? "" : appKey);
        body.put("userId", getUserId());
        body.put("text", text);
        body.put("questionId", questionId);
        if (userInfo != null && userInfo.appVersion != null) {
            body.put("appVersion", userInfo.appVersion);
        }
        JSONObject json = execute(new Request.Builder().url(root() + "feedback/messages")
                .post(RequestBody.create(JSON_TYPE, body.toString())).build());
        List<Message> messages = new ArrayList<>();
        messages.add(Message.fromJson(json.getJSONObject("message")));
        if (json.has("reply") && !json.isNull("reply")) {
            messages.add(Message.fromJson(json.getJSONObject("reply")));
        }
        return messages;
    }

    /** Messages older than beforeId (0: the newest page), oldest first. */
    public List<Message> getMessagesBefore(long beforeId) throws IOException, JSONException {
        return readMessages("&before=" + beforeId);
    }

    /** Messages newer than afterId, oldest first. */
    public List<Message> getMessagesAfter(long afterId) throws IOException, JSONException {
        return readMessages("&after=" + afterId);
    }

    private List<Message> readMessages(String range) throws IOException, JSONException {
        JSONObject json = execute(new Request.Builder().url(root() + "feedback/messages?" + query() + range).build());
        JSONArray array = json.getJSONArray("messages");
        List<Message> messages = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            messages.add(Message.fromJson(array.getJSONObject(i)));
        }
        return messages;
    }
}
