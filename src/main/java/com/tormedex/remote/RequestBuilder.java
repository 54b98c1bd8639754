/*
 * A blocking client for the book server. Each requestX that names an endpoint goes through post,
 * which builds a JSON object holding the deviceKey and the given name/value pairs, prefixes the
 * endpoint with the LocalStore "server_url" and calls send. Methods that take a full URL call send
 * directly with no body, so they issue a GET. send opens one HttpURLConnection per call, accepts
 * only status 200 and turns every I/O or runtime failure into an HttpException that names the URL.
 * Nothing is cached or retried, and each call waits for the whole reply, so callers should stay
 * off the main thread.
 */
package com.tormedex.remote;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import com.iss.net.http.HttpException;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.util.AppLog;
import com.tormedex.util.LocalStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the book server's requests: each requestX POSTs its named arguments and the device key as
 * a JSON object to LocalStore "server_url" + x; a method given a URL GETs it. Returns the reply text.
 */
public class RequestBuilder
{
    /**
     * Used to read LocalStore and the package info; the builder holds it for its whole life.
     */
    private final Context context;

    public RequestBuilder(Context context)
    {
        this.context = context;
    }

    /**
     * send calls this for every request, logging the method and the full URL, query included.
     */
    public static void log(String msg)
    {
        AppLog.logDebug("RequestBuilder", msg);
    }

    public String requestBookInfo(String bookId, int type) throws HttpException
    {
        // The int is boxed and sent as a JSON number, while String arguments stay JSON strings,
        // e.g. {"deviceKey":"…","bookId":"12","type":1}.
        return post("bookInfo", "bookId", bookId, "type", type);
    }

    public String requestChapterInfo(String bookId, String type, String chapterId, String chapterSeq,
            int direction) throws HttpException
    {
        // direction goes out as a number and chapterSeq as a string.
        return post("chapterInfo", "bookId", bookId, "type", type, "chapterId", chapterId,
                "chapterSeq", chapterSeq, "direction", direction);
    }

    public String requestPageHtml(String path, String bookId, String type, String chapterId,
            String chapterSeq, String bookSeq) throws HttpException
    {
        return post("pageHtml", "path", path, "bookId", bookId, "type", type, "chapterId", chapterId,
                "chapterSeq", chapterSeq, "bookSeq", bookSeq);
    }

    public String requestPreLoad(String bookId, String type, String chapterId, String chapterSeq,
            String bookSeq) throws HttpException
    {
        return post("preLoad", "bookId", bookId, "type", type, "chapterId", chapterId,
                "chapterSeq", chapterSeq, "bookSeq", bookSeq);
    }

    public String requestPreLoadBySource(String dir, String bookId, String bookName, String bookSeq)
            throws HttpException
    {
        return post("preLoadBySource", "dir", dir, "bookId", bookId, "bookName", bookName,
                "bookSeq", bookSeq);
    }

    public String requestChapterError(ArrayList errors) throws HttpException
    {
        // JSONObject.wrap turns the list into a JSONArray and wraps each element in turn.
        return post("chapterError", "errors", errors);
    }

    public String requestBookListByType(String categoryId, String channelId, String curPage,
            String pageSize) throws HttpException
    {
        return post("bookListByType", "categoryId", categoryId, "channelId", channelId,
                "curPage", curPage, "pageSize", pageSize);
    }

    public String requestBookListByFilter(String wordTypeId, String channel, String word)
            throws HttpException
    {
        return post("bookListByFilter", "wordTypeId", wordTypeId, "channel", channel, "word", word);
    }

    public String requestBookListGoLook(String channelId, String bookId, String bookName)
            throws HttpException
    {
        return post("bookListGoLook", "channelId", channelId, "bookId", bookId, "bookName", bookName);
    }

    public String requestRankTop() throws HttpException
    {
        // With no arguments, the body holds only the deviceKey.
        return post("rankTop");
    }

    public String requestClassificationTypes() throws HttpException
    {
        return post("classificationTypes");
    }

