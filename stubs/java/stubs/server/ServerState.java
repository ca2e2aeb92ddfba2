// Stand-in for the app's backend (not the real service): the in-memory data and the work behind each
// endpoint of the replacement server (stubs.server.UReadServer). It loads /server/seed.json at start and
// keeps every later change (users, SMS codes, favourites, follows, shares, feedback) in memory only.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ServerState {

    static final int FEED_PAGE_SIZE = 10;
    static final int FAVORITE_ALL_PAGE_SIZE = 100;
    static final int FAVORITE_PAGE_SIZE = 20;
    static final int DETAIL_ARTICLE_COUNT = 20;
    static final long SMS_RESEND_MS = 60 * 1000L;
    static final long SMS_VALID_MS = 10 * 60 * 1000L;
    static final long SSO_TOKEN_VALID_MS = 5 * 60 * 1000L;

    static final int CODE_PARAM = 1001;
    static final int CODE_NOT_FOUND = 1002;
    static final int CODE_SMS = 1003;
    static final int CODE_CONFLICT = 1004;
    static final int CODE_SMS_LIMIT = 1005;
    static final int CODE_LOGIN_INVALID = 9997;

    private static final String[] PALETTE = {"#3F7FBF", "#2E9E6A", "#D9822B", "#C0392B", "#8E44AD", "#16A085",
            "#E67E22", "#2C3E50"};

    /** Answered as {"code":code,"message":message}. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static final class OriginRec {
        String id, name, url, portrait, type, description, identification, color;
        final List<ArticleRec> articles = new ArrayList<ArticleRec>();
    }

    static final class ArticleRec {
        String id, title, url, cover, description, author, tag, time;
        long saveId;
        OriginRec origin;
    }

    static final class CatalogueRec {
        int index;
        String name, cover;
        final List<OriginRec> origins = new ArrayList<OriginRec>();
    }

    static final class UserRec {
        String id, nickName, portrait, phone = "", company = "", occupation = "", token = "", openId = "";
        int gender = 1, graduationYear;
        final Map<String, String> openIds = new HashMap<String, String>();
        final Set<String> follows = new LinkedHashSet<String>();
    }

    static final class Source {
        String md5Id, title, color, portrait;
    }

    static final class FavoriteRec {
        String queryId, userId, url, title, createTime;
        List<String> tags = new ArrayList<String>();
        Source source;
        long order;
    }

    static final class ShareRec {
        String id, userId, title, url, description, cover, time;
        long order;
    }

    static final class SmsRec {
        String code;
        long sentAt, expiresAt;
    }

    static final class SharePage {
        String title, url;
    }

    private final String base;
    private final SecureRandom random = new SecureRandom();

    private JsonObject version;
    private final List<JsonObject> banners = new ArrayList<JsonObject>();
    private final List<JsonObject> industries = new ArrayList<JsonObject>();
    private final List<JsonObject> sites = new ArrayList<JsonObject>();
    final Map<String, String[]> pages = new LinkedHashMap<String, String[]>();
    private final List<CatalogueRec> catalogues = new ArrayList<CatalogueRec>();
    final Map<String, OriginRec> origins = new LinkedHashMap<String, OriginRec>();
    final Map<String, ArticleRec> articles = new LinkedHashMap<String, ArticleRec>();
    private final List<ArticleRec> articlesNewestFirst = new ArrayList<ArticleRec>();
    private final Map<String, UserRec> users = new LinkedHashMap<String, UserRec>();
    private final List<FavoriteRec> favorites = new ArrayList<FavoriteRec>();
    private final List<ShareRec> shares = new ArrayList<ShareRec>();
    private final List<String[]> feedback = new ArrayList<String[]>();
    private final Map<String, SmsRec> smsCodes = new HashMap<String, SmsRec>();
    private final Map<String, String> lastSmsCode = new HashMap<String, String>();
    private final Map<String, Long> ssoTokens = new HashMap<String, Long>();
    final Map<String, String> wechatBindCodes = new HashMap<String, String>();
    final Map<String, SharePage> sharePages = new HashMap<String, SharePage>();
    final Map<String, byte[]> portraits = new HashMap<String, byte[]>();
    private long nextId = 1000;
    private long lastOrder;

    ServerState(String base) {
        this.base = base;
        loadSeed();
    }

    // ------------------------------------------------------------------------------------------ seed

    private void loadSeed() {
        InputStream in = ServerState.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IllegalStateException("seed /server/seed.json not on the class path");
        }
        String text;
        try {
            text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
        } catch (IOException e) {
            throw new IllegalStateException("seed not readable", e);
        }
        JsonObject seed = JsonParser.parseString(text).getAsJsonObject();

        version = seed.getAsJsonObject("version");
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            banners.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("industries")) {
            industries.add(e.getAsJsonObject());
        }
        if (seed.has("sites")) {
            for (JsonElement e : seed.getAsJsonArray("sites")) {
                sites.add(e.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("pages")) {
            JsonObject p = e.getAsJsonObject();
            pages.put(str(p, "name"), new String[]{str(p, "title"), str(p, "body")});
        }
        int originIndex = 0;
        for (JsonElement e : seed.getAsJsonArray("origins")) {
            JsonObject o = e.getAsJsonObject();
            OriginRec origin = new OriginRec();
            origin.id = str(o, "originId");
            origin.name = str(o, "originName");
            origin.url = str(o, "originUrl");
            origin.portrait = str(o, "originPortrait");
            origin.type = str(o, "originType");
            origin.description = str(o, "originDescription");
            origin.identification = str(o, "originIdentification");
            origin.color = PALETTE[originIndex++ % PALETTE.length];
            origins.put(origin.id, origin);
            for (JsonElement ae : o.getAsJsonArray("articles")) {
                JsonObject a = ae.getAsJsonObject();
                ArticleRec article = new ArticleRec();
                article.id = str(a, "articleId");
                article.title = str(a, "articleTitle");
                article.url = base + "/a/" + article.id;
                article.cover = base + "/img/cover/" + article.id + ".png";
                article.description = str(a, "articleDescription");
                article.author = str(a, "articleAuthor");
                article.tag = str(a, "articleTag");
                article.time = str(a, "articleTime");
                article.saveId = articles.size() + 1;
                article.origin = origin;
                origin.articles.add(article);
                articles.put(article.id, article);
            }
        }
        articlesNewestFirst.addAll(articles.values());
        Collections.sort(articlesNewestFirst, new Comparator<ArticleRec>() {
            @Override
            public int compare(ArticleRec a, ArticleRec b) {
                int c = b.time.compareTo(a.time);
                return c != 0 ? c : b.id.compareTo(a.id);
            }
        });
        for (OriginRec origin : origins.values()) {
            sortNewestFirst(origin.articles);
        }
        for (JsonElement e : seed.getAsJsonArray("catalogues")) {
            JsonObject c = e.getAsJsonObject();
            CatalogueRec catalogue = new CatalogueRec();
            catalogue.index = c.get("index").getAsInt();
            catalogue.name = str(c, "catalogue");
            catalogue.cover = str(c, "coverImage");
            for (JsonElement id : c.getAsJsonArray("origins")) {
                OriginRec origin = origins.get(id.getAsString());
                if (origin != null) {
                    catalogue.origins.add(origin);
                }
            }
            catalogues.add(catalogue);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            UserRec user = new UserRec();
            user.id = str(u, "userId");
            user.phone = str(u, "phone");
            user.nickName = str(u, "nickName");
            user.portrait = str(u, "portraitUrl");
            user.gender = u.has("gender") ? u.get("gender").getAsInt() : 1;
            user.company = str(u, "company");
            user.occupation = str(u, "occupation");
            user.graduationYear = u.has("graduationYear") ? u.get("graduationYear").getAsInt() : 0;
            users.put(user.id, user);
            if (u.has("follows")) {
                for (JsonElement id : u.getAsJsonArray("follows")) {
                    if (origins.containsKey(id.getAsString())) {
                        user.follows.add(id.getAsString());
                    }
                }
            }
            if (u.has("shares")) {
                for (JsonElement se : u.getAsJsonArray("shares")) {
                    JsonObject s = se.getAsJsonObject();
                    ShareRec share = new ShareRec();
                    share.id = newId("r");
                    share.userId = user.id;
                    share.title = str(s, "articleTitle");
                    share.url = str(s, "articleUrl");
                    share.description = str(s, "articleDescription");
                    share.cover = str(s, "articleCoverImg");
                    share.time = str(s, "time");
                    share.order = parseTime(share.time, "yyyy-MM-dd HH:mm");
                    shares.add(share);
                }
            }
            if (u.has("favorites")) {
                for (JsonElement fe : u.getAsJsonArray("favorites")) {
                    JsonObject f = fe.getAsJsonObject();
                    FavoriteRec favorite = new FavoriteRec();
                    favorite.queryId = newId("f");
                    favorite.userId = user.id;
                    favorite.url = str(f, "articleUrl");
                    ArticleRec article = articleByUrl(favorite.url);
                    favorite.title = !str(f, "title").isEmpty() ? str(f, "title")
                            : (article != null ? article.title : favorite.url);
                    for (JsonElement t : f.getAsJsonArray("tags")) {
                        favorite.tags.add(t.getAsString());
                    }
                    favorite.createTime = str(f, "createTime");
                    favorite.order = parseTime(favorite.createTime, "yyyy-MM-dd HH:mm:ss");
                    favorite.source = sourceOf(favorite.url);
                    favorites.add(favorite);
                }
            }
        }
    }

    // ------------------------------------------------------------------------------------------ routing

    /** The method each API path is served with. */
    static final Map<String, String> METHODS = new LinkedHashMap<String, String>();

    static {
        String[] get = {"/favorite/sources/me/top", "/favorite/sources/me", "/favorite/list/me/by_all",
                "/favorite/list/by_title", "/favorite/list/me/by_tag", "/favorite/list/others/by_tag",
                "/favorite/list/me/by_source", "/favorite/list/other/by_source", "/origin/recommendation",
                "/origin/me/list", "/config/version", "/article/rss_unlogin", "/article/rss_me",
                "/article/recommand_unlogin", "/article/recommand_me", "/user/sso_token", "/user/configurations",
                "/user/wechat_bind_code", "/config/industries", "/user/info"};
        String[] post = {"/favorite/addition", "/favorite/modification", "/favorite/deletion",
                "/origin/follow_by_id", "/origin/cancel_follow", "/origin/follow_by_url", "/origin/detail",
                "/mail/addition", "/share_article", "/article/extraction", "/user/login_by_sso",
                "/user/login_by_phone", "/user/bind_phone", "/user/bind_sso", "/user/unbind", "/user/modification",
                "/user/occupation", "/user/portrait", "/sms/send", "/user/logout"};
        for (String p : get) {
            METHODS.put(p, "GET");
        }
        for (String p : post) {
            METHODS.put(p, "POST");
        }
    }

    /** Does the work of one API path and returns the whole answer ({"code":0,"message":...,payload}). */
    synchronized JsonObject call(String path, Map<String, String> p) {
        if ("/favorite/sources/me/top".equals(path)) {
            return sourcesTop(p);
        } else if ("/favorite/sources/me".equals(path)) {
            return sourcesAll(p);
        } else if ("/favorite/addition".equals(path)) {
            return addFavorite(p);
        } else if ("/favorite/modification".equals(path)) {
            return modifyFavorite(p);
        } else if ("/favorite/deletion".equals(path)) {
            return deleteFavorite(p);
        } else if ("/favorite/list/me/by_all".equals(path)) {
            return favoriteList(p, true, null, null, null, FAVORITE_ALL_PAGE_SIZE);
        } else if ("/favorite/list/by_title".equals(path)) {
            return favoriteList(p, true, null, null, required(p, "title"), FAVORITE_PAGE_SIZE);
        } else if ("/favorite/list/me/by_tag".equals(path)) {
            return favoriteList(p, true, required(p, "tag"), null, null, FAVORITE_PAGE_SIZE);
        } else if ("/favorite/list/others/by_tag".equals(path)) {
            return favoriteList(p, false, required(p, "tag"), null, null, FAVORITE_PAGE_SIZE);
        } else if ("/favorite/list/me/by_source".equals(path)) {
            return favoriteList(p, true, null, required(p, "md5Id"), null, FAVORITE_PAGE_SIZE);
        } else if ("/favorite/list/other/by_source".equals(path)) {
            return favoriteList(p, false, null, required(p, "md5Id"), null, FAVORITE_PAGE_SIZE);
        } else if ("/origin/recommendation".equals(path)) {
            return discover();
        } else if ("/origin/follow_by_id".equals(path)) {
            return followById(p);
        } else if ("/origin/cancel_follow".equals(path)) {
            return cancelFollow(p);
        } else if ("/origin/me/list".equals(path)) {
            return myOrigins(p);
        } else if ("/origin/follow_by_url".equals(path)) {
            return followByUrl(p);
        } else if ("/origin/detail".equals(path)) {
            return originDetail(p);
        } else if ("/mail/addition".equals(path)) {
            return addFeedback(p);
        } else if ("/config/version".equals(path)) {
            JsonObject r = ok("获取版本信息成功");
            r.add("configurations", version.deepCopy());
            return r;
        } else if ("/article/rss_unlogin".equals(path)) {
            return feed(p, false);
        } else if ("/article/rss_me".equals(path)) {
            return feed(p, true);
        } else if ("/article/recommand_unlogin".equals(path)) {
            return recommendations(p, false);
        } else if ("/article/recommand_me".equals(path)) {
            return recommendations(p, true);
        } else if ("/share_article".equals(path)) {
            return shareArticle(p);
        } else if ("/article/extraction".equals(path)) {
            return extraction(p);
        } else if ("/user/sso_token".equals(path)) {
            return ssoToken();
        } else if ("/user/login_by_sso".equals(path)) {
            return loginBySso(p);
        } else if ("/user/login_by_phone".equals(path)) {
            return loginByPhone(p);
        } else if ("/user/bind_phone".equals(path)) {
            return bindPhone(p);
        } else if ("/user/bind_sso".equals(path)) {
            return bindSso(p);
        } else if ("/user/unbind".equals(path)) {
            return unbind(p);
        } else if ("/user/configurations".equals(path)) {
            UserRec user = user(p);
            JsonObject r = ok("获取成功");
            r.add("configurations", configurationsJson(user));
            return r;
        } else if ("/user/wechat_bind_code".equals(path)) {
            return wechatBindCode(p);
        } else if ("/user/modification".equals(path)) {
            return modifyUser(p);
        } else if ("/user/occupation".equals(path)) {
            UserRec user = user(p);
            user.occupation = param(p, "occupation");
            return userAnswer("职业已保存", user);
        } else if ("/user/portrait".equals(path)) {
            return uploadPortrait(p);
        } else if ("/config/industries".equals(path)) {
            JsonObject r = ok("获取成功");
            JsonArray list = new JsonArray();
            for (JsonObject industry : industries) {
                list.add(industry.deepCopy());
            }
            r.add("industries", list);
            return r;
        } else if ("/user/info".equals(path)) {
            return userAnswer("获取成功", user(p));
        } else if ("/sms/send".equals(path)) {
            return sendSms(p);
        } else if ("/user/logout".equals(path)) {
            UserRec user = users.get(param(p, "userId"));
            if (user != null) {
                user.token = "";
            }
            return ok("已退出登录");
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------ favourites

    private JsonObject sourcesTop(Map<String, String> p) {
        UserRec user = user(p);
        int count = intParam(p, "count", 3);
        List<JsonObject> list = countedSources(user.id);
        JsonObject r = ok("获取成功");
        r.add("sortSourceList", toArray(list.subList(0, Math.max(0, Math.min(count, list.size())))));
        return r;
    }

    private JsonObject sourcesAll(Map<String, String> p) {
        UserRec user = user(p);
        List<JsonObject> list = countedSources(user.id);
        JsonObject r = ok("获取成功");
        r.add("sortSourceList", toArray(pageIndex(p) == 1 ? list : new ArrayList<JsonObject>()));
        return r;
    }

    private List<JsonObject> countedSources(String userId) {
        final Map<String, JsonObject> byId = new LinkedHashMap<String, JsonObject>();
        for (FavoriteRec f : favoritesNewestFirst()) {
            if (!f.userId.equals(userId)) {
                continue;
            }
            JsonObject s = byId.get(f.source.md5Id);
            if (s == null) {
                s = sourceJson(f.source, 0);
                byId.put(f.source.md5Id, s);
            }
            s.addProperty("count", s.get("count").getAsInt() + 1);
        }
        List<JsonObject> list = new ArrayList<JsonObject>(byId.values());
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int c = b.get("count").getAsInt() - a.get("count").getAsInt();
                return c != 0 ? c : a.get("title").getAsString().compareTo(b.get("title").getAsString());
            }
        });
        return list;
    }

    private JsonObject addFavorite(Map<String, String> p) {
        UserRec user = user(p);
        String url = required(p, "articleUrl").trim();
        String title = param(p, "title").trim();
        List<String> tags = splitTags(param(p, "tags"));
        FavoriteRec favorite = null;
        for (FavoriteRec f : favorites) {
            if (f.userId.equals(user.id) && f.url.equals(url)) {
                favorite = f;
            }
        }
        if (favorite == null) {
            favorite = new FavoriteRec();
            favorite.queryId = newId("f");
            favorite.userId = user.id;
            favorite.url = url;
            favorite.createTime = now("yyyy-MM-dd HH:mm:ss");
            favorite.source = sourceOf(url);
            favorites.add(favorite);
        }
        favorite.title = title.isEmpty() ? url : title;
        favorite.tags = tags;
        favorite.order = nextOrder();
        JsonObject r = ok("收藏成功");
        r.add("favorite", favorInfoJson(favorite));
        return r;
    }

    private JsonObject modifyFavorite(Map<String, String> p) {
        UserRec user = user(p);
        FavoriteRec favorite = ownFavorite(user, required(p, "queryId"));
        String title = param(p, "title").trim();
        favorite.title = title.isEmpty() ? favorite.url : title;
        favorite.tags = splitTags(param(p, "tags"));
        favorite.order = nextOrder();
        return ok("修改成功");
    }

    private JsonObject deleteFavorite(Map<String, String> p) {
        UserRec user = user(p);
        favorites.remove(ownFavorite(user, required(p, "queryId")));
        return ok("删除成功");
    }

    private FavoriteRec ownFavorite(UserRec user, String queryId) {
        for (FavoriteRec f : favorites) {
            if (f.queryId.equals(queryId) && f.userId.equals(user.id)) {
                return f;
            }
        }
        throw new ApiError(CODE_NOT_FOUND, "收藏不存在");
    }

    /** mine: the user's own favourites, else everybody else's; tag, md5Id and title filter when non-null. */
    private JsonObject favoriteList(Map<String, String> p, boolean mine, String tag, String md5Id, String title,
                                    int pageSize) {
        UserRec user = user(p);
        String keyword = title == null ? null : title.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (FavoriteRec f : favoritesNewestFirst()) {
            if (f.userId.equals(user.id) != mine) {
                continue;
            }
            if (tag != null && !f.tags.contains(tag.trim())) {
                continue;
            }
            if (md5Id != null && !f.source.md5Id.equals(md5Id)) {
                continue;
            }
            if (keyword != null && !f.title.toLowerCase(Locale.ROOT).contains(keyword)) {
                continue;
            }
            list.add(collectionJson(f));
        }
        JsonObject r = ok("获取成功");
        r.add("contentList", toArray(page(list, pageIndex(p), pageSize)));
        return r;
    }

    private List<FavoriteRec> favoritesNewestFirst() {
        List<FavoriteRec> list = new ArrayList<FavoriteRec>(favorites);
        Collections.sort(list, new Comparator<FavoriteRec>() {
            @Override
            public int compare(FavoriteRec a, FavoriteRec b) {
                return Long.compare(b.order, a.order);
            }
        });
        return list;
    }

    private static List<String> splitTags(String tags) {
        LinkedHashSet<String> set = new LinkedHashSet<String>();
        for (String t : tags.trim().split("\\s+")) {
            if (!t.isEmpty()) {
                set.add(t);
            }
        }
        return new ArrayList<String>(set);
    }

    /** The source a favourite's url belongs to: a known article's origin, a site of the seed, else its host. */
    private Source sourceOf(String url) {
        Source source = new Source();
        ArticleRec article = articleByUrl(url);
        OriginRec origin = article != null ? article.origin : null;
        if (origin == null) {
            for (JsonObject site : sites) {
                if (source.title == null && url.startsWith(str(site, "urlPrefix"))) {
                    source.title = str(site, "title");
                    source.color = str(site, "color");
                    source.portrait = str(site, "portraitUrl");
                }
            }
            if (source.title == null) {
                origin = originOfUrl(url);
            }
        }
        if (origin != null) {
            source.title = origin.name;
            source.color = origin.color;
            source.portrait = origin.portrait;
        }
        if (source.title == null) {
            String host = hostOf(url);
            if (host.isEmpty()) {
                host = url.isEmpty() ? "未知来源" : url;
            }
            source.title = host.startsWith("www.") ? host.substring(4) : host;
            source.color = PALETTE[(source.title.hashCode() & 0x7fffffff) % PALETTE.length];
            source.portrait = base + "/img/site/" + source.title.replaceAll("[^A-Za-z0-9.-]", "_") + ".png";
        }
        source.md5Id = md5(source.title);
        return source;
    }

    /** A known article's origin, or the origin whose originUrl the url starts with; null if none. */
    private OriginRec originOfUrl(String url) {
        ArticleRec article = articleByUrl(url);
        if (article != null) {
            return article.origin;
        }
        for (OriginRec origin : origins.values()) {
            if (origin.url != null && !origin.url.isEmpty() && (url.equals(origin.url) || url.startsWith(origin.url + "/"))) {
                return origin;
            }
        }
        return null;
    }

    private ArticleRec articleByUrl(String url) {
        for (ArticleRec article : articles.values()) {
            if (article.url.equals(url)) {
                return article;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------ origins

    private JsonObject discover() {
        JsonObject data = new JsonObject();
        JsonArray bannerList = new JsonArray();
        for (JsonObject banner : banners) {
            bannerList.add(banner.deepCopy());
        }
        data.add("explore_banner", bannerList);
        JsonArray catalogueList = new JsonArray();
        for (CatalogueRec c : catalogues) {
            JsonObject o = new JsonObject();
            o.addProperty("index", c.index);
            o.addProperty("catalogue", c.name);
            o.addProperty("coverImage", c.cover);
            JsonArray oList = new JsonArray();
            for (OriginRec origin : c.origins) {
                oList.add(originJson(origin));
            }
            o.add("oList", oList);
            catalogueList.add(o);
        }
        data.add("originList", catalogueList);
        JsonObject r = ok("获取成功");
        r.add("data", data);
        return r;
    }

    private JsonObject followById(Map<String, String> p) {
        UserRec user = user(p);
        OriginRec origin = origins.get(required(p, "originId"));
        if (origin == null) {
            throw new ApiError(CODE_NOT_FOUND, "该来源不存在");
        }
        user.follows.add(origin.id);
        return ok("关注成功");
    }

    private JsonObject cancelFollow(Map<String, String> p) {
        UserRec user = user(p);
        user.follows.remove(required(p, "originId"));
        return ok("已取消关注");
    }

    private JsonObject myOrigins(Map<String, String> p) {
        UserRec user = user(p);
        JsonArray list = new JsonArray();
        for (String id : user.follows) {
            list.add(originJson(origins.get(id)));
        }
        JsonObject r = ok("获取成功");
        r.add("originList", list);
        return r;
    }

    private JsonObject followByUrl(Map<String, String> p) {
        UserRec user = user(p);
        String url = param(p, "articleUrl").trim();
        String host = hostOf(url);
        if (!(url.toLowerCase(Locale.ROOT).startsWith("http://") || url.toLowerCase(Locale.ROOT).startsWith("https://"))
                || host.isEmpty()) {
            throw new ApiError(CODE_PARAM, "请输入正确的文章链接");
        }
        OriginRec origin = originOfUrl(url);
        if (origin == null) {
            OriginRec byHost = null;
            int matches = 0;
            for (OriginRec o : origins.values()) {
                if (host.equalsIgnoreCase(hostOf(o.url))) {
                    byHost = o;
                    matches++;
                }
            }
            if (matches == 1) {
                origin = byHost;
            }
        }
        if (origin == null) {
            URI uri = URI.create(url);
            origin = new OriginRec();
            origin.id = newId("w");
            origin.name = host;
            origin.url = uri.getScheme() + "://" + uri.getRawAuthority();
            origin.portrait = base + "/img/origin/default.png";
            origin.type = "网站";
            origin.description = "通过文章链接订阅的网站 " + host;
            origin.identification = host;
            origin.color = PALETTE[(host.hashCode() & 0x7fffffff) % PALETTE.length];
            origins.put(origin.id, origin);
        }
        user.follows.add(origin.id);
        return ok("订阅成功：" + origin.name);
    }

    private JsonObject originDetail(Map<String, String> p) {
        OriginRec origin = origins.get(required(p, "originId"));
        if (origin == null) {
            throw new ApiError(CODE_NOT_FOUND, "该来源不存在");
        }
        JsonObject detail = originJson(origin);
        JsonArray list = new JsonArray();
        for (ArticleRec a : origin.articles.subList(0, Math.min(DETAIL_ARTICLE_COUNT, origin.articles.size()))) {
            list.add(articleJson(a));
        }
        detail.add("articleList", list);
        JsonObject r = ok("获取成功");
        r.add("originDetail", detail);
        return r;
    }

    // ------------------------------------------------------------------------------------------ articles

    private JsonObject feed(Map<String, String> p, boolean mine) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        Set<String> follows = mine ? user(p).follows : null;
        for (ArticleRec a : articlesNewestFirst) {
            if (follows == null || follows.contains(a.origin.id)) {
                list.add(articleJson(a));
            }
        }
        JsonObject r = ok("获取成功");
        r.add("content", toArray(page(list, pageIndex(p), FEED_PAGE_SIZE)));
        return r;
    }

    private JsonObject recommendations(Map<String, String> p, boolean mine) {
        String industry = null;
        if (mine) {
            UserRec user = user(p);
            industry = industryOf(user.occupation);
        }
        List<ShareRec> sorted = new ArrayList<ShareRec>(shares);
        Collections.sort(sorted, new Comparator<ShareRec>() {
            @Override
            public int compare(ShareRec a, ShareRec b) {
                return Long.compare(b.order, a.order);
            }
        });
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (!mine || !industry.isEmpty()) {
            for (ShareRec s : sorted) {
                UserRec sharer = users.get(s.userId);
                if (!mine || industry.equals(industryOf(sharer.occupation))) {
                    list.add(recommendJson(s, sharer));
                }
            }
        }
        JsonObject r = ok("获取成功");
        r.add("content", toArray(page(list, pageIndex(p), FEED_PAGE_SIZE)));
        return r;
    }

    /** The industry id of an occupation code ("1-2" → "1"); "" when unset or "99-0". */
    private static String industryOf(String occupation) {
        if (occupation == null || occupation.isEmpty() || "99-0".equals(occupation)) {
            return "";
        }
        int dash = occupation.indexOf('-');
        return dash < 0 ? occupation : occupation.substring(0, dash);
    }

    private JsonObject shareArticle(Map<String, String> p) {
        UserRec user = user(p);
        ShareRec share = new ShareRec();
        share.title = required(p, "articleTitle");
        share.url = required(p, "articleUrl");
        share.description = required(p, "articleDescription");
        share.cover = param(p, "articleCoverImg");
        share.id = newId("r");
        share.userId = user.id;
        share.time = now("yyyy-MM-dd HH:mm");
        share.order = nextOrder();
        shares.add(share);
        return ok("分享成功");
    }

    private JsonObject extraction(Map<String, String> p) {
        optionalUser(p);
        String id = param(p, "articleId");
        SharePage page = new SharePage();
        page.url = param(p, "articleUrl");
        page.title = "";
        ArticleRec article = articles.get(id);
        ShareRec share = shareById(id);
        if (article != null) {
            page.title = article.title;
            page.url = page.url.isEmpty() ? article.url : page.url;
        } else if (share != null) {
            page.title = share.title;
            page.url = page.url.isEmpty() ? share.url : page.url;
        } else {
            id = newId("x");
        }
        if (page.url.isEmpty()) {
            throw new ApiError(CODE_PARAM, "缺少文章链接");
        }
        String key = id.replaceAll("[^A-Za-z0-9_-]", "_");
        sharePages.put(key, page);
        JsonObject r = ok("获取分享链接成功");
        r.addProperty("sharingUrl", base + "/s/" + key);
        return r;
    }

    private ShareRec shareById(String id) {
        for (ShareRec s : shares) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private JsonObject addFeedback(Map<String, String> p) {
        UserRec user = optionalUser(p);
        String content = param(p, "content");
        if (content.isEmpty()) {
            throw new ApiError(CODE_PARAM, "反馈内容不能为空");
        }
        feedback.add(new String[]{user == null ? "" : user.id, content, now("yyyy-MM-dd HH:mm:ss")});
        return ok("感谢您的反馈");
    }

    // ------------------------------------------------------------------------------------------ users

    private JsonObject ssoToken() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> it = ssoTokens.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() < now) {
                it.remove();
            }
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        ssoTokens.put(token, now + SSO_TOKEN_VALID_MS);
        JsonObject r = ok("获取成功");
        r.addProperty("ssoToken", token);
        return r;
    }

    /** The openId sso/sign were made from with a live token (the token is consumed); 1001 if none fits. */
    private String verifySso(Map<String, String> p) {
        byte[] sso = required(p, "sso").getBytes(StandardCharsets.UTF_8);
        String sign = required(p, "sign");
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> e : ssoTokens.entrySet()) {
            if (e.getValue() < now) {
                continue;
            }
            byte[] key = e.getKey().getBytes(StandardCharsets.UTF_8);
            byte[] plain = new byte[sso.length];
            for (int i = 0; i < sso.length; i++) {
                plain[i] = (byte) (sso[i] ^ key[i % key.length]);
            }
            String openId = new String(plain, StandardCharsets.UTF_8);
            if (md5(e.getKey() + openId).equalsIgnoreCase(sign)) {
                ssoTokens.remove(e.getKey());
                return openId;
            }
        }
        throw new ApiError(CODE_PARAM, "授权校验失败，请重新登录");
    }

    private static String platform(Map<String, String> p) {
        String platform = param(p, "platform");
        if (!"QQ".equals(platform) && !"WeiBo".equals(platform)) {
            throw new ApiError(CODE_PARAM, "不支持的登录平台");
        }
        return platform;
    }

    private UserRec userByOpenId(String platform, String openId) {
        for (UserRec u : users.values()) {
            if (openId.equals(u.openIds.get(platform))) {
                return u;
            }
        }
        return null;
    }

    private UserRec userByPhone(String phone) {
        for (UserRec u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject loginBySso(Map<String, String> p) {
        String platform = platform(p);
        String openId = verifySso(p);
        UserRec user = userByOpenId(platform, openId);
        if (user == null) {
            user = newUser();
            String nickName = param(p, "nickName").trim();
            user.nickName = nickName.isEmpty() ? "用户" + user.id : nickName;
            if (!param(p, "portraitUrl").isEmpty()) {
                user.portrait = param(p, "portraitUrl");
            }
            user.openIds.put(platform, openId);
        }
        user.openId = openId;
        user.token = newToken();
        return userAnswer("登录成功", user);
    }

    private JsonObject loginByPhone(Map<String, String> p) {
        String phone = required(p, "phone").trim();
        checkSmsCode(phone, param(p, "verifyCode"));
        UserRec user = userByPhone(phone);
        if (user == null) {
            user = newUser();
            user.phone = phone;
            user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }
        consumeSmsCode(phone);
        user.token = newToken();
        return userAnswer("登录成功", user);
    }

    private JsonObject bindPhone(Map<String, String> p) {
        UserRec user = user(p);
        String phone = required(p, "phone").trim();
        checkSmsCode(phone, param(p, "verifyCode"));
        UserRec owner = userByPhone(phone);
        if (owner != null && owner != user) {
            throw new ApiError(CODE_CONFLICT, "该手机号已绑定其他账号");
        }
        consumeSmsCode(phone);
        user.phone = phone;
        return userAnswer("手机号绑定成功", user);
    }

    private JsonObject bindSso(Map<String, String> p) {
        UserRec user = user(p);
        String platform = platform(p);
        String openId = verifySso(p);
        UserRec owner = userByOpenId(platform, openId);
        if (owner != null && owner != user) {
            throw new ApiError(CODE_CONFLICT, "该账号已绑定其他用户");
        }
        user.openIds.put(platform, openId);
        user.openId = openId;
        return userAnswer("绑定成功", user);
    }

    private JsonObject unbind(Map<String, String> p) {
        UserRec user = user(p);
        String platform = param(p, "platform");
        boolean bound;
        if ("Phone".equals(platform)) {
            bound = !user.phone.isEmpty();
        } else if ("QQ".equals(platform) || "WeiBo".equals(platform)) {
            bound = user.openIds.containsKey(platform);
        } else {
            throw new ApiError(CODE_PARAM, "不支持的平台");
        }
        if (!bound) {
            return ok("解绑成功");
        }
        int count = (user.phone.isEmpty() ? 0 : 1) + user.openIds.size();
        if (count <= 1) {
            throw new ApiError(CODE_CONFLICT, "至少保留一种登录方式");
        }
        if ("Phone".equals(platform)) {
            user.phone = "";
        } else {
            String openId = user.openIds.remove(platform);
            if (openId.equals(user.openId)) {
                user.openId = user.openIds.isEmpty() ? "" : user.openIds.values().iterator().next();
            }
        }
        return ok("解绑成功");
    }

    private JsonObject wechatBindCode(Map<String, String> p) {
        UserRec user = user(p);
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        String code;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
            }
            code = sb.toString();
        } while (wechatBindCodes.containsKey(code));
        wechatBindCodes.put(code, user.id);
        JsonObject r = ok("获取成功");
        r.addProperty("bindCode", base + "/wx/bind/" + code);
        return r;
    }

    private JsonObject modifyUser(Map<String, String> p) {
        UserRec user = user(p);
        if (!param(p, "nickName").trim().isEmpty()) {
            user.nickName = param(p, "nickName").trim();
        }
        if (!param(p, "portraitUrl").isEmpty()) {
            user.portrait = param(p, "portraitUrl");
        }
        if (!param(p, "gender").isEmpty()) {
            user.gender = intParam(p, "gender", user.gender);
        }
        if (p.containsKey("company")) {
            user.company = param(p, "company");
        }
        if (p.containsKey("occupation")) {
            user.occupation = param(p, "occupation");
        }
        if (p.containsKey("graduationYear")) {
            user.graduationYear = intParam(p, "graduationYear", 0);
        }
        return userAnswer("保存成功", user);
    }

    private JsonObject uploadPortrait(Map<String, String> p) {
        UserRec user = user(p);
        String image = required(p, "image").trim();
        int comma = image.indexOf(',');
        if (image.startsWith("data:") && comma > 0) {
            image = image.substring(comma + 1);
        }
        byte[] bytes;
        try {
            // a '+' sent unencoded arrives as a space
            bytes = Base64.getMimeDecoder().decode(image.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw new ApiError(CODE_PARAM, "图片数据无效");
        }
        String ext;
        if (bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            ext = "png";
        } else if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            ext = "jpg";
        } else {
            throw new ApiError(CODE_PARAM, "图片格式不支持，请上传 JPEG 或 PNG");
        }
        String name = user.id + "-" + newId("p") + "." + ext;
        portraits.put(name, bytes);
        JsonObject r = ok("上传成功");
        r.addProperty("portraitUrl", base + "/static/portrait/" + name);
        return r;
    }

    private UserRec newUser() {
        UserRec user = new UserRec();
        user.id = newId("u");
        user.portrait = base + "/img/portrait/default.png";
        users.put(user.id, user);
        return user;
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private JsonObject userAnswer(String message, UserRec user) {
        JsonObject r = ok(message);
        r.add("userInfo", userJson(user));
        return r;
    }

    /** The user the userId param names; 9997 when missing or unknown. */
    private UserRec user(Map<String, String> p) {
        UserRec user = users.get(param(p, "userId"));
        if (user == null) {
            throw new ApiError(CODE_LOGIN_INVALID, "登录已失效，请重新登录");
        }
        return user;
    }

    /** Like user(p), but a missing userId gives null. */
    private UserRec optionalUser(Map<String, String> p) {
        return param(p, "userId").isEmpty() ? null : user(p);
    }

    // ------------------------------------------------------------------------------------------ SMS

    private JsonObject sendSms(Map<String, String> p) {
        String phone = param(p, "phone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(CODE_PARAM, "请输入正确的手机号");
        }
        long now = System.currentTimeMillis();
        SmsRec last = smsCodes.get(phone);
        if (last != null && now - last.sentAt < SMS_RESEND_MS) {
            throw new ApiError(CODE_SMS_LIMIT, "验证码发送太频繁，请" + ((SMS_RESEND_MS - (now - last.sentAt)) / 1000 + 1)
                    + "秒后再试");
        }
        SmsRec sms = new SmsRec();
        sms.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sms.sentAt = now;
        sms.expiresAt = now + SMS_VALID_MS;
        smsCodes.put(phone, sms);
        lastSmsCode.put(phone, sms.code);
        // Unlike a real SMS send, no text message goes out here. The code is only printed to
        // standard output and kept in lastSmsCode, so a tester reads it from the console or from
        // lastSmsCode(phone). It must then be sent to /user/login_by_phone or /user/bind_phone
        // within SMS_VALID_MS (ten minutes).
        System.out.println("[UReadServer SMS] " + phone + " 的验证码是 " + sms.code + "（10分钟内有效）");
        return ok("验证码已发送");
    }

    private void checkSmsCode(String phone, String code) {
        SmsRec sms = smsCodes.get(phone);
        if (sms == null || sms.code == null || System.currentTimeMillis() > sms.expiresAt || !sms.code.equals(code.trim())) {
            throw new ApiError(CODE_SMS, "验证码错误或已过期");
        }
    }

    /** The code can't be used again; the resend window stays as it was. */
    private void consumeSmsCode(String phone) {
        SmsRec sms = smsCodes.get(phone);
        if (sms != null) {
            sms.code = null;
        }
    }

    synchronized String lastSmsCode(String phone) {
        return lastSmsCode.get(phone);
    }

    synchronized List<String> feedback(String userId) {
        List<String> texts = new ArrayList<String>();
        for (String[] f : feedback) {
            if (f[0].equals(userId)) {
                texts.add(f[1]);
            }
        }
        return texts;
    }

    synchronized void setVersion(String min, String max) {
        version.addProperty("android_forced", min);
        version.addProperty("android_shop", max);
    }

    // ------------------------------------------------------------------------------------------ JSON

    static JsonObject ok(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", 0);
        r.addProperty("message", message);
        return r;
    }

    static JsonObject error(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject originJson(OriginRec o) {
        JsonObject j = new JsonObject();
        j.addProperty("originId", o.id);
        j.addProperty("originName", o.name);
        j.addProperty("originUrl", o.url);
        j.addProperty("originPortrait", o.portrait);
        j.addProperty("originType", o.type);
        j.addProperty("originDescription", o.description);
        j.addProperty("originIdentification", o.identification);
        return j;
    }

    private static JsonObject articleJson(ArticleRec a) {
        JsonObject j = new JsonObject();
        j.addProperty("articleId", a.id);
        j.addProperty("saveId", a.saveId);
        j.addProperty("publishTime", a.time);
        j.addProperty("articleTitle", a.title);
        j.addProperty("articleDescription", a.description);
        j.addProperty("articleUrl", a.url);
        j.addProperty("articleCoverImg", a.cover);
        j.addProperty("interesting", 0);
        j.addProperty("articleAuthor", a.author);
        j.addProperty("articleTag", a.tag);
        j.addProperty("articleTime", a.time);
        JsonObject info = new JsonObject();
        info.addProperty("originId", a.origin.id);
        info.addProperty("originName", a.origin.name);
        info.addProperty("originPortrait", a.origin.portrait);
        info.addProperty("originType", a.origin.type);
        info.addProperty("originIdentification", a.origin.identification);
        info.addProperty("originDescription", a.origin.description);
        j.add("originInfo", info);
        return j;
    }

    private JsonObject recommendJson(ShareRec s, UserRec sharer) {
        JsonObject j = new JsonObject();
        j.addProperty("articleId", s.id);
        j.addProperty("saveId", s.order);
        j.addProperty("publishTime", s.time);
        j.addProperty("articleTitle", s.title);
        j.addProperty("articleDescription", s.description);
        j.addProperty("articleUrl", s.url);
        j.addProperty("articleCoverImg", s.cover);
        j.addProperty("interesting", 0);
        j.addProperty("articleAuthor", sharer.nickName);
        j.addProperty("articleTag", "");
        j.addProperty("articleTime", s.time);
        JsonObject info = new JsonObject();
        info.addProperty("originId", sharer.id);
        info.addProperty("openId", sharer.id);
        info.addProperty("nickName", sharer.nickName);
        info.addProperty("portraitUrl", sharer.portrait);
        info.addProperty("company", sharer.company);
        info.addProperty("occupation", occupationName(sharer.occupation));
        info.addProperty("graduationYear", sharer.graduationYear == 0 ? "" : String.valueOf(sharer.graduationYear));
        j.add("originInfo", info);
        return j;
    }

    /** "1-1" → "互联网-产品经理"; "" when the code names no seeded position. */
    private String occupationName(String code) {
        if (code == null) {
            return "";
        }
        String[] parts = code.split("-");
        if (parts.length != 2) {
            return "";
        }
        for (JsonObject industry : industries) {
            if (str(industry, "id").equals(parts[0])) {
                for (JsonElement e : industry.getAsJsonArray("positions")) {
                    if (str(e.getAsJsonObject(), "id").equals(parts[1])) {
                        return str(industry, "name") + "-" + str(e.getAsJsonObject(), "name");
                    }
                }
            }
        }
        return "";
    }

    private static JsonObject favorInfoJson(FavoriteRec f) {
        JsonObject j = new JsonObject();
        j.addProperty("queryId", f.queryId);
        j.addProperty("title", f.title);
        j.addProperty("sourceUrl", f.url);
        j.addProperty("createTime", f.createTime);
        return j;
    }

    private JsonObject collectionJson(FavoriteRec f) {
        JsonObject j = new JsonObject();
        j.add("favorite", favorInfoJson(f));
        int count = 0;
        for (FavoriteRec other : favorites) {
            if (other.userId.equals(f.userId) && other.source.md5Id.equals(f.source.md5Id)) {
                count++;
            }
        }
        j.add("source", sourceJson(f.source, count));
        JsonArray tags = new JsonArray();
        for (String t : f.tags) {
            tags.add(t);
        }
        j.add("tagList", tags);
        j.addProperty("createTime", f.createTime);
        return j;
    }

    private static JsonObject sourceJson(Source s, int count) {
        JsonObject j = new JsonObject();
        j.addProperty("md5Id", s.md5Id);
        j.addProperty("title", s.title);
        j.addProperty("color", s.color);
        j.addProperty("portraitUrl", s.portrait);
        j.addProperty("count", count);
        return j;
    }

    private static JsonObject userJson(UserRec u) {
        JsonObject j = new JsonObject();
        j.addProperty("userId", u.id);
        j.addProperty("nickName", u.nickName);
        j.addProperty("portraitUrl", u.portrait);
        j.addProperty("openId", u.openId);
        j.addProperty("gender", u.gender);
        j.addProperty("phone", u.phone);
        j.addProperty("company", u.company);
        j.addProperty("occupation", u.occupation == null ? "" : u.occupation);
        j.addProperty("graduationYear", u.graduationYear);
        j.addProperty("token", u.token);
        return j;
    }

    private static JsonObject configurationsJson(UserRec u) {
        JsonObject status = new JsonObject();
        status.addProperty("QQ", u.openIds.containsKey("QQ") ? 1 : 0);
        status.addProperty("WeiBo", u.openIds.containsKey("WeiBo") ? 1 : 0);
        status.addProperty("Phone", u.phone.isEmpty() ? 0 : 1);
        JsonObject j = new JsonObject();
        j.add("socialStatus", status);
        return j;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    // ------------------------------------------------------------------------------------------ helpers

    private static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
        int from = (pageIndex - 1) * pageSize;
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    private static int pageIndex(Map<String, String> p) {
        return Math.max(1, intParam(p, "pageIndex", 1));
    }

    static String param(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static String required(Map<String, String> p, String name) {
        String v = param(p, name);
        if (v.trim().isEmpty()) {
            throw new ApiError(CODE_PARAM, "缺少参数 " + name);
        }
        return v;
    }

    private static int intParam(Map<String, String> p, String name, int fallback) {
        try {
            return Integer.parseInt(param(p, name).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private String newId(String prefix) {
        return prefix + (++nextId);
    }

    private long nextOrder() {
        lastOrder = Math.max(System.currentTimeMillis(), lastOrder + 1);
        return lastOrder;
    }

    private static void sortNewestFirst(List<ArticleRec> list) {
        Collections.sort(list, new Comparator<ArticleRec>() {
            @Override
            public int compare(ArticleRec a, ArticleRec b) {
                int c = b.time.compareTo(a.time);
                return c != 0 ? c : b.id.compareTo(a.id);
            }
        });
    }

    private static long parseTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
    }

    static String hostOf(String url) {
        try {
            String host = URI.create(url.trim()).getHost();
            return host == null ? "" : host.toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        }
        return sb.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
