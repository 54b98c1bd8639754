// Stand-in for the book server that BookServerApi calls: a JDK HttpServer on a free loopback port, answering from books.json.
package com.tormedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each reply is computed from the request and the data file; a request naming an unknown id gets
 * retCode "1" and a message. POST bodies and GET queries are kept per endpoint (see received).
 */
public class BookServerStandIn
{
    private static final String DATA = "stubs/server/com/tormedex/stub/books.json";
    private static final String[] BRIEF = {"bookId", "bookName", "author", "categoryId", "channelId", "score", "price"};
    private final JSONObject db;
    private final HttpServer server;
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, Integer> devices = new HashMap<>();
    private final Set<String> shelf = new LinkedHashSet<>();

    private BookServerStandIn() throws IOException, JSONException
    {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BookServerStandIn start() throws IOException, JSONException
    {
        return new BookServerStandIn();
    }

    /** The value for LocalStore "server_url". */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop()
    {
        server.stop(0);
    }

    /** The arguments of every request that reached the endpoint, oldest first. */
    public synchronized List<JSONObject> received(String endpoint)
    {
        return new ArrayList<>(received.getOrDefault(endpoint, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException
    {
        String name = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        String text;
        try
        {
            JSONObject q = "POST".equals(ex.getRequestMethod())
                    ? new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    : query(ex.getRequestURI().getRawQuery());
            synchronized (this)
            {
                received.computeIfAbsent(name, k -> new ArrayList<>()).add(q);
                text = envelope("0", "success", answer(name, q));
            }
        }
        catch (NoSuchElementException e)
        {
            text = envelope("1", e.getMessage(), null);
        }
        catch (Exception e)
        {
            status = 400;
            text = e.toString();
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(out);
        }
    }

    private static String envelope(String code, String msg, JSONObject data)
    {
        return "{\"retCode\":\"" + code + "\",\"retMsg\":" + JSONObject.quote(msg)
                + (data == null ? "" : ",\"data\":" + data) + "}";
    }

    private static JSONObject query(String raw) throws JSONException
    {
        JSONObject q = new JSONObject();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private JSONObject answer(String name, JSONObject q) throws JSONException
    {
        String id = q.optString("bookId");
        return switch (name)
        {
            case "bookInfo" -> bookInfo(book(id), q.optInt("type"));
            case "chapterInfo" -> {
                JSONObject b = book(id);
                String c = q.optString("chapterId");
                yield chapter(b, (c.isEmpty() ? q.optInt("chapterSeq", 1) - 1 : index(b, c)) + q.optInt("direction"));
            }
            case "chapterContent" -> text(book(id), q.optString("chapterId"));
            case "pageHtml" -> {
                JSONObject c = text(book(id), q.optString("chapterId"));
                yield new JSONObject().put("path", q.optString("path")).put("html", "<h1>"
                        + c.getString("chapterName") + "</h1><p>" + c.getString("content") + "</p>");
            }
            case "preLoad" -> list(chapters(book(id), index(book(id), q.optString("chapterId")) + 1));
            case "preLoadBySource" -> list(chapters(one(books(b -> id.equals(b.optString("bookId"))
                    || q.optString("bookName").equals(b.optString("bookName"))), "no book " + id
                    + " " + q.optString("bookName")), q.optInt("bookSeq")));
            case "bookDetail" -> bookInfo(book(id), 0).put("commentCount", book(id).getJSONArray("comments").length());
            case "comment" -> new JSONObject().put("bookId", id).put("list", book(id).getJSONArray("comments"));
            case "chapterError" -> count(name, "errors");
            case "bookListByType" -> page(books(eq("categoryId", q.optString("categoryId"))
                    .and(eq("channelId", q.optString("channelId")))), q.optInt("curPage", 1), q.optInt("pageSize", 10));
            case "bookListByFilter" -> list(briefs(books(eq("categoryId", q.optString("wordTypeId"))
                    .and(eq("channelId", q.optString("channel"))).and(word(q.optString("word"))))));
            case "bookListGoLook" -> list(briefs(books(eq("channelId", q.optString("channelId"))
                    .and(b -> !id.equals(b.optString("bookId")) && !q.optString("bookName").equals(b.optString("bookName"))))));
            case "rankTop" -> list(briefs(ranked()));
            case "classificationTypes" -> list(counted("categories", "categoryId"));
            case "channelTypes" -> list(counted("channels", "channelId"));
            case "classifyRecom" -> page(books(eq("categoryId", q.optString("wordTypeId"))),
                    q.optInt("pageIndex", 1), q.optInt("pageSize", 10));
            case "recommendList" -> list(briefs(books(eq("categoryId", book(id).getString("categoryId"))
                    .and(b -> !id.equals(b.optString("bookId"))))));
            case "specialList" -> list(filter(all("specials"), s -> "1".equals(q.optString("needVip")) || !s.optBoolean("vip")));
            case "bookstoreSearch" -> list(words(ranked().subList(0, Math.min(3, all("books").size()))));
            case "bookstoreSearchResult" -> page(books(word(q.optString("keyword"))),
                    q.optInt("pageIndex", 1), q.optInt("pageSize", 10));
            case "autoSearch" -> list(words(books(word(q.optString("searchWord")))));
            case "register" -> {
                devices.putIfAbsent(q.getString("deviceKey"), devices.size() + 1);
                yield new JSONObject().put("userId", devices.get(q.getString("deviceKey"))).put("channel", q.optString("channel"));
            }
            case "center" -> new JSONObject().put("userId", one(devices.get(q.getString("deviceKey")), "device not registered"))
                    .put("shelfCount", shelf.size());
            case "remoteText" -> new JSONObject().put("equipmentId", q.optString("equipmentId"))
                    .put("registered", devices.containsKey(q.optString("equipmentId")));
            case "shelfBookUpdate" -> newest(book(id));
            case "shelfNotification" -> list(newest(shelf));
            case "bookAdd" -> {
                shelf.add(book(id).getString("bookId"));
                yield new JSONObject().put("bookId", id).put("shelfCount", shelf.size());
            }
            case "appUpdate" -> new JSONObject().put("version", db.getString("version"))
                    .put("needUpdate", older(q.optString("version", "0"), db.getString("version")));
            case "logoPicture" -> new JSONObject().put("width", logo(q.optInt("width")));
            case "skin", "readerFont" -> list(all(name.equals("skin") ? "skins" : "fonts"));
            case "geXin" -> {
                JSONObject n = newest(book(id));
                yield new JSONObject().put("title", n.getString("bookName")).put("content", n.getString("chapterName"));
            }
            case "payUpload" -> count(name, "records");
            case "specialPay" -> list(briefs(books(b -> b.optInt("price") > 0)));
            case "monthlyBag" -> {
                JSONObject ch = channel(book(id).getString("channelId"));
                yield new JSONObject(ch, new String[] {"id", "name", "monthlyPrice"}).put("type", q.optString("type"))
                        .put("bookCount", books(eq("channelId", ch.getString("id"))).size());
            }
            case "monthlyPay" -> list(all("channels"));
            case "uploadResult" -> uploads(book(id));
            case "uploadQuery" -> {
                List<Object> ids = new ArrayList<>();
                for (int i = 0; i < q.getJSONArray("idsList").length(); i++)
                {
                    ids.add(q.getJSONArray("idsList").get(i));
                }
                yield list(filter(received("uploadResult"), u -> ids.contains(u.optString("bookId"))));
            }
            case "report", "submit", "submitParams", "reportParams" -> count(name, "");
            case "cacheData" -> {
                List<String> ids = new ArrayList<>();
                for (String s : q.getJSONObject("params").optString("bookIds").split(","))
                {
                    ids.add(book(s).getString("bookId"));
                }
                yield list(newest(ids));
            }
            default -> throw new IllegalArgumentException("no endpoint " + name);
        };
    }

    private JSONObject bookInfo(JSONObject b, int type) throws JSONException
    {
        String id = b.getString("bookId");
        JSONObject d = new JSONObject(b, BRIEF).put("chapterCount", b.getJSONArray("chapters").length())
                .put("detailUrl", url() + "bookDetail").put("monthlyUrl", url() + "monthlyBag")
                .put("commentUrl", link("comment", id)).put("recommendUrl", link("recommendList", id))
                .put("addUrl", link("bookAdd", id)).put("pushUrl", link("geXin", id));
        return type == 1 ? d.put("list", chapters(b, 0)) : d;
    }

    private String link(String endpoint, String bookId)
    {
        return url() + endpoint + "?bookId=" + URLEncoder.encode(bookId, StandardCharsets.UTF_8);
    }

    private static <T> T one(T found, String missing)
    {
        if (found == null)
        {
            throw new NoSuchElementException(missing);
        }
        return found;
    }

    private static <T> T one(List<T> found, String missing)
    {
        return one(found.isEmpty() ? null : found.get(0), missing);
    }

    private JSONObject book(String id)
    {
        return one(books(b -> b.optString("bookId").equals(id)), "no book " + id);
    }

    private JSONObject channel(String id)
    {
        return one(filter(all("channels"), c -> c.optString("id").equals(id)), "no channel " + id);
    }

    private List<JSONObject> all(String key)
    {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = db.optJSONArray(key);
        for (int i = 0; i < a.length(); i++)
        {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    private static List<JSONObject> filter(List<JSONObject> l, Predicate<JSONObject> p)
    {
        l.removeIf(p.negate());
        return l;
    }

    private List<JSONObject> books(Predicate<JSONObject> p)
    {
        return filter(all("books"), p);
    }

    private List<JSONObject> ranked()
    {
        List<JSONObject> l = all("books");
        l.sort(Comparator.comparingInt((JSONObject b) -> b.optInt("score")).reversed());
        return l;
    }

    private static Predicate<JSONObject> eq(String field, String wanted)
    {
        return b -> wanted.isEmpty() || wanted.equals(b.optString(field));
    }

    private static Predicate<JSONObject> word(String w)
    {
        String lw = w.toLowerCase();
        return b -> (b.optString("bookName") + "|" + b.optString("author")).toLowerCase().contains(lw);
    }

    private static List<JSONObject> briefs(List<JSONObject> books) throws JSONException
    {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : books)
        {
            l.add(new JSONObject(b, BRIEF));
        }
        return l;
    }

    private static List<JSONObject> words(List<JSONObject> books) throws JSONException
    {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject b : books)
        {
            l.add(new JSONObject().put("word", b.getString("bookName")));
        }
        return l;
    }

    private List<JSONObject> counted(String key, String field) throws JSONException
    {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : all(key))
        {
            l.add(new JSONObject(o, new String[] {"id", "name"}).put("count", books(eq(field, o.getString("id"))).size()));
        }
        return l;
    }

    private static JSONObject list(Object items) throws JSONException
    {
        return new JSONObject().put("list", items instanceof JSONArray ? items : new JSONArray((List<?>) items));
    }

    private static JSONObject page(List<JSONObject> l, int index, int size) throws JSONException
    {
        int from = Math.min(Math.max(index - 1, 0) * size, l.size());
        return list(briefs(l.subList(from, Math.min(from + size, l.size())))).put("total", l.size());
    }

    private static JSONObject text(JSONObject b, String chapterId) throws JSONException
    {
        return b.getJSONArray("chapters").getJSONObject(index(b, chapterId));
    }

    private static int index(JSONObject b, String chapterId) throws JSONException
    {
        JSONArray cs = b.getJSONArray("chapters");
        for (int i = 0; i < cs.length(); i++)
        {
            if (cs.getJSONObject(i).getString("chapterId").equals(chapterId))
            {
                return i;
            }
        }
        throw new NoSuchElementException("no chapter " + chapterId + " in " + b.getString("bookId"));
    }

    /** The i-th chapter (0-based) without its text, with the URL of its text. */
    private JSONObject chapter(JSONObject b, int i) throws JSONException
    {
        JSONArray cs = b.getJSONArray("chapters");
        if (i < 0 || i >= cs.length())
        {
            throw new NoSuchElementException("no chapter " + (i + 1) + " in " + b.getString("bookId"));
        }
        JSONObject c = cs.getJSONObject(i);
        return new JSONObject(b, new String[] {"bookId", "bookName"}).put("chapterSeq", i + 1)
                .put("chapterId", c.getString("chapterId")).put("chapterName", c.getString("chapterName"))
                .put("url", link("chapterContent", b.getString("bookId")) + "&chapterId=" + c.getString("chapterId"));
    }

    private JSONArray chapters(JSONObject b, int from) throws JSONException
    {
        JSONArray a = new JSONArray();
        for (int i = from; i < b.getJSONArray("chapters").length(); i++)
        {
            a.put(chapter(b, i));
        }
        return a;
    }

    private JSONObject newest(JSONObject b) throws JSONException
    {
        return chapter(b, b.getJSONArray("chapters").length() - 1);
    }

    private List<JSONObject> newest(Iterable<String> ids) throws JSONException
    {
        List<JSONObject> l = new ArrayList<>();
        for (String id : ids)
        {
            l.add(newest(book(id)));
        }
        return l;
    }

    private static boolean older(String version, String latest)
    {
        String[] a = version.split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++)
        {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y)
            {
                return x < y;
            }
        }
        return false;
    }

    private static int number(String part)
    {
        return Integer.parseInt("0" + part.replaceAll("\\D.*", ""));
    }

    /** The widest logo that fits the screen width, else the narrowest. */
    private int logo(int width)
    {
        JSONArray logos = db.optJSONArray("logos");
        int best = logos.optInt(0);
        for (int i = 0; i < logos.length(); i++)
        {
            best = logos.optInt(i) <= width ? Math.max(best, logos.optInt(i)) : best;
        }
        return best;
    }

    private JSONObject count(String name, String arrayKey) throws JSONException
    {
        int n = 0;
        for (JSONObject q : received(name))
        {
            JSONArray a = q.optJSONArray(arrayKey);
            n += a == null ? 1 : a.length();
        }
        return new JSONObject().put("count", n);
    }

    /** The number of uploads and the total play time of the book. */
    private JSONObject uploads(JSONObject book) throws JSONException
    {
        String id = book.getString("bookId");
        List<JSONObject> mine = filter(received("uploadResult"), u -> id.equals(u.optString("bookId")));
        int time = 0;
        for (JSONObject u : mine)
        {
            time += u.optInt("playTime");
        }
        return new JSONObject().put("bookId", id).put("count", mine.size()).put("playTime", time);
    }
}
