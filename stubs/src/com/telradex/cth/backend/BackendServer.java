/*
 * STAND-IN for the app's own server, which cannot be had. It keeps everything in memory (users,
 * needs, activities, forum posts, comments, likes/collections, uploaded images) and is meant for
 * local runs and tests only. It runs on a plain JVM (JDK HttpServer + Gson, no android.*).
 *
 *   POST /cth/cth/<method>   form body (application/x-www-form-urlencoded, UTF-8) -> JSON
 *   POST /cth/cth/saveImgA.do  raw image bytes as the body (Content-Type image/png or image/jpeg)
 *   GET  /cth/images/<name>  an uploaded image (404 if unknown)
 *
 * Answers are always HTTP 200: {"code":"001","result":{...}} on success, otherwise
 * {"code":"002"|"003"|"004","message":"..."} (002 missing/invalid parameter, 003 unknown
 * user/post, 004 unknown method). Reference data (provinces, cities, subtypes) comes from
 * reference.json beside this class; there is no seeded content.
 */
package com.telradex.cth.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

public final class BackendServer {
    private static final String API = "/cth/cth/", IMAGES = "/cth/images/";
    private static final String OK = "001", BAD_PARAM = "002", NOT_FOUND = "003", NO_METHOD = "004";
    private static final int PAGE_SIZE = 10;
    private static final String ACTIVITY_TYPE = "7";

    /** A user; the fields are the keys vfPhone.do answers. */
    private static final class User {
        String id, userName, photo = "", userPhone, gxqm = "";
        transient String registrationId = "";
    }

    /** A need or an activity (type 7); serialised as the app's Need entity. */
    private static final class Post {
        String sessionId = "", activity_id = "", type, title = "", ratio = "", address = "",
                contact = "", contactPhone = "", money = "", industry = "", description = "",
                photo = "", time = "", content = "";
        transient String userId, provincesId, cityId, subtypeId;
    }

    private static final class ForumPost {
        String id, userId, photos, content, createTime;
        final List<CommentRec> comments = new ArrayList<>();
        final Map<String, String> states = new HashMap<>(); // userId -> "1".."3" ("0" = absent)
    }

    private static final class CommentRec {
        String userId, toUserId, content, time;
    }

    /** Thrown by a handler to answer with a failure code and a Chinese message. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer http;
    private final JsonArray provinces;
    private final JsonObject subtypes;
    private long nextId = 1;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();       // needs and activities, oldest first
    private final List<ForumPost> forums = new ArrayList<>(); // oldest first
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String[]> feedback = new ArrayList<>();

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("reference.json")) {
            if (in == null) throw new IllegalStateException("reference.json not found beside BackendServer");
            JsonObject ref = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            provinces = ref.getAsJsonArray("provinces");
            subtypes = ref.getAsJsonObject("subtypes");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the back-end stand-in on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code sent to that phone by getCode.do, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** The push registration id update.do last stored for that user (for tests; nothing answers it). */
    public synchronized String registrationIdOf(String userId) {
        return user(userId).registrationId;
    }

