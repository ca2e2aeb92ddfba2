// Stand-in for the app's backend (not the real service): a small HTTP server on 127.0.0.1 that answers
// the paths the app's models call, in the envelope {"code":0,"message":...,<payload key>:...}, from the
// seed data in /server/seed.json and what earlier calls stored in memory (ServerState). It also serves
// the pages and placeholder images its data links to. Start it with main(port) or, in a test, start(0).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class UReadServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final String baseUrl;
    private final ServerState state;
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private volatile boolean verbose;

    private UReadServer(HttpServer httpServer, ExecutorService executor) {
        this.httpServer = httpServer;
        this.executor = executor;
        this.baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort();
        this.state = new ServerState(baseUrl);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with fresh seed data. */
    public static UReadServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        final AtomicInteger threadCount = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ureadserver-" + threadCount.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        HttpServer httpServer;
        try {
            httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            executor.shutdownNow();
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        final UReadServer server = new UReadServer(httpServer, executor);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                server.handle(exchange);
            }
        });
        MobLinkService.register(httpServer, server);
        httpServer.setExecutor(executor);
        httpServer.start();
        return server;
    }

    public int port() {
        return httpServer.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>", the value for the app's uread.server property. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code issued for the phone (also printed to the log), or null if none was sent. */
    public String smsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** Sets the version answer of /config/version: android_forced = min, android_shop = max. */
    public void setVersion(String min, String max) {
        state.setVersion(min, max);
    }

    /** The feedback texts the user sent through /mail/addition, oldest first. */
    public List<String> feedback(String userId) {
        return state.feedback(userId);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        final UReadServer server = start(port);
        server.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        System.out.println("URead stand-in server listening on " + server.baseUrl()
                + " (start the app with -Duread.server=" + server.baseUrl() + ")");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------ HTTP

    private void handle(HttpExchange exchange) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            String apiMethod = ServerState.METHODS.get(path);
            if (apiMethod != null) {
                if (!apiMethod.equals(method)) {
                    sendJson(exchange, 405, ServerState.error(405, "请求方式错误：" + path + " 只接受 " + apiMethod));
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                JsonObject answer;
                try {
                    params.putAll(parseParams(exchange.getRequestURI().getRawQuery()));
                    if ("POST".equals(method)) {
                        params.putAll(parseParams(new String(ServerState.readAll(exchange.getRequestBody()),
                                StandardCharsets.UTF_8)));
                    }
                    answer = state.call(path, params);
                } catch (ServerState.ApiError e) {
                    answer = ServerState.error(e.code, e.getMessage());
                }
                if (verbose) {
                    String shown = params.toString();
                    System.out.println("[UReadServer] " + method + " " + path + " "
                            + (shown.length() > 200 ? shown.substring(0, 200) + "…" : shown) + " -> code "
                            + answer.get("code"));
                }
                sendJson(exchange, 200, answer);
            } else if (("GET".equals(method) || "HEAD".equals(method)) && serveStatic(exchange, path)) {
                return;
            } else {
                sendJson(exchange, 404, ServerState.error(404, "接口不存在：" + path));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                sendJson(exchange, 500, ServerState.error(500, "服务器内部错误：" + t));
            } catch (Throwable ignored) {
                // the answer could not be written; the exchange is closed below
            }
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> parseParams(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.put(name, value);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new ServerState.ApiError(ServerState.CODE_PARAM, "参数格式错误");
            }
        }
        return params;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // ------------------------------------------------------------------------------------------ pages

    /** Pages and images the data links to; false when the path names none of them. */
    private boolean serveStatic(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", placeholderPng(path));
            return true;
        }
        String html = null;
        byte[] portrait = null;
        synchronized (state) {
            if ("/".equals(path)) {
                html = indexPage();
            } else if (path.startsWith("/a/")) {
                html = articlePage(path.substring(3));
            } else if (path.startsWith("/o/")) {
                html = originPage(path.substring(3));
            } else if (path.startsWith("/s/")) {
                html = sharePage(path.substring(3));
            } else if (path.startsWith("/wx/bind/")) {
                String userId = state.wechatBindCodes.get(path.substring(9));
                if (userId != null) {
                    html = page("微信收藏助手绑定", "<p>绑定码：" + esc(path.substring(9)) + "</p>"
                            + "<p>在微信中打开此页面，即可把微信里收藏的文章同步到优读账号 " + esc(userId) + "。</p>");
                }
            } else if (path.startsWith("/page/")) {
                String[] p = state.pages.get(path.substring(6));
                if (p != null) {
                    html = page(p[0], "<p>" + esc(p[1]) + "</p>");
                }
            } else if (path.startsWith("/static/portrait/")) {
                portrait = state.portraits.get(path.substring(17));
            }
        }
        if (portrait != null) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", portrait);
            return true;
        }
        if (html != null) {
            send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        return false;
    }

    private String indexPage() {
        StringBuilder sb = new StringBuilder("<p>这是优读后台的替身服务器（不是正式服务）。</p><ul>");
        for (ServerState.OriginRec origin : state.origins.values()) {
            sb.append("<li><a href=\"/o/").append(esc(origin.id)).append("\">").append(esc(origin.name))
                    .append("</a></li>");
        }
        return page("优读替身服务器", sb.append("</ul>").toString());
    }

    private String articlePage(String id) {
        ServerState.ArticleRec a = state.articles.get(id);
        if (a == null) {
            return null;
        }
        return page(a.title, "<p><a href=\"/o/" + esc(a.origin.id) + "\">" + esc(a.origin.name) + "</a> · "
                + esc(a.author) + " · " + esc(a.time) + "</p><p>" + esc(a.description) + "</p>"
                + "<p>这是一篇示例文章，正文由替身服务器生成，用于在应用里阅读、收藏和分享。</p>");
    }

    private String originPage(String id) {
        ServerState.OriginRec o = state.origins.get(id);
        if (o == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<p>" + esc(o.description) + "</p><ul>");
        for (ServerState.ArticleRec a : o.articles) {
            sb.append("<li><a href=\"/a/").append(esc(a.id)).append("\">").append(esc(a.title)).append("</a> ")
                    .append(esc(a.time)).append("</li>");
        }
        return page(o.name, sb.append("</ul>").toString());
    }

    private String sharePage(String key) {
        ServerState.SharePage s = state.sharePages.get(key);
        if (s == null) {
            return null;
        }
        String title = s.title.isEmpty() ? s.url : s.title;
        return page(title, "<p>来自优读的分享：</p><p><a href=\"" + esc(s.url) + "\">" + esc(title) + "</a></p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ------------------------------------------------------------------------------------------ images

    /** A solid-colour PNG, its colour taken from the path; banners and covers are wider. */
    private byte[] placeholderPng(String path) throws IOException {
        byte[] png = images.get(path);
        if (png != null) {
            return png;
        }
        int width = 120;
        int height = 120;
        if (path.startsWith("/img/banner/")) {
            width = 720;
            height = 300;
        } else if (path.startsWith("/img/cover/") || path.startsWith("/img/catalogue/")) {
            width = 320;
            height = 200;
        }
        float hue = (path.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.45f, 0.85f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        png = out.toByteArray();
        images.put(path, png);
        return png;
    }
}
