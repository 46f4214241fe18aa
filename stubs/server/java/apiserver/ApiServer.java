// Stand-in for the app's backend API: a small HTTP server answering the app's /api calls from stubs/server/seed.json.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final List<String> KINDS = List.of("style", "space", "acreage", "city", "texture", "norms", "price");
    static final Path FILES = Paths.get("stubs/server/files");
    static final int SIGN_SCORE = 5;

    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;
    private final JsonObject db;
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private String host = "127.0.0.1";

    /** A wrong request: answered with code "0" and this message. */
    static class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    static class Req {
        String path, cookie = "", setCookie;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }
    }

    private ApiServer(int port) throws IOException {
        db = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on 127.0.0.1:" + port);
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public void stop() {
        http.stop(0);
        log("stopped");
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
    }

    private void log(String line) {
        System.out.println(line);
        log.add(line);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) r.cookie = cookie;
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        synchronized (this) {
            try {
                String h = ex.getRequestHeaders().getFirst("Host");
                host = h == null ? "127.0.0.1" : h;
                form(ex.getRequestURI().getRawQuery(), r.p);
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.startsWith("multipart/form-data")) multipart(body, ct, r);
                else if (ct == null || ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), r.p);
                if (r.path.startsWith("/files/")) {
                    String name = r.path.substring(7);
                    out = file(name);
                    if (out == null) {
                        status = 404;
                        out = "not found".getBytes(UTF_8);
                        type = "text/plain";
                    } else type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
                } else {
                    Object res = route(r);
                    if (res == null) {
                        status = 404;
                        out = envelope("0", "desc", "接口不存在");
                    } else if (res instanceof String) {
                        type = "text/html;charset=utf-8";
                        out = ((String) res).getBytes(UTF_8);
                    } else out = envelope("1", "data", res);
                }
            } catch (Fail f) {
                out = envelope("0", "desc", f.getMessage());
            } catch (RuntimeException e) {
                status = 500;
                out = envelope("0", "desc", "服务器错误");
                log("error " + e);
            }
            String text = type.startsWith("application/json") ? " " + new String(out, UTF_8) : "";
            log(ex.getRequestMethod() + " " + r.path + " -> " + status + text.substring(0, Math.min(80, text.length())));
        }
        if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] envelope(String code, String key, Object value) {
        return GSON.toJson(o("code", code, key, value)).getBytes(UTF_8);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static void multipart(byte[] body, String contentType, Req r) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) throw new Fail("上传格式错误");
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int i = part.indexOf("\r\n\r\n");
            if (i < 0) continue;
            String head = part.substring(0, i), data = part.substring(i + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher m = name.matcher(head);
            if (!m.find()) continue;
            byte[] bytes = data.getBytes(ISO_8859_1);
            if (head.contains("filename=")) r.files.put(m.group(1), bytes);
            else r.p.put(m.group(1), new String(bytes, UTF_8));
        }
    }

    private byte[] file(String name) throws IOException {
        if (uploads.containsKey(name)) return uploads.get(name);
        Path f = FILES.resolve(name);
        return name.matches("[\\w.-]+") && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    private String save(byte[] data) {
        if (data == null || data.length == 0) throw new Fail("上传的图片为空");
        boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
        String name = "upload" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
        uploads.put(name, data);
        return name;
    }

    // ---------------------------------------------------------------- routes

    private Object route(Req r) {
        switch (r.path) {
            case "/api/account/login": return login(r);
            case "/api/account/logout": sessions.remove(sid(r)); return o("state", 0);
            case "/api/account/code2": return sendCode(r);
            case "/api/user/forget": return forget(r);
            case "/api/user/register": return register(r);
            case "/api/user/home": return home(user(r));
            case "/api/user/get": return userView(user(r));
            case "/api/user/update": return updateUser(r);
            case "/api/user/updateHead": {
                JsonObject u = user(r);
                if (!r.files.containsKey("head")) throw new Fail("请选择头像图片");
                u.addProperty("head", save(r.files.get("head")));
                return o("head", url(s(u, "head")));
            }
            case "/api/sign/add": return sign(user(r));
            case "/api/lb/ranking": return o("user", userRanking(50), "store", storeRanking());
            case "/api/notice/page": {
                int uid = n(user(r), "id");
                return page(r, newest(rows("notices"), "createTime"), x -> notice(x, uid));
            }
            case "/api/problem/add": {
                String content = req(r, "content", "反馈内容不能为空");
                JsonObject u = optUser(r);
                JsonObject p = insert("problems", o("userId", u == null ? 0 : n(u, "id"), "content", content, "createTime", now()));
                log("problem " + n(p, "id") + " " + content);
                return o("id", n(p, "id"), "count", rows("problems").size());
            }
            case "/api/audit": return audits(r);
            case "/api/audit/detail": return application(get("applications", r, "申请不存在"));
            case "/api/audit/update": return audit(r);
            case "/api/file/brandIntroduce": return fileInfo(1);
            case "/api/file/productLine": return fileInfo(2);
            case "/api/ifm/label": return labels("news");
            case "/api/video/label": return labels("video");
            case "/api/ifm/page": return page(r, newest(filter("news", byLabel(r)), "createTime"), x -> news(x, false));
            case "/api/ifm/get": return news(get("news", r, "资讯不存在"), true);
            case "/api/video/page": return page(r, newest(filter("videos", byLabel(r)), "createTime"), this::video);
            case "/api/video/get": return video(get("videos", r, "视频不存在"));
            case "/api/store/list": {
                Integer region = optInt(r, "regionId");
                return array(filter("stores", st -> region == null || n(st, "regionId") == region
                        || n(byId("regions", n(st, "regionId")), "parentid") == region), this::store);
            }
            case "/api/region/list": {
                Integer id = optInt(r, "id");
                if (id != null && byId("regions", id) == null) throw new Fail("地区不存在");
                return array(filter("regions", x -> n(x, "parentid") == (id == null ? 0 : id)), this::region);
            }
            case "/api/cases/claList":
                return classes("style", "styleList", "space", "spaceList", "acreage", "acreageList", "city", "cityList");
            case "/api/cases/page": return casePage(r);
            case "/api/cases/get": return caseDetail(r);
            case "/api/cases/share": {
                JsonObject c = get("cases", r, "案例不存在");
                return html(s(c, "name"), className(c, "styleId") + " · " + className(c, "spaceId") + " · "
                        + className(c, "cityId") + " · " + className(c, "acreageId") + " · 产品型号 " + s(c, "nos"), s(c, "introduce"), urls(s(c, "imgs")));
            }
            case "/api/cases/add": return addCase(r);
            case "/api/cases/pageMe": {
                int uid = n(user(r), "id");
                Integer state = optInt(r, "state");
                return page(r, newest(filter("cases", c -> n(c, "userId") == uid && (state == null || n(c, "state") == state)), "createTime"), this::caseItem);
            }
            case "/api/cases/notUpload": {
                int uid = n(user(r), "id");
                return array(newest(filter("cases", c -> n(c, "userId") == uid && n(c, "state") != 1), "createTime"), this::caseItem);
            }
            case "/api/cases/pageByPid": {
                JsonObject p = product(req(r, "pid", "缺少产品参数"));
                if (p == null) throw new Fail("产品不存在");
                return page(r, newest(filter("cases", c -> n(c, "state") == 1
                        && Arrays.asList(s(c, "nos").split(",")).contains(s(p, "number"))), "createTime"), this::caseItem);
            }
            case "/api/enshrine/save": return enshrine(r, true);
            case "/api/enshrine/cancel": return enshrine(r, false);
            case "/api/enshrine/cases": return page(r, collected(r, 1), e -> caseItem(byId("cases", n(e, "id"))));
            case "/api/enshrine/product": return page(r, collected(r, 0), e -> {
                JsonObject p = byId("products", n(e, "id"));
                return o("id", String.valueOf(n(p, "id")), "name", s(p, "name"), "number", s(p, "number"), "thumbnail", url(first(s(p, "images"))));
            });
            case "/api/series": return array(rows("series"), x -> o("id", n(x, "id"), "name", s(x, "name"),
                    "image", url(s(x, "image")), "createTime", s(x, "createTime")));
            case "/api/product/claList":
                return classes("texture", "textureList", "space", "spaceList", "style", "styleList", "norms", "normsList", "price", "priceList");
            case "/api/product2/page": return productPage(r);
            case "/api/product/get":
            case "/api/product2/get": {
                JsonObject p = product(r.p("id").isEmpty() ? req(r, "number", "缺少产品参数") : r.p("id"));
                if (p == null) throw new Fail("产品不存在");
                return productDetail(p, optUser(r));
            }
            case "/api/product/share": {
                JsonObject p = get("products", r, "产品不存在");
                return html(s(p, "number") + " " + s(p, "name"), className(p, "styleId") + " · " + className(p, "spaceId") + " · "
                        + className(p, "textureId") + " · " + className(p, "normsId") + " · ¥" + p.get("price"), s(p, "describe"), urls(s(p, "images")));
            }
            case "/api/product/nos": {
                String kw = r.p("keyword").toLowerCase();
                return page(r, filter("products", p -> matches(kw, p, "number", "name")), p -> o("id", n(p, "id"), "number", s(p, "number")));
            }
            case "/api/statistics/last": return statistics(r);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonObject login(Req r) {
        String mobile = req(r, "mobile", "登录手机号不能为空"), password = req(r, "password", "登录密码不能为空");
        JsonObject u = userByMobile(mobile);
        if (u == null) {
            JsonObject a = newest(filter("applications", x -> mobile.equals(s(x, "mobile"))), "createTime").stream().findFirst().orElse(null);
            throw new Fail(a == null ? "该手机号未注册" : n(a, "state") == 0 ? "账号正在审核中，请等待审核通过" : "注册申请未通过审核");
        }
        if (!password.equals(s(u, "password"))) throw new Fail("密码错误");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, n(u, "id"));
        r.setCookie = "JSESSIONID=" + sid + "; Path=/; HttpOnly";
        JsonArray logins = arr(u, "logins");
        if (!logins.contains(new JsonPrimitive(today()))) logins.add(today());
        int uid = n(u, "id");
        JsonObject v = userView(u);
        v.addProperty("sessionId", sid);
        v.addProperty("notRead", (int) rows("notices").stream().filter(x -> !readBy(x, uid)).count());
        log("login " + mobile);
        return v;
    }

    private JsonObject sendCode(Req r) {
        String mobile = r.p("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        if (userByMobile(mobile) == null) throw new Fail("该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        log("code " + mobile + " " + code);
        return o("mobile", mobile);
    }

    private JsonObject forget(Req r) {
        String mobile = r.p("mobile"), code = r.p("code"), password = r.p("password");
        JsonObject u = userByMobile(mobile);
        if (u == null) throw new Fail("该手机号未注册");
        if (code.isEmpty() || !code.equals(codes.get(mobile))) throw new Fail("验证码错误");
        if (password.length() < 6 || password.length() > 20) throw new Fail("请输入6-20位的新密码");
        u.addProperty("password", password);
        codes.remove(mobile);
        log("password reset " + mobile);
        return o("mobile", mobile);
    }

    private JsonObject register(Req r) {
        String name = req(r, "name", "请输入姓名"), mobile = r.p("mobile"), password = r.p("password");
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入正确的手机号码");
        if (password.length() < 6 || password.length() > 20) throw new Fail("请输入6-20位的密码");
        Integer storeId = optInt(r, "storeId");
        if (storeId == null || byId("stores", storeId) == null) throw new Fail("请选择所属门店");
        if (userByMobile(mobile) != null) throw new Fail("该手机号已注册");
        if (!filter("applications", a -> mobile.equals(s(a, "mobile")) && n(a, "state") == 0).isEmpty())
            throw new Fail("该手机号已提交注册申请，请等待审核");
        JsonObject a = insert("applications", o("name", name, "mobile", mobile, "password", password, "storeId", storeId,
                "type", 3, "state", 0, "createTime", now(), "examineTime", ""));
        log("register " + mobile + " application " + n(a, "id"));
        return application(a);
    }

    private JsonObject updateUser(Req r) {
        JsonObject u = user(r);
        String birthday = r.p("birthday"), email = r.p("email");
        if (!birthday.isEmpty()) {
            try {
                LocalDate.parse(birthday);
            } catch (DateTimeParseException e) {
                throw new Fail("生日格式不正确");
            }
            u.addProperty("birthDay", birthday);
        }
        if (!email.isEmpty()) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("邮箱格式不正确");
            u.addProperty("email", email);
        }
        return userView(u);
    }

    private JsonObject userView(JsonObject u) {
        JsonObject st = byId("stores", n(u, "storeId"));
        return o("id", n(u, "id"), "userId", n(u, "id"), "name", s(u, "name"), "nick", s(u, "nick"), "mobile", s(u, "mobile"),
                "userType", n(u, "userType"), "sex", s(u, "sex"), "birthDay", s(u, "birthDay"), "email", s(u, "email"),
                "head", url(s(u, "head")), "storeId", n(u, "storeId"), "storeName", s(st, "name"), "regionId", n(st, "regionId"),
                "udFlag", 0, "integral", st == null ? 0 : storeIntegral(st), "integralAll", n(u, "integralAll"),
                "integralMonth", n(u, "integralMonth"), "integralSeason", n(u, "integralSeason"), "integralTime", s(u, "integralTime"),
                "serialLine", streak(arr(u, "signs")), "serialLineAll", arr(u, "signs").size(), "serialLogin", streak(arr(u, "logins")));
    }

    private JsonObject home(JsonObject u) {
        JsonObject v = userView(u);
        v.addProperty("canSign", !arr(u, "signs").contains(new JsonPrimitive(today())));
        v.addProperty("signNum", streak(arr(u, "signs")));
        v.addProperty("serialLine", String.valueOf(streak(arr(u, "signs"))));
        v.addProperty("personalRanking", rankedUsers().indexOf(u) + 1);
        v.addProperty("storeRanking", rankedStores().indexOf(byId("stores", n(u, "storeId"))) + 1);
        v.add("ranking", userRanking(10));
        return v;
    }

    private JsonObject sign(JsonObject u) {
        JsonArray signs = arr(u, "signs");
        if (signs.contains(new JsonPrimitive(today()))) throw new Fail("今天已经签到过了，明天再来吧");
        signs.add(today());
        for (String k : List.of("integralAll", "integralMonth", "integralSeason")) u.addProperty(k, n(u, k) + SIGN_SCORE);
        u.addProperty("integralTime", now());
        log("sign " + s(u, "mobile") + " " + today());
        return o("score", SIGN_SCORE, "integralAll", n(u, "integralAll"), "signNum", streak(signs));
    }

    /** Days in a row up to today (or up to yesterday while today is still open). */
    private static int streak(JsonArray days) {
        List<String> list = new ArrayList<>();
        days.forEach(d -> list.add(d.getAsString()));
        LocalDate d = LocalDate.now();
        if (!list.contains(d.toString())) d = d.minusDays(1);
        int n = 0;
        for (; list.contains(d.toString()); d = d.minusDays(1)) n++;
        return n;
    }

    private List<JsonObject> rankedUsers() {
        List<JsonObject> l = rows("users");
        l.sort(Comparator.comparing((JsonObject u) -> -n(u, "integralAll")).thenComparing(u -> n(u, "id")));
        return l;
    }

    private List<JsonObject> rankedStores() {
        List<JsonObject> l = rows("stores");
        l.sort(Comparator.comparing((JsonObject st) -> -storeIntegral(st)).thenComparing(st -> n(st, "id")));
        return l;
    }

    private int storeIntegral(JsonObject st) {
        return filter("users", u -> n(u, "storeId") == n(st, "id")).stream().mapToInt(u -> n(u, "integralAll")).sum();
    }

    private JsonArray userRanking(int limit) {
        return array(rankedUsers().stream().limit(limit).collect(Collectors.toList()), u -> o("head", url(s(u, "head")), "name", s(u, "name"),
                "storeId", n(u, "storeId"), "storeName", s(byId("stores", n(u, "storeId")), "name"), "integralAll", n(u, "integralAll")));
    }

    private JsonArray storeRanking() {
        return array(rankedStores(), st -> {
            JsonObject city = byId("regions", n(st, "regionId"));
            return o("id", n(st, "id"), "name", s(st, "name"), "regionId", n(st, "regionId"), "integral", storeIntegral(st),
                    "region", o("province", s(byId("regions", n(city, "parentid")), "name"), "city", s(city, "name")));
        });
    }

    private JsonObject notice(JsonObject x, int uid) {
        return o("id", n(x, "id"), "title", s(x, "title"), "content", s(x, "content"), "type", n(x, "type"), "read", readBy(x, uid) ? 1 : 0,
                "createTime", s(x, "createTime"), "updateTime", s(x, "createTime"), "crowd", "全部", "genre", 0, "relationType", 0,
                "ids", "", "bid", 0, "fz", 0);
    }

    private static boolean readBy(JsonObject notice, int uid) {
        return arr(notice, "readers").contains(new JsonPrimitive(uid));
    }

    // ---------------------------------------------------------------- registration audit

    private JsonObject audits(Req r) {
        int type = n(user(r), "userType");
        if (type >= 1 && type <= 3) throw new Fail("没有审核权限");
        Integer state = optInt(r, "state");
        int st = state == null ? 3 : state;
        if (st < 0 || st > 3) throw new Fail("审核状态参数错误");
        // 3 all, 0 pending, 1 examined (passed or rejected), 2 rejected
        List<JsonObject> l = filter("applications", a -> st == 3 || (st == 1 ? n(a, "state") != 0 : n(a, "state") == st));
        return page(r, newest(l, "createTime"), a -> o("id", n(a, "id"), "name", s(a, "name"), "state", n(a, "state"),
                "createTime", s(a, "createTime"), "examineTime", s(a, "examineTime")));
    }

    private JsonObject application(JsonObject a) {
        return o("id", n(a, "id"), "name", s(a, "name"), "mobile", s(a, "mobile"), "state", n(a, "state"), "type", n(a, "type"),
                "store_name", s(byId("stores", n(a, "storeId")), "name"), "createTime", s(a, "createTime"), "examineTime", s(a, "examineTime"));
    }

    private JsonObject audit(Req r) {
        JsonObject a = get("applications", r, "申请不存在");
        int state = reqInt(r, "state");
        if (state != 1 && state != 2) throw new Fail("审核状态参数错误");
        if (n(a, "state") != 0) throw new Fail("该申请已审核");
        if (!r.p("mobile").isEmpty() && !r.p("mobile").equals(s(a, "mobile"))) throw new Fail("手机号与申请不符");
        if (state == 1) {
            if (userByMobile(s(a, "mobile")) != null) throw new Fail("该手机号已注册");
            insert("users", o("name", s(a, "name"), "nick", "", "mobile", s(a, "mobile"), "password", s(a, "password"),
                    "userType", n(a, "type"), "storeId", n(a, "storeId"), "head", "", "sex", "", "birthDay", "", "email", "",
                    "integralAll", 0, "integralMonth", 0, "integralSeason", 0, "integralTime", "", "signs", new JsonArray(), "logins", new JsonArray()));
        }
        a.addProperty("state", state);
        a.addProperty("examineTime", now());
        log("audit " + n(a, "id") + " " + s(a, "mobile") + " state " + state);
        return application(a);
    }

    // ---------------------------------------------------------------- brand content

    private JsonObject fileInfo(int type) {
        JsonObject f = filter("files", x -> n(x, "type") == type).stream().findFirst().orElseThrow(() -> new Fail("暂无资料"));
        return o("id", n(f, "id"), "type", type, "name", s(f, "name"), "videoUrl", url(s(f, "videoUrl")), "pdfUrl", url(s(f, "pdfUrl")),
                "createTime", s(f, "createTime"), "updateTime", s(f, "createTime"), "fz", 0);
    }

    private JsonArray labels(String kind) {
        List<JsonObject> l = filter("labels", x -> kind.equals(s(x, "kind")));
        l.sort(Comparator.comparing(x -> n(x, "sort")));
        return array(l, x -> o("id", n(x, "id"), "name", s(x, "name"), "image", url(s(x, "image")), "sort", n(x, "sort"),
                "parent", 0, "series", 0, "url", "", "desc", "", "createTime", s(x, "createTime")));
    }

    private Predicate<JsonObject> byLabel(Req r) {
        Integer label = optInt(r, "labelId");
        return x -> label == null || label == 0 || n(x, "labelId") == label;
    }

    private JsonObject news(JsonObject x, boolean full) {
        JsonObject v = o("id", n(x, "id"), "title", s(x, "title"), "image", url(s(x, "image")), "author", s(x, "author"),
                "remark", s(x, "remark"), "createTime", s(x, "createTime"), "updateTime", s(x, "createTime"), "state", 1, "userId", 0, "fz", 0);
        if (full) v.addProperty("content", "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body><h3>"
                + esc(s(x, "title")) + "</h3><p>" + esc(s(x, "author")) + " " + s(x, "createTime") + "</p><p>" + esc(s(x, "body"))
                + "</p><img style=\"width:100%\" src=\"" + url(s(x, "image")) + "\"></body></html>");
        return v;
    }

    private JsonObject video(JsonObject x) {
        return o("id", n(x, "id"), "title", s(x, "title"), "image", url(s(x, "image")), "url", url(s(x, "url")), "author", s(x, "author"),
                "introduction", s(x, "introduction"), "createTime", s(x, "createTime"), "updateTime", s(x, "createTime"), "userId", 0, "fz", 0);
    }

    private JsonObject store(JsonObject st) {
        return o("id", n(st, "id"), "name", s(st, "name"), "address", s(st, "address"), "mobile", s(st, "mobile"),
                "regionId", n(st, "regionId"), "latitude", st.get("latitude"), "longitude", st.get("longitude"), "integral", storeIntegral(st),
                "integralTime", filter("users", u -> n(u, "storeId") == n(st, "id")).stream().map(u -> s(u, "integralTime")).max(String::compareTo).orElse(""),
                "createTime", s(st, "createTime"), "updateTime", s(st, "createTime"), "fz", 0);
    }

    private JsonObject region(JsonObject x) {
        return o("id", n(x, "id"), "name", s(x, "name"), "parentid", n(x, "parentid"), "leveltype", n(x, "parentid") == 0 ? 1 : 2,
                "shortname", s(x, "name").replaceAll("[省市]$", ""), "pinyin", s(x, "pinyin"), "lng", s(x, "lng"), "lat", s(x, "lat"),
                "citycode", s(x, "citycode"), "zipcode", s(x, "zipcode"), "status", "1");
    }

    // ---------------------------------------------------------------- classes, cases, products

    private JsonObject classes(String... kindAndKey) {
        JsonObject v = new JsonObject();
        for (int i = 0; i < kindAndKey.length; i += 2) {
            String kind = kindAndKey[i];
            v.add(kindAndKey[i + 1], array(filter("classes", c -> kind.equals(s(c, "kind"))), this::cls));
        }
        return v;
    }

    private JsonObject cls(JsonObject c) {
        if (c == null) return new JsonObject();
        JsonObject v = o("id", n(c, "id"), "name", s(c, "name"), "type", KINDS.indexOf(s(c, "kind")) + 1, "clickNum", n(c, "clickNum"),
                "sort", n(c, "id"), "parent", 0, "series", 0, "fz", 0, "createTime", s(c, "createTime"));
        if (c.has("sectionMin")) {
            v.add("sectionMin", c.get("sectionMin"));
            v.add("sectionMax", c.get("sectionMax"));
        }
        return v;
    }

    private String className(JsonObject item, String key) {
        return s(byId("classes", n(item, key)), "name");
    }

    private int classId(Req r, String key, String kind, String message) {
        Integer id = optInt(r, key);
        JsonObject c = id == null ? null : byId("classes", id);
        if (c == null || !kind.equals(s(c, "kind"))) throw new Fail(message);
        return id;
    }

    private JsonObject casePage(Req r) {
        Integer style = optInt(r, "styleId"), space = optInt(r, "spaceId"), city = optInt(r, "cityId"), acreage = optInt(r, "acreageId");
        String kw = r.p("keyword").toLowerCase();
        List<JsonObject> l = filter("cases", c -> n(c, "state") == 1 && eq(style, c, "styleId") && eq(space, c, "spaceId")
                && eq(city, c, "cityId") && eq(acreage, c, "acreageId") && matches(kw, c, "name", "introduce", "nos"));
        l.sort(Comparator.comparing((JsonObject c) -> s(c, "top")).thenComparing(c -> s(c, "createTime")).reversed());
        return page(r, l, this::caseItem);
    }

    private JsonObject caseItem(JsonObject c) {
        return o("id", n(c, "id"), "name", s(c, "name"), "thumbnail", url(first(s(c, "imgs"))), "star", n(c, "star"),
                "top", s(c, "top"), "styleClaId", n(c, "styleId"), "style", cls(byId("classes", n(c, "styleId"))),
                "state", n(c, "state"), "createTime", s(c, "createTime"));
    }

    private JsonObject caseDetail(Req r) {
        JsonObject c = get("cases", r, "案例不存在"), u = optUser(r);
        if (n(c, "state") != 1 && (u == null || n(u, "id") != n(c, "userId"))) throw new Fail("案例正在审核中");
        List<JsonObject> others = filter("cases", x -> n(x, "state") == 1 && n(x, "id") != n(c, "id"));
        others.sort(Comparator.comparing((JsonObject x) -> n(x, "styleId") == n(c, "styleId") ? 0 : 1).thenComparing(x -> -n(x, "id")));
        return o("id", n(c, "id"), "name", s(c, "name"), "imgs", urls(s(c, "imgs")), "thumbnail", url(first(s(c, "imgs"))),
                "star", n(c, "star"), "top", s(c, "top"), "introduce", s(c, "introduce"), "nos", s(c, "nos"),
                "state", isCollected(u, 1, n(c, "id")) ? 1 : 0, "clickNum", n(c, "clickNum"), "userId", n(c, "userId"),
                "styleClaId", n(c, "styleId"), "styleName", className(c, "styleId"), "spaceClaId", n(c, "spaceId"), "spaceName", className(c, "spaceId"),
                "cityClaId", n(c, "cityId"), "cityName", className(c, "cityId"), "acreageClaId", n(c, "acreageId"), "acreageName", className(c, "acreageId"),
                "createTime", s(c, "createTime"), "updateTime", s(c, "createTime"), "effectId", 0, "fz", 0,
                "recommend", array(others.stream().limit(4).collect(Collectors.toList()),
                        x -> o("id", n(x, "id"), "name", s(x, "name"), "thumbnail", url(first(s(x, "imgs"))))));
    }

    private JsonObject addCase(Req r) {
        JsonObject u = user(r);
        String name = req(r, "name", "案例名不能为空"), describe = req(r, "describe", "案例描述不能为空");
        int style = classId(r, "styleId", "style", "请选择风格属性"), space = classId(r, "spaceId", "space", "请选择空间属性");
        int acreage = classId(r, "acreageId", "acreage", "请选择面积属性"), city = classId(r, "cityId", "city", "请选择城市属性");
        List<String> nos = new ArrayList<>();
        for (String no : r.p("nos").split(",")) {
            if (no.trim().isEmpty()) continue;
            if (product(no.trim()) == null) throw new Fail("产品型号不存在：" + no.trim());
            nos.add(no.trim());
        }
        List<String> keys = r.files.keySet().stream().filter(k -> k.matches("image\\d+"))
                .sorted(Comparator.comparing(k -> Integer.parseInt(k.substring(5)))).collect(Collectors.toList());
        if (keys.isEmpty()) throw new Fail("案例图片不能为空");
        List<String> images = new ArrayList<>();
        for (String k : keys) images.add(save(r.files.get(k)));
        JsonObject c = insert("cases", o("userId", n(u, "id"), "name", name, "introduce", describe, "styleId", style, "spaceId", space,
                "cityId", city, "acreageId", acreage, "imgs", String.join(",", images), "nos", String.join(",", nos),
                "star", 0, "top", "0", "state", 0, "clickNum", 0, "createTime", now()));
        log("case " + n(c, "id") + " uploaded by " + s(u, "mobile") + " with " + images.size() + " images");
        return o("id", n(c, "id"), "state", 0);
    }

    private JsonObject product(String idOrNumber) {
        for (JsonObject p : rows("products"))
            if (s(p, "number").equalsIgnoreCase(idOrNumber) || String.valueOf(n(p, "id")).equals(idOrNumber)) return p;
        return null;
    }

    private JsonObject productPage(Req r) {
        Integer series = optInt(r, "id"), style = optInt(r, "styleId"), space = optInt(r, "spaceId"),
                norms = optInt(r, "normsId"), texture = optInt(r, "textureId"), priceId = optInt(r, "priceId");
        JsonObject price = priceId == null ? null : byId("classes", priceId);
        if (priceId != null && price == null) throw new Fail("价格区间不存在");
        String kw = r.p("keyword").toLowerCase();
        return page(r, filter("products", p -> eq(series, p, "seriesId") && eq(style, p, "styleId") && eq(space, p, "spaceId")
                        && eq(norms, p, "normsId") && eq(texture, p, "textureId") && matches(kw, p, "number", "name", "describe")
                        && (price == null || (d(p, "price") >= d(price, "sectionMin") && d(p, "price") < d(price, "sectionMax")))),
                p -> o("id", n(p, "id"), "number", s(p, "number"), "name", s(p, "name"), "thumbnail", url(first(s(p, "images")))));
    }

    private JsonObject productDetail(JsonObject p, JsonObject u) {
        return o("id", n(p, "id"), "number", s(p, "number"), "name", s(p, "name"), "image", url(first(s(p, "images"))),
                "thumbnail", urls(s(p, "images")), "price", p.get("price"), "describe", s(p, "describe"), "clickNum", n(p, "clickNum"),
                "styleClaId", n(p, "styleId"), "style", className(p, "styleId"), "spaceClaId", n(p, "spaceId"), "space", className(p, "spaceId"),
                "normsClaId", n(p, "normsId"), "norms", className(p, "normsId"), "textureClaId", n(p, "textureId"),
                "state", isCollected(u, 0, n(p, "id")) ? 1 : 0, "createTime", s(p, "createTime"), "updateTime", s(p, "createTime"), "fz", 0);
    }

    // ---------------------------------------------------------------- collections, statistics

    private JsonObject enshrine(Req r, boolean save) {
        int uid = n(user(r), "id"), type = reqInt(r, "type"), id;
        if (type == 0) id = n(get("products", r, "产品不存在"), "id");
        else if (type == 1) id = n(get("cases", r, "案例不存在"), "id");
        else throw new Fail("收藏类型错误");
        JsonObject found = filter("enshrines", e -> n(e, "userId") == uid && n(e, "type") == type && n(e, "id") == id)
                .stream().findFirst().orElse(null);
        if (save) {
            if (found != null) throw new Fail("已经收藏过了");
            arr(db, "enshrines").add(o("userId", uid, "type", type, "id", id, "time", now()));
        } else {
            if (found == null) throw new Fail("还没有收藏");
            arr(db, "enshrines").remove(found);
        }
        return o("id", id, "type", type, "state", save ? 1 : 0);
    }

    private List<JsonObject> collected(Req r, int type) {
        int uid = n(user(r), "id");
        return newest(filter("enshrines", e -> n(e, "userId") == uid && n(e, "type") == type), "time");
    }

    private boolean isCollected(JsonObject u, int type, int id) {
        return u != null && filter("enshrines", e -> n(e, "userId") == n(u, "id") && n(e, "type") == type && n(e, "id") == id).size() > 0;
    }

    private JsonObject statistics(Req r) {
        String[][] kinds = {{"proJson", "products"}, {"casJson", "cases"}, {"claJson", "classes"}, {"modJson", "modules"}};
        List<JsonObject[]> hits = new ArrayList<>();
        for (String[] k : kinds) {
            if (r.p(k[0]).isEmpty()) continue;
            try {
                for (JsonElement e : JsonParser.parseString(r.p(k[0])).getAsJsonArray()) {
                    JsonObject s = e.getAsJsonObject(), target = byId(k[1], n(s, "id"));
                    if (target == null || !s.has("id")) throw new Fail("统计对象不存在：" + k[0] + " " + s.get("id"));
                    s.addProperty("num", n(s, "num"));
                    hits.add(new JsonObject[]{s, target, o("type", k[0])});
                }
            } catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
                throw new Fail("统计数据格式错误");
            }
        }
        if (hits.isEmpty()) throw new Fail("没有统计数据");
        JsonObject u = optUser(r);
        for (JsonObject[] h : hits) {
            h[1].addProperty("clickNum", n(h[1], "clickNum") + n(h[0], "num"));
            arr(db, "statistics").add(o("type", s(h[2], "type"), "id", n(h[0], "id"), "num", n(h[0], "num"), "time", s(h[0], "time"),
                    "userId", u == null ? 0 : n(u, "id")));
        }
        return o("count", hits.size());
    }

    // ---------------------------------------------------------------- helpers

    private String sid(Req r) {
        String sid = r.p("sessionId");
        if (!sid.isEmpty()) return sid;
        Matcher m = Pattern.compile("JSESSIONID=([^;\\s]+)").matcher(r.cookie);
        return m.find() ? m.group(1) : "";
    }

    private JsonObject optUser(Req r) {
        Integer id = sessions.get(sid(r));
        return id == null ? null : byId("users", id);
    }

    private JsonObject user(Req r) {
        JsonObject u = optUser(r);
        if (u == null) throw new Fail("请先登录");
        return u;
    }

    private JsonObject userByMobile(String mobile) {
        return filter("users", u -> mobile.equals(s(u, "mobile"))).stream().findFirst().orElse(null);
    }

    private JsonObject page(Req r, List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
        Integer size = optInt(r, "pageSize"), number = optInt(r, "pageNumber");
        int ps = size == null ? 10 : size, pn = number == null ? 1 : number;
        if (ps < 1 || pn < 1) throw new Fail("分页参数错误");
        int total = rows.size(), pages = (total + ps - 1) / ps;
        long from = (long) (pn - 1) * ps;
        List<JsonObject> part = from >= total ? List.of() : rows.subList((int) from, (int) Math.min(total, from + ps));
        return o("totalRow", total, "pageNumber", pn, "pageSize", ps, "totalPage", pages, "firstPage", pn == 1,
                "lastPage", pn >= pages, "list", array(part, view));
    }

    private static JsonArray array(List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
        JsonArray a = new JsonArray();
        rows.forEach(x -> a.add(view.apply(x)));
        return a;
    }

    private List<JsonObject> rows(String table) {
        List<JsonObject> l = new ArrayList<>();
        arr(db, table).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private List<JsonObject> filter(String table, Predicate<JsonObject> test) {
        return rows(table).stream().filter(test).collect(Collectors.toList());
    }

    private static List<JsonObject> newest(List<JsonObject> l, String key) {
        l.sort(Comparator.comparing((JsonObject x) -> s(x, key)).thenComparing(x -> n(x, "id")).reversed());
        return l;
    }

    private JsonObject byId(String table, int id) {
        return filter(table, x -> x.has("id") && n(x, "id") == id).stream().findFirst().orElse(null);
    }

    private JsonObject get(String table, Req r, String message) {
        JsonObject x = byId(table, reqInt(r, "id"));
        if (x == null) throw new Fail(message);
        return x;
    }

    private JsonObject insert(String table, JsonObject x) {
        x.addProperty("id", rows(table).stream().mapToInt(e -> n(e, "id")).max().orElse(0) + 1);
        arr(db, table).add(x);
        return x;
    }

    private static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    static int n(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? 0 : o.get(key).getAsInt();
    }

    static double d(JsonObject o, String key) {
        return o == null || !o.has(key) ? 0 : o.get(key).getAsDouble();
    }

    private static Integer optInt(Req r, String key) {
        String v = r.p(key);
        if (v.isEmpty()) return null;
        try {
            return Integer.valueOf(v);
        } catch (NumberFormatException e) {
            throw new Fail("参数格式错误：" + key);
        }
    }

    private static int reqInt(Req r, String key) {
        Integer v = optInt(r, key);
        if (v == null) throw new Fail("缺少参数：" + key);
        return v;
    }

    private static String req(Req r, String key, String message) {
        if (r.p(key).isEmpty()) throw new Fail(message);
        return r.p(key);
    }

    private static boolean eq(Integer want, JsonObject x, String key) {
        return want == null || n(x, key) == want;
    }

    private static boolean matches(String keyword, JsonObject x, String... keys) {
        if (keyword.isEmpty()) return true;
        for (String k : keys) if (s(x, k).toLowerCase().contains(keyword)) return true;
        return false;
    }

    private String url(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : "http://" + host + "/files/" + name;
    }

    private String urls(String names) {
        return Arrays.stream(names.split(",")).filter(x -> !x.isEmpty()).map(this::url).collect(Collectors.joining(","));
    }

    private static String first(String names) {
        return names.split(",")[0];
    }

    private static String today() {
        return LocalDate.now().toString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String html(String title, String info, String text, String images) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(esc(title)).append("</title></head><body><h2>").append(esc(title)).append("</h2><p>").append(esc(info))
                .append("</p><p>").append(esc(text)).append("</p>");
        for (String u : images.split(",")) if (!u.isEmpty()) b.append("<img style=\"width:100%\" src=\"").append(u).append("\">");
        return b.append("</body></html>").toString();
    }
}