    /** What setRet.do received, oldest first, each {userId, content} (for tests; nothing answers it). */
    public synchronized List<String[]> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + server.getPort() + API);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (!path.startsWith(API)) {
                byte[] image = path.startsWith(IMAGES) ? images.get(path.substring(IMAGES.length())) : null;
                if (image == null) send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", image);
                return;
            }
            String method = path.substring(API.length());
            JsonObject answer = new JsonObject();
            try {
                JsonObject result;
                if (method.equals("saveImgA.do")) {
                    result = saveImage(body, ex.getRequestHeaders().getFirst("Content-Type"));
                } else {
                    Map<String, String> p = new HashMap<>();
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                    result = call(method, p);
                }
                answer.addProperty("code", OK);
                answer.add("result", result);
            } catch (Fail f) {
                answer.addProperty("code", f.code);
                answer.addProperty("message", f.getMessage());
            }
            send(ex, 200, "application/json; charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- API

    private JsonObject call(String method, Map<String, String> p) {
        switch (method) {
            case "getCode.do": return getCode(p);
            case "vfPhone.do": return vfPhone(p);
            case "update.do": return update(p);
            case "setRet.do": feedback.add(new String[] {opt(p, "userId"), req(p, "content")}); return new JsonObject();
            case "getProvinces.do": return with("List", provinces.deepCopy());
            case "getSubType.do": return with("list", subtypesOf(req(p, "type")).deepCopy());
            case "setNeed.do": return setNeed(p);
            case "setActivitys.do": return setActivity(p);
            case "getList.do": return getList(p);
            case "queryNeed.do": return postList(p, postedBy(req(p, "userId"), false));
            case "queryActivitys.do": return postList(p, postedBy(req(p, "userId"), true));
            case "queryForum.do": return forumList(p, req(p, "userId"), f -> f.userId.equals(p.get("userId")));
            case "deleterNeed.do": return deletePost(req(p, "sessionId"), false);
            case "deleterActivitys.do": return deletePost(req(p, "activity_id"), true);
            case "deleterForum.do": forums.remove(forum(req(p, "forumId"))); return new JsonObject();
            case "setForum.do": return setForum(p);
            case "getForum.do": return forumList(p, opt(p, "userId"), f -> true);
            case "queryCollect.do": // the posts whose state for that user is 1 or 3 (collected)
                return forumList(p, req(p, "userId"), f -> f.states.getOrDefault(p.get("userId"), "0").matches("[13]"));
            case "getComment.do": return getComment(p);
            case "setComment.do": return setComment(p);
            case "setCollect.do": return setCollect(p);
            default: throw new Fail(NO_METHOD, "未知接口：" + method);
        }
    }

    private JsonObject getCode(Map<String, String> p) {
        String phone = req(p, "phone");
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("[BackendServer] 验证码 " + phone + " -> " + code);
        return with("uuid", newId());
    }

    /** Logs in with the code getCode.do last sent to that phone; the code is used up. */
    private JsonObject vfPhone(Map<String, String> p) {
        String phone = req(p, "userphone");
        if (!req(p, "code").equals(codes.get(phone))) throw new Fail(BAD_PARAM, "验证码错误");
        codes.remove(phone);
        for (User u : users.values()) {
            if (u.userPhone.equals(phone)) {
                return gson.toJsonTree(u).getAsJsonObject();
            }
        }
        User u = new User();
        u.id = newId();
        u.userName = phone;
        u.userPhone = phone;
        users.put(u.id, u);
        return gson.toJsonTree(u).getAsJsonObject();
    }

    private JsonObject update(Map<String, String> p) {
        User u = user(req(p, "id"));
        if (p.containsKey("userName")) u.userName = p.get("userName");
        if (p.containsKey("gxqm")) u.gxqm = p.get("gxqm");
        if (p.containsKey("photo")) u.photo = cleanNames(p.get("photo"));
        if (p.containsKey("registrationId")) u.registrationId = p.get("registrationId");
        return gson.toJsonTree(u).getAsJsonObject();
    }

    private JsonObject setNeed(Map<String, String> p) {
        Post x = new Post();
        x.type = req(p, "type");
        if (x.type.equals(ACTIVITY_TYPE) || !subtypes.has(x.type)) throw new Fail(BAD_PARAM, "需求类型错误：" + x.type);
        fillCommon(x, p);
        x.sessionId = newId();
        x.subtypeId = opt(p, "subtype_Id");
        x.photo = cleanNames(opt(p, "photo"));
        x.ratio = opt(p, "ratio");
        x.money = opt(p, "money");
        x.industry = req(p, "industry");
        x.description = req(p, "description");
        x.time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        posts.add(x);
        return with("sessionId", x.sessionId);
    }

    private JsonObject setActivity(Map<String, String> p) {
        Post x = new Post();
        x.type = ACTIVITY_TYPE;
        fillCommon(x, p);
        x.activity_id = newId();
        x.subtypeId = "";
        x.time = req(p, "time");
        x.address = req(p, "address");
        x.content = req(p, "content");
        posts.add(x);
        return with("activity_id", x.activity_id);
    }

    /** The parameters needs and activities share: region, poster, title and contact. */
    private void fillCommon(Post x, Map<String, String> p) {
        x.provincesId = req(p, "provinces_Id");
        x.cityId = opt(p, "city_Id");
        JsonObject province = province(x.provincesId);
        if (!x.cityId.isEmpty() && cityOf(x.cityId) != province) throw new Fail(BAD_PARAM, "城市不属于该省份：" + x.cityId);
        x.userId = user(req(p, "userId")).id;
        x.title = req(p, "title");
        x.contact = req(p, "contact");
        x.contactPhone = req(p, "contactPhone");
    }

    private JsonObject getList(Map<String, String> p) {
        String type = req(p, "type");
        String provinceId = opt(p, "provinces_Id"), cityId = opt(p, "city_Id"), subtype = opt(p, "subtype_Id");
        JsonObject cityProvince = cityId.isEmpty() ? null : cityOf(cityId);
        String cityProvinceId = cityProvince == null ? "" : cityProvince.get("provinces_Id").getAsString();
        return postList(p, x -> x.type.equals(type)
                && (provinceId.isEmpty() || x.provincesId.equals(provinceId))
                // a city filter also keeps the posts made for that city's whole province
                && (cityId.isEmpty() || x.cityId.equals(cityId)
                        || (x.cityId.isEmpty() && x.provincesId.equals(cityProvinceId)))
                && (subtype.isEmpty() || subtype.equals("1") || subtype.equals(x.subtypeId)));
    }

    private JsonObject postList(Map<String, String> p, Predicate<Post> filter) {
        JsonArray list = new JsonArray();
        for (Post x : page(posts, filter, p)) list.add(gson.toJsonTree(x));
        return with("list", list);
    }

    private static Predicate<Post> postedBy(String userId, boolean activities) {
        return x -> x.userId.equals(userId) && isActivity(x) == activities;
    }

    private JsonObject deletePost(String id, boolean activity) {
        for (Post x : posts) {
            if (isActivity(x) == activity && id.equals(activity ? x.activity_id : x.sessionId)) {
                posts.remove(x);
                return new JsonObject();
            }
        }
        throw new Fail(NOT_FOUND, activity ? "活动不存在" : "需求不存在");
    }

    private JsonObject saveImage(byte[] body, String contentType) {
        if (body.length == 0) throw new Fail(BAD_PARAM, "图片为空");
        boolean jpeg = contentType != null && contentType.toLowerCase().contains("jpeg");
        String name = UUID.randomUUID().toString().replace("-", "") + (jpeg ? ".jpg" : ".png");
        images.put(name, body);
        return with("photoName", name);
    }

    private JsonObject setForum(Map<String, String> p) {
        ForumPost f = new ForumPost();
        f.userId = user(req(p, "userId")).id;
        f.photos = cleanNames(opt(p, "forum_photos"));
        f.content = opt(p, "content");
        if (f.content.trim().isEmpty() && f.photos.isEmpty()) throw new Fail(BAD_PARAM, "内容不能为空");
        f.id = newId();
        f.createTime = now();
        forums.add(f);
        return with("forumId", f.id);
    }

    private JsonObject forumList(Map<String, String> p, String askerId, Predicate<ForumPost> filter) {
        JsonArray list = new JsonArray();
        for (ForumPost f : page(forums, filter, p)) list.add(forumJson(f, askerId));
        return with("list", list);
    }

    private JsonObject forumJson(ForumPost f, String askerId) {
        JsonObject o = new JsonObject();
        o.addProperty("forumId", f.id);
        o.addProperty("userName", nameOf(f.userId));
        o.addProperty("userPhoto", photoOf(f.userId));
        o.addProperty("forum_photos", f.photos);
        o.addProperty("content", f.content);
        o.addProperty("collect", f.states.getOrDefault(askerId, "0"));
        o.addProperty("createTime", f.createTime);
        return o;
    }

    private JsonObject getComment(Map<String, String> p) {
        ForumPost f = forum(req(p, "forumId"));
        JsonArray list = new JsonArray();
        for (CommentRec c : f.comments) { // posting order, oldest first
            JsonObject o = new JsonObject();
            o.addProperty("userId", c.userId);
            o.addProperty("userName", nameOf(c.userId));
            o.addProperty("userPhoto", photoOf(c.userId));
            o.addProperty("time", c.time);
            o.addProperty("content", c.content);
            o.addProperty("toUserName", c.toUserId.isEmpty() ? "" : nameOf(c.toUserId));
            list.add(o);
        }
        JsonObject result = with("Forum", forumJson(f, opt(p, "userId")));
        result.add("List", list);
        return result;
    }

    private JsonObject setComment(Map<String, String> p) {
        ForumPost f = forum(req(p, "forumId"));
        CommentRec c = new CommentRec();
        c.userId = user(req(p, "userId")).id;
        c.content = req(p, "content");
        c.toUserId = opt(p, "toUserId");
        if (!c.toUserId.isEmpty()) user(c.toUserId); // must be a known user
        c.time = now();
        f.comments.add(c);
        return new JsonObject();
    }

    private JsonObject setCollect(Map<String, String> p) {
        String state = req(p, "state");
        if (!state.matches("[0-3]")) throw new Fail(BAD_PARAM, "状态错误：" + state);
        ForumPost f = forum(req(p, "forumId"));
        String userId = user(req(p, "userId")).id;
        if (state.equals("0")) f.states.remove(userId);
        else f.states.put(userId, state);
        return with("collect", state);
    }

    // ---------------------------------------------------------------- helpers

    /** A required, non-blank parameter. */
    private static String req(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Fail(BAD_PARAM, "缺少参数：" + key);
        return v;
    }

    /** An optional parameter, "" when absent. */
    private static String opt(Map<String, String> p, String key) {
        return p.getOrDefault(key, "");
    }

    /** Comma-separated image names; a "null" left by a client means none. */
    private static String cleanNames(String names) {
        return names == null || names.trim().equals("null") ? "" : names.trim();
    }

    private static JsonObject with(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    /** The matching items newest first, PAGE_SIZE a page, page 0 first (a bad page means 0). */
    private static <T> List<T> page(List<T> oldestFirst, Predicate<T> filter, Map<String, String> p) {
        int page;
        try {
            page = Math.max(0, Integer.parseInt(opt(p, "page").trim()));
        } catch (NumberFormatException e) {
            page = 0;
        }
        List<T> newestFirst = new ArrayList<>();
        for (T item : oldestFirst) if (filter.test(item)) newestFirst.add(0, item);
        int from = Math.min(page * PAGE_SIZE, newestFirst.size());
        return newestFirst.subList(from, Math.min(from + PAGE_SIZE, newestFirst.size()));
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static boolean isActivity(Post x) {
        return ACTIVITY_TYPE.equals(x.type);
    }

    private User user(String id) {
        User u = users.get(id);
        if (u == null) throw new Fail(NOT_FOUND, "用户不存在");
        return u;
    }

    private String nameOf(String userId) {
        return users.containsKey(userId) ? users.get(userId).userName : "";
    }

    private String photoOf(String userId) {
        return users.containsKey(userId) ? users.get(userId).photo : "";
    }

    private ForumPost forum(String id) {
        for (ForumPost f : forums) if (f.id.equals(id)) return f;
        throw new Fail(NOT_FOUND, "帖子不存在");
    }

    private JsonArray subtypesOf(String type) {
        if (!subtypes.has(type)) throw new Fail(BAD_PARAM, "类型错误：" + type);
        return subtypes.getAsJsonArray(type);
    }

    private JsonObject province(String id) {
        for (JsonElement e : provinces) {
            if (e.getAsJsonObject().get("provinces_Id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(BAD_PARAM, "省份不存在：" + id);
    }

    /** The province holding that city; fails for an unknown city. */
    private JsonObject cityOf(String cityId) {
        for (JsonElement e : provinces) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("citys")) {
                if (c.getAsJsonObject().get("city_Id").getAsString().equals(cityId)) return e.getAsJsonObject();
            }
        }
        throw new Fail(BAD_PARAM, "城市不存在：" + cityId);
    }
}
