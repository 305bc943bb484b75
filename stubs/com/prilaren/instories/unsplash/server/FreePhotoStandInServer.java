package com.prilaren.instories.unsplash.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the Unsplash and Pixabay photo APIs (the real hosts can't be reached here): a
 * small HTTP server on localhost holding a few photos, each a solid-colour PNG with tags. Point
 * the app at it with the system properties {@code instories.unsplash.url} (UnsplashManager) and
 * {@code instories.pixabay.url} (PixabayManager), both set to {@link #baseUrl()}.
 * <ul>
 * <li>GET search/photos?query=&amp;page=&amp;per_page=: Unsplash search; the photos whose tags
 * hold every word of the query, paged as asked.</li>
 * <li>GET photos?page=&amp;per_page=: Unsplash list of all photos, paged.</li>
 * <li>GET photos/ID/download: Unsplash download tracking; counts the use and answers the URL.</li>
 * <li>GET api/?q=&amp;page=&amp;per_page=: Pixabay search, the same matching as above.</li>
 * <li>GET img/ID.png?w=: the photo itself, a PNG of its colour.</li>
 * </ul>
 * Run alone: {@code java ... com.prilaren.instories.unsplash.server.FreePhotoStandInServer [port]}.
 */
public class FreePhotoStandInServer {

    /** id, tags, RGB colour, author. */
    private static final Object[][] PHOTOS = {
            {"sea01", "sea blue water wave", 0x1E6FD9, "Ana Reef"},
            {"sky01", "sky blue cloud", 0x87CEEB, "Ben Stratus"},
            {"sea02", "sea sunset orange water", 0xF28C28, "Ana Reef"},
            {"wood01", "wood brown texture", 0x8B5A2B, "Carl Timber"},
            {"desert01", "desert sand yellow", 0xE2C275, "Dune Walker"},
            {"wall01", "wall gradient pink", 0xF7A1C4, "Eve Plaster"},
            {"sea03", "sea rock grey water", 0x7A8A99, "Finn Tide"},
    };

    private final HttpServer server;
    private final Map<String, Integer> downloads = new LinkedHashMap<>();

    public FreePhotoStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/";
    }

    /** How often the Unsplash download of a photo was reported. */
    public synchronized int downloadCount(String id) {
        Integer n = downloads.get(id);
        return n == null ? 0 : n;
    }

    /**
     * No Authorization header is read on any path, unlike the Unsplash API, which refuses a
     * request that carries no client ID.
     */
    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                String id = path.substring("/img/".length(), path.length() - 4);
                Object[] photo = find(id);
                if (photo == null) {
                    send(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                int size = Math.max(1, Math.min(512, intParam(query, "w", 64)));
                send(exchange, 200, "image/png", png((Integer) photo[2], size, size));
            } else if (path.equals("/search/photos")) {
                List<Object[]> found = match(query.get("query"));
                // Only a lower bound is applied to per_page here, while Unsplash caps it at 30
                // results per page.
                int perPage = Math.max(1, intParam(query, "per_page", 10));
                JSONObject body = new JSONObject();
                body.put("total", found.size());
                body.put("total_pages", (found.size() + perPage - 1) / perPage);
                body.put("results", unsplashPage(found, intParam(query, "page", 1), perPage));
                sendJson(exchange, body.toString());
            } else if (path.matches("/photos/[^/]+/download")) {
                // Any id is counted and answered here, even one that is not in PHOTOS, whereas
                // Unsplash answers 404 for a photo it does not have.
                String id = path.substring("/photos/".length(), path.length() - "/download".length());
                synchronized (this) {
                    downloads.put(id, downloadCount(id) + 1);
                }
                sendJson(exchange, new JSONObject().put("url", baseUrl() + "img/" + id + ".png?w=512").toString());
            } else if (path.equals("/photos")) {
                List<Object[]> all = match(null);
                sendJson(exchange, unsplashPage(all, intParam(query, "page", 1),
                        Math.max(1, intParam(query, "per_page", 10))).toString());
            } else if (path.equals("/api/")) {
                List<Object[]> found = match(query.get("q"));
                int perPage = Math.max(1, intParam(query, "per_page", 20));
                int page = intParam(query, "page", 1);
                JSONObject body = new JSONObject();
                body.put("total", found.size());
                body.put("totalHits", found.size());
                JSONArray hits = new JSONArray();
                for (Object[] p : page(found, page, perPage)) {
                    hits.put(pixabayJson(p));
                }
                body.put("hits", hits);
                sendJson(exchange, body.toString());
            } else {
                send(exchange, 404, "text/plain", ("unknown path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object[] find(String id) {
        for (Object[] p : PHOTOS) {
            if (p[0].equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Photos whose tags hold every word of the query; all of them for an empty query. */
    private static List<Object[]> match(String q) {
        List<Object[]> found = new ArrayList<>();
        String[] words = q == null ? new String[0] : q.trim().toLowerCase(Locale.US).split("[\\s+]+");
        for (Object[] p : PHOTOS) {
            boolean all = true;
            for (String w : words) {
                if (!w.isEmpty() && !((String) p[1]).contains(w)) {
                    all = false;
                }
            }
            if (all) {
                found.add(p);
            }
        }
        return found;
    }

    private static List<Object[]> page(List<Object[]> list, int page, int perPage) {
        int from = Math.max(0, (page - 1) * perPage);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + perPage));
    }

    private JSONArray unsplashPage(List<Object[]> list, int page, int perPage) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object[] p : page(list, page, perPage)) {
            String id = (String) p[0];
            String img = baseUrl() + "img/" + id + ".png";
            JSONObject photo = new JSONObject();
            photo.put("id", id);
            photo.put("width", 512);
            photo.put("height", 512);
            photo.put("color", String.format("#%06X", (Integer) p[2]));
            photo.put("description", p[1]);
            photo.put("urls", new JSONObject().put("regular", img + "?w=512").put("small", img + "?w=128")
                    .put("thumb", img + "?w=32").put("full", img + "?w=512").put("raw", img));
            photo.put("links", new JSONObject().put("html", baseUrl() + "photo/" + id)
                    .put("download", img).put("download_location", baseUrl() + "photos/" + id + "/download"));
            String user = ((String) p[3]).toLowerCase(Locale.US).replace(' ', '_');
            photo.put("user", new JSONObject().put("id", user).put("username", user).put("name", p[3])
                    .put("links", new JSONObject().put("html", baseUrl() + "user/" + user)));
            array.put(photo);
        }
        return array;
    }

    private JSONObject pixabayJson(Object[] p) throws JSONException {
        String id = (String) p[0];
        int index = 0;
        while (PHOTOS[index] != p) {
            index++;
        }
        String img = baseUrl() + "img/" + id + ".png";
        JSONObject hit = new JSONObject();
        hit.put("id", 1000 + index);
        hit.put("pageURL", baseUrl() + "photo/" + id);
        hit.put("tags", ((String) p[1]).replace(' ', ','));
        hit.put("previewURL", img + "?w=64");
        hit.put("previewWidth", 64);
        hit.put("previewHeight", 64);
        hit.put("webformatURL", img + "?w=256");
        hit.put("largeImageURL", img + "?w=512");
        hit.put("imageWidth", 512);
        hit.put("imageHeight", 512);
        hit.put("user_id", 500 + index);
        hit.put("user", p[3]);
        return hit;
    }

    private static int intParam(Map<String, String> query, String name, int def) {
        try {
            return Integer.parseInt(query.get(name));
        } catch (Exception e) {
            return def;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception ignore) {
            }
        }
        return map;
    }

    /** A solid PNG of the colour, w x h pixels. */
    static byte[] png(int rgb, int w, int h) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(row);
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            data.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", data.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c);
    }

    private static void sendJson(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FreePhotoStandInServer server = new FreePhotoStandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        server.start();
        System.out.println("free photo stand-in at " + server.baseUrl());
    }
}
