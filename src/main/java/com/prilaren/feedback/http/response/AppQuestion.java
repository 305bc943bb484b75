package com.prilaren.feedback.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question the feedback server offers as an option, with its id and text.
 */
public class AppQuestion {

    public long id;
    public String question;

    public AppQuestion(long id, String question) {
        this.id = id;
        this.question = question;
    }

    public static AppQuestion fromJson(JSONObject json) throws JSONException {
        return new AppQuestion(json.getLong("id"), json.getString("question"));
    }
}