    public String requestClassifyRecom(String wordTypeId, String pageIndex, String pageSize)
            throws HttpException
    {
        return post("classifyRecom", "wordTypeId", wordTypeId, "pageIndex", pageIndex,
                "pageSize", pageSize);
    }

    public String requestChannelTypes() throws HttpException
    {
        return post("channelTypes");
    }

    public String requestSpecialList(String source, String needVip) throws HttpException
    {
        return post("specialList", "source", source, "needVip", needVip);
    }

    public String requestBookstoreSearch() throws HttpException
    {
        return post("bookstoreSearch");
    }

    public String requestBookstoreSearchResult(String keyword, String pageIndex, String pageSize)
            throws HttpException
    {
        return post("bookstoreSearchResult", "keyword", keyword, "pageIndex", pageIndex,
                "pageSize", pageSize);
    }

    public String requestAutoSearch(String searchWord) throws HttpException
    {
        return post("autoSearch", "searchWord", searchWord);
    }

    public String requestRegister(RegisterParameter pa) throws HttpException
    {
        // pa must not be null.
        return post("register", "channel", pa.channel, "appVersion", pa.appVersion);
    }

    public String requestCenter() throws HttpException
    {
        return post("center");
    }

    public String requestRemoteText(String equipmentId) throws HttpException
    {
        return post("remoteText", "equipmentId", equipmentId);
    }

    public String requestShelfBookUpdate(String bookId) throws HttpException
    {
        return post("shelfBookUpdate", "bookId", bookId);
    }

    /**
     * The Void argument is ignored.
     */
    public String requestShelfNotification(Void v) throws HttpException
    {
        return post("shelfNotification");
    }

    /** Sends the app's version name so that the server can tell whether a newer one exists. */
    public String requestAppUpdate() throws HttpException
    {
        String version = null;
        try
        {
            // versionName can be null, and post then leaves "version" out.
            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // A failed lookup is only logged; the request still goes out, without "version".
            log("no package info: " + e);
        }
        return post("appUpdate", "version", version);
    }

    public String requestLogoPicture(Activity activity) throws HttpException
    {
        // Pixel sizes of the activity's display, sent as JSON numbers.
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        return post("logoPicture", "width", m.widthPixels, "height", m.heightPixels);
    }

    public String requestSkin(Void v) throws HttpException
    {
        return post("skin");
    }

    public String requestReaderFont() throws HttpException
    {
        return post("readerFont");
    }

    public String requestPayUpload(JSONArray records) throws HttpException
    {
        // wrap returns a JSONArray unchanged, so records is nested as it is.
        return post("payUpload", "records", records);
    }

    public String requestSpecialPay() throws HttpException
    {
        return post("specialPay");
    }

    public String requestMonthlyPay() throws HttpException
    {
        return post("monthlyPay");
    }

    public String requestUploadQuery(ArrayList idsList) throws HttpException
    {
        // The list is wrapped into a JSONArray.
        return post("uploadQuery", "idsList", idsList);
    }

    public String requestUploadResult(String bookId, String chapterId, String playTime)
            throws HttpException
    {
        return post("uploadResult", "bookId", bookId, "chapterId", chapterId, "playTime", playTime);
    }

    public String requestSubmit(String action, String content) throws HttpException
    {
        return post("submit", "action", action, "content", content);
    }

    public String requestSubmitParams(Map params) throws HttpException
    {
        // wrap turns the Map into a nested JSONObject.
        return post("submitParams", "params", params);
    }

    public String requestReportParams(String type, String path, String params) throws HttpException
    {
        // Here params is a plain string, so it is sent as a JSON string, not as an object.
        return post("reportParams", "type", type, "path", path, "params", params);
    }

    public String requestCacheData(Map params) throws HttpException
    {
        return post("cacheData", "params", params);
    }

    public String requestChapterContent(String url) throws HttpException
    {
        // The URL is used as given, with no device key or extra headers.
        return send(url, null);
    }

