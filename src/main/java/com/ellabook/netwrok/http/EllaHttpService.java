/*
 * Turns each public call into one POST. The method names a path, builds its parameters with params
 * and hands them, with an optional body and a Gson target type, to request. request adds the
 * stored uid and session_key, runs the exchange on a shared daemon pool and posts the outcome
 * through a main-looper Handler. The singleton keeps the latest application context, which request
 * uses to read those stored values. A reply with code 0 goes to onHttpServiceFinished; any other
 * code, a non-JSON reply or an exception goes to onHttpServiceError.
 */
package com.ellabook.netwrok.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellabook.netwrok.bean.order.HttpOrderRequest;
import com.ellabook.netwrok.bean.order.HttpOrderResponse;
import com.ellabook.netwrok.bean.profile.HttpJuge;
import com.ellabook.project.base.HttpUserInfo;
import com.ellabook.project.base.storage.SPSaveManager;
import com.ellabook.project.base.trade.HttpCoin;
import com.ellabook.project.ellareader.bean.picbook.HttpPicBookPopInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import obdeto.data.HttpPicBookDetailInfo;
import obdeto.data.HttpPicBookInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The client of the app's back-end server. Each call is an HTTP POST to baseUrl + path with its
 * parameters (and the signed-in user's uid and session_key) in the query string and an optional
 * body; the server answers {"code":0,"data":...} or {"code":N,"message":"..."}. The data is mapped
 * with Gson onto the beans' fields. Results and errors reach the callback on the main thread.
 */
public class EllaHttpService {

    /** The server's base address, the one setting; the start and the tests may assign it. */
    public static String baseUrl = System.getProperty("ella.server", "http://localhost:8866");

    /**
     * One Gson writes the order body and reads every reply; Gson instances are thread-safe, so the
     * pool threads share it.
     */
    private static final Gson GSON = new Gson();
    /**
     * A cached pool starts threads as needed and reuses idle ones, so requests run side by side;
     * daemon threads do not keep the JVM alive on their own.
     */
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ella-http");
        thread.setDaemon(true);
        return thread;
    });
    private static EllaHttpService instance;

    /**
     * Read only by request, to open SPSaveManager for the uid and session_key.
     */
    private Context context;

    public static EllaHttpService getInstance(Context context) {
        if (instance == null) {
            instance = new EllaHttpService();
        }
        // Every call overwrites the context with the application context, so an activity passed in
        // is not kept here.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void login(HttpServiceCallBack<HttpUserInfo> callBack) {
        request("/user/login", params(), null, HttpUserInfo.class, callBack);
    }

    public void getPicBookPopInfo(HttpServiceCallBack<HttpPicBookPopInfo> callBack) {
        request("/picbook/popup", params(), null, HttpPicBookPopInfo.class, callBack);
    }

    /** type BUY, ALL or COMMAND; an empty or null levelCode means every level. */
    public void getPicBookList(String levelCode, String type, HttpServiceCallBack<List<HttpPicBookInfo>> callBack) {
        // request drops a null value from the query string, so a null levelCode sends no levelCode
        // at all, while an empty one is sent as levelCode=.
        request("/picbook/list", params("levelCode", levelCode, "type", type), null,
                new TypeToken<List<HttpPicBookInfo>>() {}.getType(), callBack);
    }

    public void getPicBookDetail(String goodsCode, String picBookCode, HttpServiceCallBack<HttpPicBookDetailInfo> callBack) {
        request("/picbook/detail", params("goodsCode", goodsCode, "picBookCode", picBookCode), null,
                HttpPicBookDetailInfo.class, callBack);
    }

    /**
     * The data field is read as a JSON boolean.
     */
    public void bookStatus(String bookCode, HttpServiceCallBack<Boolean> callBack) {
        request("/book/status", params("bookCode", bookCode), null, Boolean.class, callBack);
    }

    public void getCommentList(String resId, String page, String pageSize, HttpServiceCallBack<HttpJuge> callBack) {
        request("/comment/list", params("resId", resId, "page", page, "pageSize", pageSize), null,
                HttpJuge.class, callBack);
    }

    /** reviewType TEXT (content is the text) or VOICE (content is the uploaded file's URL). */
    public void comment(String resId, String resName, String resType, String content, String reviewType,
                        HttpServiceCallBack<Object> callBack) {
        // With Object.class, Gson turns data into plain maps, lists, strings, numbers or null, so
        // the result has no typed fields.
        request("/comment/add", params("resId", resId, "resName", resName, "resType", resType,
                "content", content, "reviewType", reviewType), null, Object.class, callBack);
    }

    public void order(HttpOrderRequest order, HttpServiceCallBack<HttpOrderResponse> callBack) {
        // The order is the one JSON body here; Gson writes its private fields by name and leaves
        // null fields out.
        request("/order/create", params(), GSON.toJson(order).getBytes(StandardCharsets.UTF_8),
                HttpOrderResponse.class, callBack);
    }

    public void getCoinConfig(HttpServiceCallBack<List<HttpCoin>> callBack) {
        // The TypeToken keeps the element type, so data becomes a list of HttpCoin rather than a
        // list of maps.
        request("/coin/config", params(), null, new TypeToken<List<HttpCoin>>() {}.getType(), callBack);
    }

    /** Sends the file's bytes; the server keeps them and answers the URL it serves them at. */
    public void upLoadFile(Object tag, String path, HttpServiceCallBack<String> callBack) {
        // Only the last path element goes in the query, e.g. /sdcard/rec/a.aac gives name=a.aac;
        // the path itself is passed on as a String body, so request reads the bytes on the worker
        // thread.
        request("/file/upload", params("name", new File(path).getName()), path, String.class, callBack);
    }

    /**
     * Arguments come as key, value, key, value; the LinkedHashMap keeps that order, and request
     * then adds uid and session_key after them.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /**
     * The one request method. body is null, a byte[] or the path of a file to send (read on the
     * worker thread).
     */
    private <T> void request(String path, Map<String, String> params, Object body, Type type,
                             HttpServiceCallBack<T> callBack) {
        // Read on the calling thread before the task is queued, so the request carries the session
        // stored at call time; a missing key reads as "" and is sent as an empty value.
        SPSaveManager sp = SPSaveManager.getInstance(context);
        params.put("uid", sp.getInfo("user_id"));
        params.put("session_key", sp.getInfo("session_key"));
        // Bound to the main looper, so the callback runs on the main thread whichever thread made
        // the call.
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            int code;
            String message = null;
            T data = null;
            try {
                // Null values are skipped and the rest are URL-encoded as UTF-8, each followed by
                // '&', e.g. /book/status?bookCode=B1&uid=7&session_key=k& with the trailing '&'
                // left in place.
                StringBuilder url = new StringBuilder(baseUrl).append(path).append('?');
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getValue() != null) {
                        url.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
                    }
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
                // Ten seconds to connect and thirty to read; a timeout throws an IOException,
                // which becomes code -1.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                // Output is on for every call, so the stream below is opened and an empty body
                // goes out even when body is null.
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    // A body that is neither a byte[] nor a String sends nothing.
                    if (body instanceof byte[]) {
                        out.write((byte[]) body);
                    } else if (body instanceof String) {
                        // The whole file is read into memory; a missing file throws an IOException
                        // and becomes code -1.
                        out.write(Files.readAllBytes(new File((String) body).toPath()));
                    }
                }
                // getResponseCode sends the request and reads the status; from 400 up the body
                // comes from the error stream, which can be null.
                int status = conn.getResponseCode();
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                String text = in == null ? "" : read(in);
                // A reply that does not start with '{', even on status 200, is reported with the
                // HTTP status as its code, e.g. 502 with "HTTP 502 Bad Gateway".
                if (!text.startsWith("{")) {
                    code = status;
                    message = "HTTP " + status + " " + conn.getResponseMessage();
                } else {
                    // A reply that is not a JSON object, or one with no "code", throws a
                    // RuntimeException that the catch below turns into -1.
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    code = json.get("code").getAsInt();
                    if (code == 0) {
                        // A missing data field gives a null result; data whose shape does not fit
                        // type throws and becomes -1.
                        data = GSON.fromJson(json.get("data"), type);
                    } else {
                        // A nonzero code with no message field throws here, and the catch reports
                        // it as -1.
                        message = json.get("message").getAsString();
                    }
                }
            } catch (IOException | RuntimeException e) {
                // -1 marks failures found on this side: connection, file read or an unreadable
                // reply.
                code = -1;
                message = "网络异常: " + e.getMessage();
            }
            // The lambda below can capture only effectively final locals, and code, message and
            // data are assigned on several paths.
            final int resultCode = code;
            final String resultMessage = message;
            final T result = data;
            // Exactly one callback runs per request; code 0 with null data still reaches
            // onHttpServiceFinished, with null.
            main.post(() -> {
                if (resultCode == 0) {
                    callBack.onHttpServiceFinished(result);
                } else {
                    callBack.onHttpServiceError(resultCode, resultMessage);
                }
            });
        });
    }

    /**
     * Copies 8 KB at a time until read signals the end, then closes the stream and decodes the
     * bytes as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
