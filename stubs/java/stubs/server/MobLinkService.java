// Stand-in for MobLink's link service (not the real service): the config, restore-scene, mob-id and
// link-log endpoints the app's com.mob.moblink tasks post to, served under /moblink/ by the
// replacement server (stubs.server.UReadServer), plus the landing step a link opened elsewhere goes
// through (/moblink/open), which holds the link as the scene the next restore-scene check gets.
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mob.tools.utils.Hashon;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MobLinkService {

    /** The prefix every link starts with; the manifest's WebViewActivity filter has scheme "ureadlink". */
    public static final String SCHEME = "ureadlink://";
    /** Key of the AES-128/ECB/PKCS5Padding encryption of a link's params (the app's Data.AES128Decode). */
    public static final String LINK_KEY = "moblink.sdk.link";
    static final int TIMEOUT_SECONDS = 5;

    private static final Map<UReadServer, MobLinkService> services = new IdentityHashMap<UReadServer, MobLinkService>();

    private final UReadServer owner;
    private volatile boolean yyb;
    private volatile String configReply;
    private final LinkedList<String> scenes = new LinkedList<String>();
    private final List<Map<String, Object>> reported = new ArrayList<Map<String, Object>>();
    private final Map<String, Map<String, Object>> mobIds = new HashMap<String, Map<String, Object>>();

    private MobLinkService(UReadServer owner) {
        this.owner = owner;
    }

    /** Serves /moblink/* on server. Called by UReadServer.start(). */
    public static void register(HttpServer server, UReadServer owner) {
        final MobLinkService service = new MobLinkService(owner);
        synchronized (services) {
            services.put(owner, service);
        }
        server.createContext("/moblink/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                service.handle(exchange);
            }
        });
    }

    /** The service registered on owner's server, or null. */
    public static MobLinkService of(UReadServer owner) {
        synchronized (services) {
            return services.get(owner);
        }
    }

    /** The config's yyb switch (false by default): scene checks on every later launch and return to the foreground. */
    public void setYyb(boolean yyb) {
        this.yyb = yyb;
    }

    /** The config's "res" JSON as a test's own call sets it, in place of this server's own; null for its own. */
    public void setConfigReply(String res) {
        this.configReply = res;
    }

    /** Holds link as a scene; the next restore-scene request gets it, once. */
    public synchronized void putScene(String link) {
        scenes.add(link);
    }

    /**
     * What /moblink/open does for an article url: registers a mobid for it, builds its link, holds
     * the link as a scene and returns it.
     */
    public String openLink(String articleUrl) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", articleUrl);
        String link = buildLink(articleUrl, newMobId("/article", "open", params));
        putScene(link);
        return link;
    }

    /** Every link the app reported to /moblink/log, oldest first, as the JSON it sent (url, mobid, duid, ...). */
    public synchronized List<Map<String, Object>> reportedLinks() {
        return new ArrayList<Map<String, Object>>(reported);
    }

    /**
     * ureadlink://open/article?params=P&data=D, where P = Base64(AES(LINK_KEY, {"params":{"url":u}}
     * plus "mobid" when given)) and D = Base64({"url":u}), both URL-encoded.
     */
    public static String buildLink(String articleUrl, String mobId) {
        JsonObject inner = new JsonObject();
        inner.addProperty("url", articleUrl);
        JsonObject params = new JsonObject();
        params.add("params", inner);
        if (mobId != null) {
            params.addProperty("mobid", mobId);
        }
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(LINK_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            String p = Base64.getEncoder().encodeToString(c.doFinal(params.toString().getBytes(StandardCharsets.UTF_8)));
            String d = Base64.getEncoder().encodeToString(inner.toString().getBytes(StandardCharsets.UTF_8));
            return SCHEME + "open/article?params=" + URLEncoder.encode(p, "UTF-8") + "&data=" + URLEncoder.encode(d, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            JsonObject out;
            if ("/moblink/config".equals(path)) {
                out = config();
            } else if ("/moblink/scene".equals(path)) {
                out = scene();
            } else if ("/moblink/mobid".equals(path)) {
                out = mobId(exchange, form);
            } else if ("/moblink/log".equals(path)) {
                out = log(exchange, form);
            } else if ("/moblink/open".equals(path)) {
                out = open(form);
            } else {
                out = status(404, "unknown path " + path);
            }
            send(exchange, out.get("status").getAsInt(), out);
        } catch (Exception e) {
            send(exchange, 500, status(500, String.valueOf(e)));
        }
    }

    /** {"status":200,"res":{"host","httpsport","scheme","yyb","timeout"}}; host and port are this server's. */
    private JsonObject config() {
        if (configReply != null) {
            JsonObject out = status(200, null);
            out.add("res", JsonParser.parseString(configReply));
            return out;
        }
        URI base = URI.create(owner.baseUrl());
        JsonObject res = new JsonObject();
        res.addProperty("host", base.getHost());
        res.addProperty("httpsport", base.getPort());
        res.addProperty("scheme", SCHEME);
        res.addProperty("yyb", yyb);
        res.addProperty("timeout", TIMEOUT_SECONDS);
        JsonObject out = status(200, null);
        out.add("res", res);
        return out;
    }

    /** The oldest held scene, consumed, as {"status":200,"res":{"url":link}}; 404 when none is held. */
    private synchronized JsonObject scene() {
        if (scenes.isEmpty()) {
            return status(404, "no scene");
        }
        JsonObject res = new JsonObject();
        res.addProperty("url", scenes.removeFirst());
        JsonObject out = status(200, null);
        out.add("res", res);
        return out;
    }

    /** Registers the request's path, source and params under a new mobid. */
    private JsonObject mobId(HttpExchange exchange, Map<String, String> form) {
        Map<String, Object> req = openEnvelope(exchange, form);
        if (req == null) {
            return status(400, "bad request");
        }
        Object params = req.get("params");
        String id = newMobId(String.valueOf(req.get("path")), String.valueOf(req.get("source")),
                params instanceof Map ? (Map<String, Object>) params : new HashMap<String, Object>());
        JsonObject res = new JsonObject();
        res.addProperty("mobid", id);
        JsonObject out = status(200, null);
        out.add("res", res);
        return out;
    }

    /** Records a reported link open. */
    private JsonObject log(HttpExchange exchange, Map<String, String> form) {
        Map<String, Object> req = openEnvelope(exchange, form);
        if (req == null || req.get("url") == null) {
            return status(400, "bad request");
        }
        synchronized (this) {
            reported.add(req);
        }
        return status(200, null);
    }

    /** A link opened elsewhere: "link" (a whole ureadlink:// link) or "url" (an article url) becomes the held scene. */
    private JsonObject open(Map<String, String> form) {
        String link = form.get("link");
        if (link != null && link.startsWith(SCHEME)) {
            putScene(link);
        } else if (form.get("url") != null && form.get("url").length() > 0) {
            link = openLink(form.get("url"));
        } else {
            return status(400, "link or url required");
        }
        JsonObject res = new JsonObject();
        res.addProperty("url", link);
        JsonObject out = status(200, null);
        out.add("res", res);
        return out;
    }

    private synchronized String newMobId(String path, String source, Map<String, Object> params) {
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Map<String, Object> scene = new LinkedHashMap<String, Object>();
        scene.put("path", path);
        scene.put("source", source);
        scene.put("params", params);
        mobIds.put(id, scene);
        return id;
    }

    /**
     * The JSON in form field m: Base64 of the UTF-8 request (the app's encodeRequest), whose CRC32
     * in lowercase hex must equal header Sign. Null when any of that fails.
     */
    private static Map<String, Object> openEnvelope(HttpExchange exchange, Map<String, String> form) {
        try {
            byte[] bytes = Base64.getDecoder().decode(form.get("m"));
            CRC32 crc = new CRC32();
            crc.update(bytes);
            if (!Long.toHexString(crc.getValue()).equals(exchange.getRequestHeaders().getFirst("Sign"))) {
                return null;
            }
            return new Hashon().fromJson(new String(bytes, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject status(int status, String error) {
        JsonObject out = new JsonObject();
        out.addProperty("status", status);
        if (error != null) {
            out.addProperty("error", error);
        }
        return out;
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return form;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
