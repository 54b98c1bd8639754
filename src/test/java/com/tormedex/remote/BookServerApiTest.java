package com.tormedex.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.iss.net.http.HttpException;
import com.sun.net.httpserver.HttpServer;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.stub.BookServerStandIn;
import com.tormedex.util.LocalStore;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BookServerApiTest
{
    private BookServerStandIn server;
    private Context ctx;
    private BookServerApi api;

    @Before
    public void start() throws Exception
    {
        server = BookServerStandIn.start();
        ctx = RuntimeEnvironment.getApplication();
        LocalStore.getInstance(ctx).saveData(server.url(), "server_url");
        // The singleton's requester keeps its first context, and Robolectric gives each test a new one.
        Field instance = BookServerApi.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        api = BookServerApi.getInstance(ctx);
    }

    @After
    public void stop()
    {
        server.stop();
    }

    private static List<String> ids(List<JSONObject> list)
    {
        List<String> ids = new ArrayList<>();
        list.forEach(o -> ids.add(o.optString("bookId")));
        return ids;
    }

    @Test
    public void reading() throws Exception
    {
        JSONObject book = api.getBookInfo("b1", 1).getData();
        assertEquals(3, book.getJSONArray("list").length());
        JSONObject next = api.getChapterInfo("b1", "0", "b1c1", "1", 1).getData();
        assertEquals("b1c2", next.getString("chapterId"));
        assertEquals("The road climbed into the clouds.", api.getChapterContent(next.getString("url")));
        assertEquals("<h1>The Lair</h1><p>Smoke rose from the cave.</p>",
                api.getPageHtml("read", "b1", "0", "b1c3", "3", "1").getData().getString("html"));
        assertEquals("b1c3", api.getPreLoad("b1", "0", "b1c2", "2", "1").getList().get(0).getString("chapterId"));
        assertEquals("b2c2", api.getPreLoadBySource("1", "", "River Kingdoms", "1").getList().get(0).getString("chapterId"));
        assertEquals("Slow middle.", api.getComment(book.getString("commentUrl")).getList().get(1).getString("text"));
        assertEquals("Chen Lu", api.getBookDetail(book.getString("detailUrl"), "bookId=b3").getData().getString("author"));
        assertEquals(2, api.getChapterError(new ArrayList<>(List.of("b1c1", "b3c2"))).getData().getInt("count"));
    }

    @Test
    public void storeLists() throws Exception
    {
        assertEquals(List.of("b3", "b4"), ids(api.getBookListByType("c1", "f", "1", "5").getList()));
        assertEquals(List.of("b4"), ids(api.getBookListByFilter("c1", "f", "tea").getList()));
        assertEquals(List.of("b2"), ids(api.getBookListGoLook("m", "b1", "").getList()));
        assertEquals(List.of("b2", "b1", "b3", "b4"), ids(api.getRankTop().getList()));
        assertEquals(3, api.getClassificationTypes().getList().get(0).getInt("count"));
        assertEquals(List.of("b4"), ids(api.getClassifyRecom("c1", "2", "2").getList()));
        assertEquals(2, api.getChannelTypes().getList().get(1).getInt("count"));
        assertEquals(List.of("b1", "b4"), ids(api.getRecommendList(server.url() + "recommendList?bookId=b3")));
        assertEquals(1, api.getSpecialList("1", "0").size());
    }

    @Test
    public void search() throws Exception
    {
        assertEquals("River Kingdoms", api.getBookstoreSearch().getList().get(0).getString("word"));
        JSONObject found = api.getBookstoreSearchResult("DRAGON", "2", "1").getData();
        assertEquals("b4", found.getJSONArray("list").getJSONObject(0).getString("bookId"));
        assertEquals(2, found.getInt("total"));
        assertEquals("Moon Garden", api.getAutoSearch("moon").getList().get(0).getString("word"));
    }

    @Test
    public void accountAndDevice() throws Exception
    {
        RegisterBean reg = api.register(new RegisterParameter("shop7", "1.0"));
        assertEquals(DeviceInfo.getDeviceKey(), reg.getDeviceKey());
        assertEquals("shop7", reg.getData().getString("channel"));
        assertEquals(reg.getData().getInt("userId"), api.getCenter().getData().getInt("userId"));
        String text = api.getRemoteText(reg.getDeviceKey());
        assertTrue(new JSONObject(text).getJSONObject("data").getBoolean("registered"));
    }

    @Test
    public void shelf() throws Exception
    {
        assertEquals("The Lair", api.getShelfBookUpdate("b1").getData().getString("chapterName"));
        assertEquals(1, api.getBookAdd(server.url() + "bookAdd?bookId=b2").getData().getInt("shelfCount"));
        assertEquals("Dams", api.getShelfNotification(null).getList().get(0).getString("chapterName"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void appResources() throws Exception
    {
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "2.0.9";
        assertTrue(api.getAppUpdate(null).getData().getBoolean("needUpdate"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(720, api.getLogoPicture(activity).getData().getInt("width"));
        assertEquals("night", api.getSkin().getList().get(1).getString("id"));
        assertEquals(3, api.getReaderFont().getList().size());
        assertEquals("Opening Day", api.getGeXin(server.url() + "geXin?bookId=b4").getData().getString("content"));
    }

    @Test
    public void payInformation() throws Exception
    {
        JSONArray records = new JSONArray().put(new JSONObject().put("bookId", "b2")).put(new JSONObject());
        assertEquals(2, api.getPayUpload(records).getData().getInt("count"));
        assertEquals(List.of("b2", "b3"), ids(api.getSpecialPay().getList()));
        assertEquals(600, api.getMonthlyBag(server.url() + "monthlyBag", "b3", "1").getData().getInt("monthlyPrice"));
        assertEquals(500, api.getMonthlyPay().getList().get(0).getInt("monthlyPrice"));
    }

    @Test
    public void uploadsAndReports() throws Exception
    {
        assertEquals(45, api.getUploadResult("b2", "b2c1", "45").getData().getInt("playTime"));
        assertEquals("b2c1", api.getUploadQuery(new ArrayList<>(List.of("b2"))).getList().get(0).getString("chapterId"));
        api.reportRequest(server.url() + "report?event=open");
        assertEquals("http://h/p?a=1&b=2", api.buildParam("http://h/p?a=1", "b=2"));
        api.submit("share", "b1");
        api.submitParams(Map.of("k", "v"));
        api.reportParams("click", "/store", "pos=3");
        assertEquals("open", server.received("report").get(0).getString("event"));
        assertEquals("b1", server.received("submit").get(0).getString("content"));
        assertEquals("v", server.received("submitParams").get(0).getJSONObject("params").getString("k"));
        assertEquals("pos=3", server.received("reportParams").get(0).getString("params"));
    }

    @Test
    public void saveInBackgroundStoresUnderDeviceKey() throws Exception
    {
        api.saveInBackground(ctx, new HashMap<>(Map.of("bookIds", "b1,b4")));
        String saved = null;
        for (int i = 0; i < 100 && saved == null; i++, Thread.sleep(50))
        {
            saved = LocalStore.getInstance(ctx).getData(DeviceInfo.getDeviceKey());
        }
        assertEquals("b4c1", new JSONObject(saved).getJSONArray("list").getJSONObject(1).getString("chapterId"));
    }

    private void assertCountedOnly(Class<? extends Exception> type, String code, ThrowingRunnable counted,
            ThrowingRunnable silent)
    {
        assertThrows(type, counted);
        assertThrows(type, silent);
        assertEquals(Map.of("errorNet/" + code, 1), ctx.getSharedPreferences("error_counts", Context.MODE_PRIVATE).getAll());
    }

    @Test
    public void failedRequestIsThrownAndCounted()
    {
        server.stop();
        assertCountedOnly(HttpException.class, "157", () -> api.getBookInfo("b1", 0), () -> api.getCenter());
    }

    @Test
    public void nonEnvelopeReplyIsThrownAndCounted() throws Exception
    {
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 6);
            ex.getResponseBody().write("<html>".getBytes());
            ex.close();
        });
        portal.start();
        LocalStore.getInstance(ctx).saveData("http://127.0.0.1:" + portal.getAddress().getPort() + "/", "server_url");
        try
        {
            assertCountedOnly(JSONException.class, "160", () -> api.getRankTop(), () -> api.getSkin());
        }
        finally
        {
            portal.stop(0);
        }
    }

    @Test
    public void specialListOfOtherSourceIsNull() throws Exception
    {
        assertNull(api.getSpecialList("2", "1"));
        assertEquals("2", server.received("specialList").get(0).getString("source"));
    }

    @Test
    public void parseChannelTypesSkipsBom() throws Exception
    {
        String reply = "\uFEFF{\"retCode\":\"0\",\"retMsg\":\"\",\"data\":{\"list\":[{\"id\":\"m\"}]}}";
        assertEquals("m", api.parseChannelTypes(reply).getList().get(0).getString("id"));
    }
}
