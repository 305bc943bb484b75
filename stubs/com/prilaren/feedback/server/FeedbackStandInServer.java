/*
 * Serves the app's feedback and report calls from memory on the loopback address. handle reads the
 * whole request body first, then picks a handler by path and method, and turns a JSONException
 * into a 400 reply. Kept messages and reports live only in this object and are read and written
 * under its lock through its synchronized methods. One counter numbers the messages of all users,
 * so each post takes two ids in a row: first the user's message, then the reply. The server
 * answers nothing until start is called.
 */
package com.prilaren.feedback.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the feedback and report servers (the real hosts can't be reached here): a small
 * HTTP server on localhost. Point the app at it with the system properties
 * {@code instories.feedback.url} (MessageService) and {@code instories.report.url} (PostMan),
 * both set to {@link #baseUrl()}.
 * <ul>
 * <li>GET feedback/questions: the questions it holds.</li>
 * <li>POST feedback/messages (JSON appKey, userId, text, questionId): keeps the message and
 * answers with it and a reply: the held answer of the chosen question, else an
 * acknowledgement quoting the text.</li>
 * <li>GET feedback/messages?userId=&amp;before=|after=: that user's kept messages.</li>
 * <li>POST storyart/... and user/... (multipart field "data"): keeps the report; resultCode 100
 * when the data field is present and not empty, else 101.</li>
 * </ul>
 * Run alone: {@code java ... com.prilaren.feedback.server.FeedbackStandInServer [port]}.
 */
public class FeedbackStandInServer {

    private static final String[][] QUESTIONS = {
            {"How do I restore my purchase?", "Open Settings and tap Restore; purchases made with the same Google account come back."},
            {"How do I add my own font?", "In the text editor tap Font, then the plus button, and choose a font file."},
            {"The saved video has no sound.", "Music is saved only when a music track was added in the editor before saving."},
    };

    private final HttpServer server;
    private final Map<String, List<JSONObject>> messagesByUser = new LinkedHashMap<>();
    private final List<String[]> reports = new ArrayList<>();
    private long nextMsgId = 1;

    public FeedbackStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    /** The texts a user has posted, in order. */
    public synchronized List<String> postedTexts(String userId) {
        List<String> texts = new ArrayList<>();
        List<JSONObject> list = messagesByUser.get(userId);
        if (list != null) {
            for (JSONObject m : list) {
                if (m.optBoolean("fromMe")) {
                    texts.add(m.optString("text"));
                }
            }
        }
        return texts;
    }

    /** Each report kept: its path and its "data" field. */
    public synchronized List<String[]> reports() {
        return new ArrayList<>(reports);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        try {
            JSONObject answer;
            if (path.equals("/feedback/questions")) {
                answer = questions();
            } else if (path.equals("/feedback/messages") && "POST".equals(exchange.getRequestMethod())) {
                answer = postMessage(new JSONObject(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/feedback/messages")) {
                answer = readMessages(query);
            } else if (path.startsWith("/storyart/") || path.startsWith("/user/")) {
                answer = report(path, exchange.getRequestHeaders().getFirst("Content-Type"), body);
            } else {
                send(exchange, 404, "{}");
                return;
            }
            send(exchange, 200, answer.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":\"bad json\"}");
        }
    }

    private JSONObject questions() throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < QUESTIONS.length; i++) {
            array.put(new JSONObject().put("id", i + 1).put("question", QUESTIONS[i][0]));
        }
        return new JSONObject().put("questions", array);
    }

    private synchronized JSONObject postMessage(JSONObject request) throws JSONException {
        String userId = request.getString("userId");
        String text = request.optString("text");
        long questionId = request.optLong("questionId");
        List<JSONObject> list = messagesByUser.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            messagesByUser.put(userId, list);
        }
        JSONObject message = new JSONObject().put("msgId", nextMsgId++).put("text", text).put("fromMe", true);
        list.add(message);
        String replyText;
        if (questionId >= 1 && questionId <= QUESTIONS.length) {
            replyText = QUESTIONS[(int) questionId - 1][1];
        } else {
            replyText = "Thanks, we got your message (" + text.length() + " characters): \"" + text
                    + "\". We will answer soon.";
        }
        JSONObject reply = new JSONObject().put("msgId", nextMsgId++).put("text", replyText)
                .put("fromMe", false).put("autoReply", true);
        list.add(reply);
        return new JSONObject().put("message", message).put("reply", reply);
    }

    private synchronized JSONObject readMessages(Map<String, String> query) throws JSONException {
        List<JSONObject> list = messagesByUser.get(query.get("userId"));
        JSONArray array = new JSONArray();
        long before = query.containsKey("before") ? Long.parseLong(query.get("before")) : 0;
        long after = query.containsKey("after") ? Long.parseLong(query.get("after")) : -1;
        if (list != null) {
            for (JSONObject m : list) {
                long id = m.getLong("msgId");
                if ((after >= 0 && id > after) || (after < 0 && (before == 0 || id < before))) {
                    array.put(m);
                }
            }
        }
        return new JSONObject().put("messages", array);
    }

    private synchronized JSONObject report(String path, String contentType, byte[] body) throws JSONException {
        String data = formField(contentType, new String(body, StandardCharsets.UTF_8), "data");
        reports.add(new String[]{path.substring(1), data});
        return new JSONObject().put("resultCode", data != null && !data.isEmpty() ? 100 : 101);
    }

    /** The value of one field of a multipart/form-data body, or null. */
    private static String formField(String contentType, String body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                continue;
            }
            String value = part.substring(headerEnd + 4);
            return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        FeedbackStandInServer server = new FeedbackStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        server.start();
        System.out.println("feedback stand-in at " + server.baseUrl());
    }
}
