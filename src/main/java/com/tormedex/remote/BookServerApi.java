/*
 * Wraps each server call of the app in one method: it asks RequestBuilder for the raw response
 * text and hands that text to ResponseParser, which builds a bean, so callers never touch HTTP or
 * JSON themselves. One shared instance comes from getInstance, which creates the requester and
 * parser only once, from the first Context it is given. Most methods catch HttpException and
 * JSONException only to send an "errorNet" event with a numeric label for that call, sometimes
 * with the elapsed milliseconds. They then rethrow the same exception unchanged. saveInBackground
 * hands cache fetching to CacheSaveThread, which reaches back into the requester and parser fields
 * of this object.
 */
package com.tormedex.remote;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BSPageHtmlResBeanInfo;
import com.tormedex.bean.BookAddBeanInfo;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.bean.BookInfoResBeanInfo.ChapterInfoResBeanInfo;
import com.tormedex.bean.BookInfoResBeanInfo.CommentResBeanInfo;
import com.tormedex.bean.BookListByTypeResBeanInfo;
import com.tormedex.bean.BookListGoLookResBeanInfo;
import com.tormedex.bean.BookstoreSearchBeanInfo;
import com.tormedex.bean.BookstoreSearchResultBeanInfo;
import com.tormedex.bean.CenterBean;
import com.tormedex.bean.ChannelTypeResBeanInfo;
import com.tormedex.bean.ChapterErrorBeanInfo;
import com.tormedex.bean.ClassificationTypeResBeanInfoNew;
import com.tormedex.bean.ClassifyRecomBeanInfo;
import com.tormedex.bean.GeXinResBeanInfo;
import com.tormedex.bean.LogoPictureBean;
import com.tormedex.bean.MonthlyBagInfoBean;
import com.tormedex.bean.MonthlyPayBean;
import com.tormedex.bean.PayUploadResBean;
import com.tormedex.bean.PreLoadResBean;
import com.tormedex.bean.RankTopResBeanInfo;
import com.tormedex.bean.ReaderFontResBeanInfo;
import com.tormedex.bean.RegisterBean;
import com.tormedex.bean.RegisterParameter;
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.bean.SkinBean;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.bean.UploadQueryBean;
import com.tormedex.bean.UploadResBean;
import com.tormedex.model.BookDetailBean;
import com.tormedex.util.AppLog;
import com.tormedex.util.ErrorReporter;
import com.iss.net.http.HttpException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class BookServerApi
{

    /**
     * Lazily created singleton; getInstance is a static synchronized method, so two threads
     * calling it at once cannot both see null and build two instances.
     */
    private static BookServerApi instance;
    /**
     * Context used for error events; it is static and replaced by every getInstance call, so
     * events go through the most recent caller's context, while requester and parser keep the
     * context given on first creation.
     */
    private static Context appContext;
    /**
     * Package-visible rather than private so that CacheSaveThread can call requestCacheData on the
     * same RequestBuilder this class uses; parser is left package-visible for the same reason.
     */
    RequestBuilder requester;
    ResponseParser parser;

    /**
     * Private so that instances only come from getInstance; builds the request and parse helpers
     * from the same context and records it for error reporting.
     */
    private BookServerApi(Context context)
    {
        this.requester = new RequestBuilder(context);
        this.parser = new ResponseParser(context);
        appContext = context;
    }

    /**
     * Each call overwrites appContext before the null check, but only the first call builds the
     * instance, so a later call with a different Context changes where errors are reported but not
     * the context held by RequestBuilder and ResponseParser.
     */
    public synchronized static BookServerApi getInstance(Context context)
    {
        appContext = context;
        if (instance == null)
        {
            instance = new BookServerApi(context);
        }

        return instance;
    }

    /**
     * 获取网页内容源
     *
     * @param path       请求的url路径
     * @param bookId     bookId
     */
    public BSPageHtmlResBeanInfo getPageHtml(String path, String bookId, String type, String chapterId,
            String chapterSeq, String bookSeq) throws HttpException, JSONException
    {
        // startTime is taken before the request, so the duration sent with a failure covers the
        // network call plus any parsing done before the exception.
        long startTime = System.currentTimeMillis();
        try
        {
            String responseStr = requester
                    .requestPageHtml(path, bookId, type, chapterId, chapterSeq, bookSeq);

            // The parse runs inside the same try as the request, so a JSONException from malformed
            // content is reported under the same label "139" as a network failure, and callers
            // cannot tell the two apart from the event alone.
            return parser.parsePageHtml(responseStr);
        }
        catch (HttpException er)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "139", 1);
            // The second event carries the elapsed milliseconds under the joined key
            // "errorNet139"; the long difference is cast to int, which only wraps after about 24.8
            // days (2^31 ms), far beyond any single request.
            ErrorReporter.onEventValue(appContext, "errorNet" + "139",
                    (int) (System.currentTimeMillis() - startTime));
            // Rethrown after reporting so the caller still decides how to recover; the event is
            // only a side effect, and removing the throw would make this method fall through with
            // no return value.
            throw er;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "139", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "139",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * Same request-then-parse path as getPageHtml, but the parse step is timed on its own so the
     * log shows parsing cost separately from network time; direction is passed to
     * requestChapterInfo unchanged.
     */
    public ChapterInfoResBeanInfo getChapterInfo(String bookId, String type, String chapterId, String chapterSeq, int direction)
            throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();

        try
        {
            String responseStr = requester
                    .requestChapterInfo(bookId, type, chapterId, chapterSeq, direction);

            // parseStart is taken after the response has arrived, so parseEnd - parseStart
            // excludes the request; for example a 30 ms parse logs "parseChapter time=30" however
            // long the download took.
            long parseStart = System.currentTimeMillis();
            ChapterInfoResBeanInfo chapterInfoResBeanInfo = parser
                    .parseChapterInfo(responseStr);
            long parseEnd = System.currentTimeMillis();
            RequestBuilder.log("parseChapter time=" + (parseEnd - parseStart));
            return chapterInfoResBeanInfo;
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "110", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "110",
                    (int) (System.currentTimeMillis() - startTime));
            // The duration reported here is measured from startTime, so it covers the request plus
            // any parsing that ran before the failure, unlike the parse-only time logged above.
            throw e;
        }
        catch (JSONException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "110", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "110",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * Here type is an int, while the chapter and page calls take it as a String; it is passed to
     * requestBookInfo as given, and failures are reported under "157" with the elapsed time.
     */
    public BookInfoResBeanInfo getBookInfo(String bookId, int type)
            throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            String responseStr = requester
                    .requestBookInfo(bookId, type);
            return parser.parseBookInfo(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "157", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "157",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "157", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "157",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * Paged list request; curPage and pageSize are passed through as strings with no range or
     * format checks here. Failures are counted under "161" only, without a duration value.
     */
    public BookListByTypeResBeanInfo getBookListByType(String categoryId,
            String channelId, String curPage, String pageSize) throws HttpException,
            JSONException
    {

        try
        {
            String responseStr = requester
                    .requestBookListByType(categoryId, channelId, curPage, pageSize);
            return parser.parseBookListByType(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "161", 1);
            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "161", 1);
            throw e;
        }
    }

    /**
     * Fetches a related list for the given book; both failure kinds are counted under "169"
     * without a duration and then rethrown.
     */
    public BookListGoLookResBeanInfo getBookListGoLook(String channelId,
            String bookId, String bookName) throws HttpException, JSONException
    {

        try
        {
            String responseStr = requester
                    .requestBookListGoLook(channelId, bookId, bookName);
            return parser.parseBookListGoLook(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "169", 1);
            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "169", 1);
            throw e;
        }
    }

    /**
     * No try/catch: a network or JSON failure propagates to the caller with no error event sent.
     * The same holds for getUploadQuery, getSpecialList, getBookDetail, getComment, getCenter,
     * getSkin, getMonthlyBag, getRecommendList, getGeXin, getReaderFont and getMonthlyPay.
     */
    public ChapterErrorBeanInfo getChapterError(ArrayList map)
            throws HttpException, JSONException
    {
        String response = requester
                .requestChapterError(map);
        return parser.parseChapterError(response);
    }

    /**
     * 获取logo图片信息
     *
     * @return 返回LogoPictureBean
     */
    public LogoPictureBean getLogoPicture(Activity activity) throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // The activity is passed to the request, and the error events below use it as their
            // context instead of appContext. The raw response is logged before parsing, so it is
            // visible even when parsing then fails.
            String responseStr = requester.requestLogoPicture(activity);
            AppLog.logInfo("服务器返回LogoPicture", responseStr);
            return parser.parseLogoPicture(responseStr);
        }
        catch (HttpException er)
        {
            ErrorReporter.onEvent(activity, "errorNet", "103", 1);
            ErrorReporter.onEventValue(activity, "errorNet" + "103",
                    (int) (System.currentTimeMillis() - startTime));
            throw er;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(activity, "errorNet", "103", 1);
            ErrorReporter.onEventValue(activity, "errorNet" + "103",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * jsonArray goes to requestPayUpload as is; only the parsed PayUploadResBean is returned, and
     * failures are reported under "121" with the elapsed time.
     */
    public PayUploadResBean getPayUpload(JSONArray jsonArray)
            throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            String responseStr = requester
                    .requestPayUpload(jsonArray);
            return parser.parsePayUpload(responseStr);
        }
        catch (HttpException er)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "121", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "121",
                    (int) (System.currentTimeMillis() - startTime));
            throw er;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "121", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "121",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * Failures are reported under "113" with the duration; getPreLoadBySource shares parsePreLoad
     * and the same result type but uses label "171" and sends no duration.
     */
    public PreLoadResBean getPreLoad(String bookId, String type, String chapterId,
            String chapterSeq, String bookSeq) throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            String responseStr = requester
                    .requestPreLoad(bookId, type, chapterId, chapterSeq, bookSeq);
            return parser.parsePreLoad(responseStr);
        }
        catch (HttpException er)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "113", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "113",
                    (int) (System.currentTimeMillis() - startTime));
            throw er;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "113", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "113",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * Takes no arguments, so everything needed for the request comes from RequestBuilder; failures
     * are counted under "160" without a duration.
     */
    public RankTopResBeanInfo getRankTop() throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestRankTop();
            return parser.parseRankTop(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "160", 1);
            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "160", 1);
            throw e;
        }
    }

    /**
     * 注册接口
     *
     * @param pa 请求参数
     */

    public RegisterBean register(RegisterParameter pa) throws HttpException, JSONException
    {
        try
        {
            // The device key is read before the request and handed to parseRegister together with
            // the response, so parsing receives the key as it was when registration started rather
            // than one read afterwards.
            String deviceKey = DeviceInfo.getDeviceKey();
            String responseStr = requester
                    .requestRegister(pa);
            AppLog.logInfo("服务器返回", responseStr);

            return parser.parseRegister(responseStr, deviceKey);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "101", 1);

            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "101", 1);

            throw e;
        }
    }

    /**
     * Checks one shelf book for updates; the raw response is logged before parsing, and failures
     * are reported under "114" with the elapsed time.
     */
    public ShelfBookUpdateBean getShelfBookUpdate(String bookId) throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            String responseStr = requester.requestShelfBookUpdate(bookId);
            AppLog.logInfo("服务器返回ShelfBookUpdate", responseStr);
            return parser.parseShelfBookUpdate(responseStr);
        }
        catch (HttpException er)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "114", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "114",
                    (int) (System.currentTimeMillis() - startTime));
            throw er;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "114", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "114",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    /**
     * 检查新版本
     */

    public UpdateAppBean getAppUpdate(Void v) throws HttpException, JSONException
    {
        // The raw response is logged before parsing, so the text appears in the log even when
        // parsing then throws JSONException; both failure kinds are counted under "102".
        try
        {
            String responseStr = requester.requestAppUpdate();
            AppLog.logInfo("服务器返回AppUpdate", responseStr);
            return parser.parseAppUpdate(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "102", 1);
            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "102", 1);
            throw e;
        }
    }

    /**
     * Returns at once; the fetch and store run on a new CacheSaveThread, and failures there are
     * reported inside that thread rather than thrown to the caller. Each call starts its own
     * thread, so repeated calls can run at the same time.
     */
    public void saveInBackground(final Context context, final Map paramMap)
    {
        CacheSaveThread cacheSaveThread = new CacheSaveThread(this, paramMap, context);
        cacheSaveThread.start();
    }

    /**
     * Send-only calls: submit, submitParams and reportParams discard any response, and their
     * HttpException reaches the caller without an error event.
     */
    public void submit(String action, String content) throws HttpException
    {
        requester.requestSubmit(action, content);
    }

    public void submitParams(Map params) throws HttpException
    {
        requester.requestSubmitParams(params);
    }

    /**
     * The raw suggestion response is logged before it is parsed; both failure kinds are counted
     * under "166" and rethrown.
     */
    public AutoSearchLenovoBeanInfo getAutoSearch(String searchWord)
            throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestAutoSearch(searchWord);
            AppLog.logMessage("搜索" + responseStr);

            return parser.parseAutoSearch(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "166", 1);

            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "166", 1);

            throw e;
        }
    }

    /**
     * Reuses parseBookListByType, so filter results come back in the same bean type as
     * getBookListByType, but failures are labelled "167" instead of "161".
     */
    public BookListByTypeResBeanInfo getBookListByFilter(String wordTypeId, String channel,
            String word) throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestBookListByFilter(wordTypeId, channel, word);
            return parser.parseBookListByType(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "167", 1);

            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "167", 1);

            throw e;
        }
    }

    /**
     * Takes no arguments; failures are counted under "165" and rethrown unchanged.
     */
    public BookstoreSearchBeanInfo getBookstoreSearch() throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestBookstoreSearch();
            return parser.parseBookstoreSearch(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "165", 1);

            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "165", 1);

            throw e;
        }
    }

    /**
     * Reads preload data through a different request from getPreLoad, here keyed by dir, bookId,
     * bookName and bookSeq, but parsed the same way.
     */
    public PreLoadResBean getPreLoadBySource(String dir, String bookId, String bookName,
            String bookSeq) throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestPreLoadBySource(dir, bookId, bookName, bookSeq);
            return parser.parsePreLoad(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "171", 1);

            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "171", 1);

            throw e;
        }
    }

    public ShelfNotificationBean getShelfNotification(Void v) throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            // Passes null as the request argument and logs the raw result under the tag
            // "IshuguiRequest" before parsing; failures are reported under "119" with the elapsed
            // time.
            String result = requester.requestShelfNotification(null);
            AppLog.logDebug("IshuguiRequest", "getShelfNotificationBeanInfo=" + result);
            return parser.parseShelfNotification(result);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "119", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "119",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "119", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "119",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    public UploadQueryBean getUploadQuery(ArrayList idsList) throws HttpException, JSONException
    {
        String response = requester.requestUploadQuery(idsList);
        return parser.parseUploadQuery(response);
    }

    public List getSpecialList(String source, String needVip) throws HttpException, JSONException
    {
        String result = requester.requestSpecialList(source, needVip);
        AppLog.logInfo("服务器返回SpecialLsitBean", result);
        List specialBeanList = null;
        // Parsing happens only when source is exactly "1" and the response is non-empty; otherwise
        // null is returned. For example source "2", or an empty response, gives null even after a
        // successful request, so callers must check for null.
        if ("1".equals(source) && !TextUtils.isEmpty(result))
        {
            specialBeanList = parser.parseSpecialList(result);
        }
        return specialBeanList;
    }

    /**
     * Failures are counted under "159" without a duration and rethrown.
     */
    public ClassificationTypeResBeanInfoNew getClassificationTypes() throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestClassificationTypes();
            return parser.parseClassificationTypes(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "159", 1);
            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "159", 1);
            throw e;
        }
    }

    /**
     * pageIndex and pageSize are passed through as strings; failures are counted under "163".
     */
    public ClassifyRecomBeanInfo getClassifyRecom(String wordTypeId, String pageIndex,
            String pageSize) throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestClassifyRecom(wordTypeId, pageIndex, pageSize);
            return parser.parseClassifyRecom(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "163", 1);
            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "163", 1);
            throw e;
        }
    }

    /**
     * The request result is discarded and an empty string is always returned, so only an
     * HttpException tells the caller that something went wrong.
     */
    public String reportRequest(String url) throws HttpException
    {
        requester.requestReport(url);

        return "";
    }

    public String buildParam(String url, String params) throws HttpException
    {
        return requester.buildParam(url, params);
    }

    /**
     * Paged search with the keyword passed as given; both failure kinds are counted under "168"
     * without a duration.
     */
    public BookstoreSearchResultBeanInfo getBookstoreSearchResult(String keyword, String pageIndex, String pageSize) throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestBookstoreSearchResult(keyword, pageIndex, pageSize);
            return parser.parseBookstoreSearchResult(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "168", 1);
            throw e;
        }
        catch (JSONException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "168", 1);
            throw e;
        }
    }

    /**
     * The raw response is logged before parsing; failures are counted under "144" and rethrown.
     */
    public SpecialPayBean getSpecialPay() throws HttpException, JSONException
    {
        try
        {
            String result = requester.requestSpecialPay();
            AppLog.logInfo("服务器返回SpecialPayBean", result);
            return parser.parseSpecialPay(result);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "144", 1);

            throw e;
        }
        catch (JSONException e)
        {
            //json解析错误
            ErrorReporter.onEvent(appContext, "errorNet", "144", 1);

            throw e;
        }
    }

    public BookDetailBean getBookDetail(String url, String params) throws HttpException, JSONException
    {
        String result = requester.requestBookDetail(url, params);
        return parser.parseBookDetail(result);
    }

    /**
     * Returns plain text from parseChapterContent rather than a bean; failures are reported under
     * "137" with the elapsed time.
     */
    public String getChapterContent(String url) throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            String result = requester.requestChapterContent(url);
            return parser.parseChapterContent(result);
        }
        catch (HttpException er)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "137", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "137",
                    (int) (System.currentTimeMillis() - startTime));
            throw er;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "137", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "137",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    public CommentResBeanInfo getComment(String url) throws HttpException, JSONException
    {
        String result = requester.requestComment(url);
        return parser.parseComment(result);
    }

    public CenterBean getCenter() throws HttpException, JSONException
    {
        String result = requester.requestCenter();
        AppLog.logInfo("服务器返回Center", result);
        return parser.parseCenter(result);
    }

    /**
     * Sends bookId, chapterId and playTime and parses the reply; failures are counted under "138"
     * without a duration.
     */
    public UploadResBean getUploadResult(String bookId, String chapterId, String playTime) throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestUploadResult(bookId, chapterId, playTime);
            return parser.parseUploadResult(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "138", 1);

            throw e;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "138", 1);

            throw e;
        }
    }

    /**
     * The url is passed to requestBookAdd as given; failures are counted under "124" and rethrown.
     */
    public BookAddBeanInfo getBookAdd(String url) throws HttpException, JSONException
    {
        try
        {
            String responseStr = requester.requestBookAdd(url);
            return parser.parseBookAdd(responseStr);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "124", 1);
            throw e;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "124", 1);
            throw e;
        }
    }

    /**
     * Passes null to requestSkin and, like getCenter, logs the raw response before parsing it.
     */
    public SkinBean getSkin() throws HttpException, JSONException
    {
        String result = requester.requestSkin(null);
        AppLog.logInfo("服务器返回skin", result);
        return parser.parseSkin(result);
    }

    public void reportParams(String type, String path, String params) throws HttpException
    {
        requester.requestReportParams(type, path, params);
    }

    /**
     * Failures are reported under "105" with the elapsed time; parseChannelTypes below parses the
     * same bean type from a string the caller already has.
     */
    public ChannelTypeResBeanInfo getChannelTypes() throws HttpException, JSONException
    {
        long startTime = System.currentTimeMillis();
        try
        {
            String data = requester.requestChannelTypes();
            return parser.parseChannelTypes(data);
        }
        catch (HttpException er)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "105", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "105",
                    (int) (System.currentTimeMillis() - startTime));
            throw er;
        }
        catch (JSONException e)
        {
            //json解析异常，数据与预期不符
            ErrorReporter.onEvent(appContext, "errorNet", "105", 1);
            ErrorReporter.onEventValue(appContext, "errorNet" + "105",
                    (int) (System.currentTimeMillis() - startTime));
            throw e;
        }
    }

    public MonthlyBagInfoBean getMonthlyBag(String url, String bookId, String type) throws HttpException, JSONException
    {
        String result = requester.requestMonthlyBag(url, bookId, type);
        return parser.parseMonthlyBag(result);
    }

    public List getRecommendList(String url) throws HttpException, JSONException
    {
        String result = requester.requestRecommendList(url);
        return parser.parseRecommendList(result);
    }

    public GeXinResBeanInfo getGeXin(String url) throws HttpException, JSONException
    {
        String result = requester.requestGeXin(url);
        return parser.parseGeXin(result);
    }

    public ReaderFontResBeanInfo getReaderFont() throws HttpException, JSONException
    {
        String result = requester.requestReaderFont();
        return parser.parseReaderFont(result);
    }

    /**
     * Parses channel data supplied by the caller without sending any request, so only
     * JSONException can be thrown and no error event is sent.
     */
    public ChannelTypeResBeanInfo parseChannelTypes(String resultByAssets) throws JSONException
    {
        if (resultByAssets != null && resultByAssets.startsWith("\uFEFF"))
        {
            resultByAssets = resultByAssets.substring(1);//去掉UTF-8 BOM
        }
        return parser.parseChannelTypes(resultByAssets);
    }

    public MonthlyPayBean getMonthlyPay() throws HttpException, JSONException
    {
        String result = requester.requestMonthlyPay();
        return parser.parseMonthlyPay(result);
    }

    /**
     * Returns the raw response string without parsing, so only HttpException is possible; it is
     * reported under "170" and rethrown.
     */
    public String getRemoteText(String equipmentId) throws HttpException
    {
        try
        {
            return requester.requestRemoteText(equipmentId);
        }
        catch (HttpException e)
        {
            ErrorReporter.onEvent(appContext, "errorNet", "170", 1);
            throw e;
        }
    }
}
