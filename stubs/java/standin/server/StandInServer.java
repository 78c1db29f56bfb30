/*
 * Stand-in for the app's back-end server (book lists, detail, comments, uploads, shelf status,
 * greeting pop-up, coin packages, orders, sign-in, book files). It listens on 127.0.0.1 only,
 * starts from its data file standin/server/data.json and keeps its state in memory while it runs.
 * Wire format of EllaHttpService: parameters in the query string (uid and session_key of the
 * signed-in user with each), an optional body (an order's JSON, an upload's bytes); answers
 * {"code":0,"data":...} or {"code":N,"message":"..."}.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves every request from state held in the instance: the constructor reads data.json with each
 * "$URL" replaced by the server's own address, gives each book a goodsCode and picBookCode made
 * from its bookCode without the first character, and fills in cover, file and default fields.
 * handle serves images, media, zipped book files, uploads and the lexile page directly, and passes
 * any other path to api. A lookup that fails, or a rule that is broken, throws Fail; handle turns
 * it into a code and message answer, which keeps its HTTP status only from 400 to 599 (1001 goes
 * out as 200), while any other RuntimeException becomes 500. Purchases, the coin balance, comments
 * and uploads change only in memory, so a restart goes back to the data file.
 */
public class StandInServer {

    private static final Gson GSON = new Gson();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;
    private final JsonObject user;
    private final JsonObject detailDefaults;
    private final List<JsonObject> books = new ArrayList<>();
    private final Set<String> bought = new LinkedHashSet<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final JsonArray coins;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, JsonObject> orders = new HashMap<>();