    public String requestComment(String url) throws HttpException
    {
        return send(url, null);
    }

    public String requestBookDetail(String url, String params) throws HttpException
    {
        // params must already be a query string; buildParam appends it without encoding.
        return send(buildParam(url, params), null);
    }

    public String requestBookAdd(String url) throws HttpException
    {
        return send(url, null);
    }

    public String requestMonthlyBag(String url, String bookId, String type) throws HttpException
    {
        // Each value is escaped, and null becomes empty, e.g. bookId "a b" and type "1" add
        // "bookId=a+b&type=1".
        return send(buildParam(url, "bookId=" + encode(bookId) + "&type=" + encode(type)), null);
    }

    public String requestRecommendList(String url) throws HttpException
    {
        return send(url, null);
    }

    public String requestGeXin(String url) throws HttpException
    {
        return send(url, null);
    }

    public String requestReport(String url) throws HttpException
    {
        return send(url, null);
    }

    /** The URL with the query text params appended. */
    public String buildParam(String url, String params)
    {
        // Null or empty params return the URL unchanged.
        if (params == null || params.isEmpty())
        {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + params;
    }

    private static String encode(String s)
    {
        // Uses UTF-8 form encoding, where a space becomes "+".
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** POSTs {name: value, ..., "deviceKey": key} to the server's endpoint; null values are left out. */
    private String post(String endpoint, Object... namesAndValues) throws HttpException
    {
        JSONObject body = new JSONObject();
        try
        {
            // Put first, so an argument named "deviceKey" would replace it.
            body.put("deviceKey", DeviceInfo.getDeviceKey());
            // The arguments must alternate between a String name and a value; an odd count throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            for (int i = 0; i < namesAndValues.length; i += 2)
            {
                if (namesAndValues[i + 1] != null)
                {
                    // wrap converts collections, maps and arrays into JSON types; put throws
                    // JSONException for a NaN or infinite number.
                    body.put((String) namesAndValues[i], JSONObject.wrap(namesAndValues[i + 1]));
                }
            }
        }
        catch (JSONException e)
        {
            // A JSON encoding error becomes an HttpException before any network use.
            throw new HttpException("cannot encode " + endpoint, e);
        }
        String server = LocalStore.getInstance(context).getData("server_url");
        if (server == null)
        {
            // Fails without any network I/O when no server address is stored.
            throw new HttpException("server_url is not set");
        }
        return send(server + endpoint, body.toString());
    }

    /** GETs the URL, or POSTs body as JSON when it is not null; the reply text of a 200. */
    private static String send(String url, String body) throws HttpException
    {
        // The log line includes the full query, parameters included.
        log((body == null ? "GET " : "POST ") + url);
        HttpURLConnection c = null;
        try
        {
            // No proxy is passed, so the default proxy selection applies instead of
            // NetInitializer's proxy, and a default CookieHandler installed by NetInitializer.init
            // is used.
            c = (HttpURLConnection) new URL(url).openConnection();
            // The same limits as NetInitializer.open: 15 s to connect and 30 s to read.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            if (body != null)
            {
                // Enabling output makes HttpURLConnection send a POST.
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // try-with-resources closes the stream, so the body is complete before the status
                // is read.
                try (OutputStream out = c.getOutputStream())
                {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // This sends the request and reads the status line.
            int status = c.getResponseCode();
            // Every other status, including 201 and 204, is an error, and the reply body is not
            // read.
            if (status != 200)
            {
                throw new HttpException("HTTP " + status + " from " + url);
            }
            try (InputStream in = c.getInputStream())
            {
                // The whole reply is read into memory and decoded as UTF-8, whatever charset the
                // server declares.
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        catch (IOException | RuntimeException e)
        {
            // The cause is kept, and the message holds the URL and the original exception's text.
            throw new HttpException(url + ": " + e, e);
        }
        finally
        {
            // Runs after both success and failure, releasing the connection.
            if (c != null)
            {
                c.disconnect();
            }
        }
    }
}
