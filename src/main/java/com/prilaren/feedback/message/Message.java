/*
 * Holds one chat row. Server rows come from fromJson, while createTextMessage, createAskMessage
 * and createOptionsMessage build rows the screen makes itself. type picks the view MessageAdapter
 * uses, and msgId stays 0 on locally built rows, which getFirstMsgId skips.
 */
package com.prilaren.feedback.message;

import com.prilaren.feedback.http.response.AppQuestion;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * One row of the feedback chat: a text from the user or from the support side, or one of the
 * rows the screen adds itself (the "was this solved?" ask and the list of question options).
 */
public class Message {

    /**
     * Row kinds read by MessageAdapter.getItemViewType; every new Message starts as TYPE_TEXT.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_ASK = 1;
    public static final int TYPE_OPTIONS = 2;

    /**
     * Server-assigned id; the create methods leave it at 0, so local rows never act as a paging
     * cursor.
     */
    private long msgId;
    private String text;
    /**
     * Picks the side of a text row; ask and options rows leave it false, so the adapter must test
     * type first.
     */
    private boolean fromMe;
    private boolean autoReply;
    private boolean boutEnd;
    private int type = TYPE_TEXT;
    /**
     * Set only on TYPE_OPTIONS rows; null on every other row.
     */
    private List<AppQuestion> questions;

    public static Message createAskMessage() {
        Message message = new Message();
        message.type = TYPE_ASK;
        return message;
    }

    public static Message createOptionsMessage(List<AppQuestion> questions) {
        Message message = new Message();
        message.type = TYPE_OPTIONS;
        message.questions = questions;
        return message;
    }

    public static Message createTextMessage(String text, boolean fromMe) {
        Message message = new Message();
        message.text = text;
        message.fromMe = fromMe;
        return message;
    }

    /**
     * Builds a text row from a server message: a missing msgId throws JSONException, while a
     * missing text gives an empty string and missing flags give false.
     */
    public static Message fromJson(JSONObject json) throws JSONException {
        Message message = new Message();
        message.msgId = json.getLong("msgId");
        message.text = json.optString("text");
        message.fromMe = json.optBoolean("fromMe");
        message.autoReply = json.optBoolean("autoReply");
        message.boutEnd = json.optBoolean("boutEnd");
        return message;
    }

    public long getMsgId() {
        return msgId;
    }

    public String getText() {
        return text;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isAutoReply() {
        return autoReply;
    }

    public boolean isBoutEnd() {
        return boutEnd;
    }

    public int getType() {
        return type;
    }

    public List<AppQuestion> getQuestions() {
        return questions;
    }
}