    /** An answer with an error code and message. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts the server on the port (0 = a free one); it runs until stop(). */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("Server stand-in listening at " + server.url());
    }

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(readAll(StandInServer.class.getResourceAsStream("data.json")), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text.replace("$URL", url())).getAsJsonObject();
        user = data.getAsJsonObject("user");
        detailDefaults = data.getAsJsonObject("detail");
        coins = data.getAsJsonArray("coins");
        data.getAsJsonArray("bought").forEach(code -> bought.add(code.getAsString()));
        for (JsonElement element : data.getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            String code = book.get("bookCode").getAsString();
            String n = code.substring(1);
            book.addProperty("goodsCode", "G" + n);
            book.addProperty("picBookCode", "P" + n);
            book.addProperty("lexileLevelCode", "L" + book.get("levelCode").getAsString());
            book.addProperty("coverUrl", url() + "/img/" + code + ".png");
            book.addProperty("resourceUrl", url() + "/book/file?bookCode=" + code);
            book.addProperty("description", book.get("bookName").getAsString() + ": a picture book for level "
                    + book.get("levelCode").getAsString() + " readers.");
            if (!book.has("version")) {
                book.addProperty("version", "1");
            }
            if (!book.has("available")) {
                book.addProperty("available", true);
            }
            books.add(book);
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("comments").entrySet()) {
            e.getValue().getAsJsonArray().forEach(c -> comments(e.getKey()).add(c.getAsJsonObject()));
        }
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("generatedComments").entrySet()) {
            for (int i = e.getValue().getAsInt(); i > 0; i--) {
                comments(e.getKey()).add(comment(url() + "/img/reader.png", "Reader " + i, "2024-03-01 10:00", "TEXT", "Comment " + i));
            }
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        byte[] body = readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.startsWith("/media/")) {
                send(ex, 200, "application/octet-stream", "stand-in media".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/book/file")) {
                JsonObject book = book(q.get("bookCode"));
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry("book.txt"));
                    out.write((book.get("bookName").getAsString() + "\n" + book.get("bookCode").getAsString() + "\n")
                            .getBytes(StandardCharsets.UTF_8));
                    out.closeEntry();
                }
                send(ex, 200, "application/zip", zip.toByteArray());
            } else if (path.equals("/file")) {
                byte[] file = files.get(q.get("id"));
                if (file == null) {
                    throw new Fail(404, "文件不存在");
                }
                send(ex, 200, "application/octet-stream", file);
            } else if (path.equals("/lexile")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><head><title>蓝思分级</title></head><body>"
                        + "<h1>蓝思阅读能力测评</h1><p>levelCode " + q.get("levelCode") + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 0);
                answer.add("data", GSON.toJsonTree(api(path, q, body)));
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            int code = e instanceof Fail ? ((Fail) e).code : 500;
            JsonObject answer = new JsonObject();
            answer.addProperty("code", code);
            answer.addProperty("message", String.valueOf(e.getMessage()));
            send(ex, code >= 400 && code < 600 ? code : 200, "application/json; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object api(String path, Map<String, String> q, byte[] body) {
        switch (path) {
            case "/user/login":
                return user;
            case "/picbook/popup": {
                String level = user.get("userLevel").getAsString();
                boolean signedIn = signedIn(q);
                JsonObject pop = new JsonObject();
                pop.addProperty("needPopup", signedIn);
                if (!signedIn) {
                    return pop;
                }
                pop.addProperty("name", user.get("name").getAsString());
                pop.addProperty("picBookNum", books.stream().filter(b -> level.equals(b.get("levelCode").getAsString())
                        && b.get("available").getAsBoolean()).count());
                return pop;
            }
            case "/picbook/list": {
                String type = q.get("type");
                String level = q.get("levelCode");
                JsonArray list = new JsonArray();
                if ("BUY".equals(type)) {
                    needUser(q);
                    bought.forEach(code -> list.add(info(book(code), true)));
                } else if ("ALL".equals(type) || "COMMAND".equals(type)) {
                    for (JsonObject b : books) {
                        if (level == null || level.isEmpty() || level.equals(b.get("levelCode").getAsString())) {
                            list.add(info(b, signedIn(q)));
                        }
                    }
                } else {
                    throw new Fail(400, "未知的列表类型");
                }
                return list;
            }
            case "/picbook/detail": {
                JsonObject b = book(q.get("picBookCode") != null ? q.get("picBookCode") : q.get("goodsCode"));
                boolean mine = signedIn(q) && bought.contains(b.get("bookCode").getAsString());
                JsonObject d = detailDefaults.deepCopy();
                b.entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
                d.addProperty("isBuy", mine);
                d.addProperty("isReadFinish", mine);
                JsonArray pre = new JsonArray();
                pre.add(url() + "/img/" + b.get("bookCode").getAsString() + "-1.png");
                pre.add(url() + "/img/" + b.get("bookCode").getAsString() + "-2.png");
                d.add("preImage", pre);
                JsonArray recommend = new JsonArray();
                for (JsonObject o : books) {
                    if (o != b && o.get("levelCode").equals(b.get("levelCode"))) {
                        recommend.add(info(o, signedIn(q)));
                    }
                }
                d.add("levelRecommend", recommend);
                return d;
            }
            case "/book/status":
                return book(q.get("bookCode")).get("available");
            case "/comment/list": {
                List<JsonObject> all = comments(book(q.get("resId")).get("picBookCode").getAsString());
                int page = Integer.parseInt(q.get("page"));
                int size = Integer.parseInt(q.get("pageSize"));
                JsonObject juge = new JsonObject();
                juge.addProperty("total", all.size());
                juge.addProperty("totalPage", (all.size() + size - 1) / size);
                juge.add("list", GSON.toJsonTree(all.subList(Math.min(all.size(), (page - 1) * size),
                        Math.min(all.size(), page * size))));
                return juge;
            }
            case "/comment/add": {
                needUser(q);
                String type = q.get("reviewType");
                if (q.get("content") == null || q.get("content").isEmpty()) {
                    throw new Fail(400, "请输入评价");
                }
                if (!"TEXT".equals(type) && !"VOICE".equals(type)) {
                    throw new Fail(400, "未知的评价类型");
                }
                comments(book(q.get("resId")).get("picBookCode").getAsString()).add(0, comment(user.get("avatar").getAsString(), user.get("name").getAsString(),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), type, q.get("content")));
                return null;
            }
            case "/file/upload": {
                needUser(q);
                String id = String.valueOf(files.size() + 1);
                files.put(id, body);
                return url() + "/file?id=" + id;
            }
            case "/coin/config":
                return coins;
            case "/order/create":
                needUser(q);
                return order(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            default:
                throw new Fail(404, "未知接口 " + path);
        }
    }

    /**
     * A BOOK order paid with ELLA_COIN takes the prices from the balance and records the purchase;
     * an ELLA_COIN (recharge) order paid with WX_PAY or ALIPAY is created unpaid.
     */
    private JsonObject order(JsonObject order) {
        String type = order.get("orderType").getAsString();
        String pay = order.get("payMethod").getAsString();
        JsonArray details = order.getAsJsonArray("orderDetails");
        String orderNo = "NO" + (100001 + orders.size());
        JsonObject answer = new JsonObject();
        answer.addProperty("orderNo", orderNo);
        if ("BOOK".equals(type) && "ELLA_COIN".equals(pay)) {
            BigDecimal total = BigDecimal.ZERO;
            List<String> codes = new ArrayList<>();
            for (JsonElement line : details) {
                JsonObject book = book(line.getAsJsonObject().get("goodsNo").getAsString());
                String code = book.get("bookCode").getAsString();
                if (bought.contains(code)) {
                    throw new Fail(409, "已购买过该绘本");
                }
                if (!book.get("available").getAsBoolean()) {
                    throw new Fail(410, "绘本已下架");
                }
                total = total.add(book.get("goodsPrice").getAsBigDecimal());
                codes.add(code);
            }
            JsonObject account = user.getAsJsonObject("accountDto");
            BigDecimal balance = account.get("balance").getAsBigDecimal();
            if (balance.compareTo(total) < 0) {
                throw new Fail(1001, "余额不足");
            }
            account.addProperty("balance", balance.subtract(total));
            bought.addAll(codes);
            order.addProperty("paid", true);
        } else if ("ELLA_COIN".equals(type) && ("WX_PAY".equals(pay) || "ALIPAY".equals(pay))) {
            String goods = details.get(0).getAsJsonObject().get("goodsNo").getAsString();
            JsonElement coin = null;
            for (JsonElement c : coins) {
                if (goods.equals(c.getAsJsonObject().get("goodsCode").getAsString())) {
                    coin = c;
                }
            }
            if (coin == null) {
                throw new Fail(404, "充值套餐不存在");
            }
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            answer.addProperty("appid", "standin-" + pay.toLowerCase());
            answer.addProperty("partnerid", "standin-partner");
            answer.addProperty("prepayid", "prepay-" + orderNo);
            answer.addProperty("noncestr", md5(orderNo + timestamp).substring(0, 16));
            answer.addProperty("timestamp", timestamp);
            answer.addProperty("sign", md5(answer.toString() + coin.getAsJsonObject().get("price").getAsString()));
            order.addProperty("paid", false);
        } else {
            throw new Fail(400, "不支持的订单");
        }
        orders.put(orderNo, order);
        return answer;
    }

    private JsonObject info(JsonObject b, boolean withUser) {
        JsonObject info = new JsonObject();
        for (String key : new String[]{"coverUrl", "goodsCode", "levelCode", "lexileLevel", "lexileLevelCode",
                "picBookCode", "bookCode", "resourceUrl", "available", "version"}) {
            info.add(key, b.get(key));
        }
        info.add("goodsName", b.get("bookName"));
        info.addProperty("bought", withUser && bought.contains(b.get("bookCode").getAsString()));
        return info;
    }

    /** The book whose bookCode, goodsCode or picBookCode is the key. */
    private JsonObject book(String key) {
        for (JsonObject b : books) {
            if (b.get("bookCode").getAsString().equals(key) || b.get("goodsCode").getAsString().equals(key)
                    || b.get("picBookCode").getAsString().equals(key)) {
                return b;
            }
        }
        throw new Fail(404, "绘本不存在");
    }

    private List<JsonObject> comments(String picBookCode) {
        return comments.computeIfAbsent(picBookCode, k -> new ArrayList<>());
    }

    private static JsonObject comment(String avatar, String name, String time, String type, String content) {
        JsonObject c = new JsonObject();
        c.addProperty("avatar", avatar);
        c.addProperty("enName", name);
        c.addProperty("reviewTime", time);
        c.addProperty("reviewType", type);
        c.addProperty("reviewContent", content);
        return c;
    }

    private boolean signedIn(Map<String, String> q) {
        return user.get("uid").getAsString().equals(q.get("uid"))
                && user.get("sessionKey").getAsString().equals(q.get("session_key"));
    }

    private void needUser(Map<String, String> q) {
        if (!signedIn(q)) {
            throw new Fail(401, "请先登录");
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
