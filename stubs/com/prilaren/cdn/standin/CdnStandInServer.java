package com.prilaren.cdn.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's CDN and config hosts (not part of the app): a small HTTP server on this
 * machine that answers GET and HEAD with the file of the folder at the request's path (the query
 * is ignored), with its length so downloads show real progress, and 404 for anything else.
 *
 * Run: java -cp target/classes com.prilaren.cdn.standin.CdnStandInServer [port] [folder]
 * (defaults 8765 and stubs/cdn-files), then start the app with
 * -Dinstories.cdn.url=http://127.0.0.1:8765/ so CdnResManager builds its URLs on it.
 * In a test: CdnStandInServer.start(0) does both (serves stubs/cdn-files, sets the property).
 */
public class CdnStandInServer {

    private final HttpServer server;
    private final File root;

    /**
     * Starts serving the folder on 127.0.0.1; port 0 takes a free port.
     */
    public CdnStandInServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Serves stubs/cdn-files (or the folder in -Dinstories.cdn.files) on the port (0: a free one)
     * and points the app's CDN URLs at it through the system property instories.cdn.url.
     */
    public static CdnStandInServer start(int port) throws IOException {
        CdnStandInServer server = new CdnStandInServer(port,
                new File(System.getProperty("instories.cdn.files", "stubs/cdn-files")));
        System.setProperty("instories.cdn.url", server.getBaseUrl());
        return server;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL to give the app, e.g. http://127.0.0.1:8765/.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            File file = resolve(exchange.getRequestURI().getRawPath());
            if (!("GET".equals(method) || "HEAD".equals(method))) {
                send(exchange, 405, "method not allowed: " + method);
                return;
            }
            if (file == null || !file.isFile()) {
                send(exchange, 404, "not found: " + exchange.getRequestURI().getPath());
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            if ("HEAD".equals(method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                exchange.sendResponseHeaders(200, -1);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The file under the folder for this path; null when the path leaves the folder.
     */
    private File resolve(String rawPath) throws IOException {
        String path = URLDecoder.decode(rawPath, "UTF-8");
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            return null;
        }
        return file;
    }

    private static void send(HttpExchange exchange, int code, String message) throws IOException {
        byte[] body = message.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".json")) return "application/json";
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".webp")) return "image/webp";
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".ttf")) return "font/ttf";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/cdn-files");
        CdnStandInServer server = new CdnStandInServer(port, folder);
        System.out.println("CDN stand-in serving " + folder.getAbsolutePath() + " at " + server.getBaseUrl());
    }
}
