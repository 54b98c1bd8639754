/*
 * Turns each reply text from the server into the bean type its caller asks for, by giving the text
 * to that bean's own parse method. Every public method builds a fresh bean and goes through fill,
 * so no state is kept between calls and they may be called in any order. parseChapterContent and
 * parseCacheData instead go through data, which parses into a plain BaseBean and reads only its
 * data object. The two list methods also use a plain BaseBean and return its list. Nothing here
 * catches JSONException, so a reply that fails to parse reaches the caller as that exception.
 */
package com.tormedex.remote;

import android.content.Context;

import com.tormedex.bean.AutoSearchLenovoBeanInfo;
import com.tormedex.bean.BSPageHtmlResBeanInfo;
import com.tormedex.bean.BaseBean;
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
import com.tormedex.bean.ShelfBookUpdateBean;
import com.tormedex.bean.ShelfNotificationBean;
import com.tormedex.bean.SkinBean;
import com.tormedex.bean.SpecialPayBean;
import com.tormedex.bean.UpdateAppBean;
import com.tormedex.bean.UploadQueryBean;
import com.tormedex.bean.UploadResBean;
import com.tormedex.model.BookDetailBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns the book server's reply texts into beans; JSONException when a reply is not the envelope. */
public class ResponseParser
{
    public ResponseParser(Context context)
    {
    }

    /**
     * Parses into the bean it is given and returns that same instance, so each typed method needs
     * only a new bean and keeps its own return type through T. If parse throws, no bean is
     * returned.
     */
    private static <T extends BaseBean> T fill(T bean, String reply) throws JSONException
    {
        bean.parse(reply);
        return bean;
    }

    /**
     * Parses the reply as a plain BaseBean and returns only its data object. The callers check the
     * result for null before they use it.
     */
    private static JSONObject data(String reply) throws JSONException
    {
        return fill(new BaseBean(), reply).getData();
    }

    /**
     * Each typed method below has this shape: one new bean per call, so a returned bean is never
     * shared between callers.
     */
    public BookInfoResBeanInfo parseBookInfo(String s) throws JSONException
    {
        return fill(new BookInfoResBeanInfo(), s);
    }

    /**
     * ChapterInfoResBeanInfo is nested in BookInfoResBeanInfo, but here it is filled from a reply
     * of its own.
     */
    public ChapterInfoResBeanInfo parseChapterInfo(String s) throws JSONException
    {
        return fill(new ChapterInfoResBeanInfo(), s);
    }

    /**
     * Likewise a nested type of BookInfoResBeanInfo, parsed on its own.
     */
    public CommentResBeanInfo parseComment(String s) throws JSONException
    {
        return fill(new CommentResBeanInfo(), s);
    }

    public BSPageHtmlResBeanInfo parsePageHtml(String s) throws JSONException
    {
        return fill(new BSPageHtmlResBeanInfo(), s);
    }

    public PreLoadResBean parsePreLoad(String s) throws JSONException
    {
        return fill(new PreLoadResBean(), s);
    }

    /**
     * BookDetailBean is in the model package, not the bean package, but the bound on fill means it
     * must extend BaseBean all the same.
     */
    public BookDetailBean parseBookDetail(String s) throws JSONException
    {
        return fill(new BookDetailBean(), s);
    }

    public ChapterErrorBeanInfo parseChapterError(String s) throws JSONException
    {
        return fill(new ChapterErrorBeanInfo(), s);
    }

    /** data.content of the reply, null when it has none. */
    public String parseChapterContent(String s) throws JSONException
    {
        JSONObject d = data(s);
        // A missing data object and a missing content key both give null, never an empty string,
        // because optString returns the null fallback when the key is absent.
        return d == null ? null : d.optString("content", null);
    }

    public BookListByTypeResBeanInfo parseBookListByType(String s) throws JSONException
    {
        return fill(new BookListByTypeResBeanInfo(), s);
    }

    public BookListGoLookResBeanInfo parseBookListGoLook(String s) throws JSONException
    {
        return fill(new BookListGoLookResBeanInfo(), s);
    }

    public RankTopResBeanInfo parseRankTop(String s) throws JSONException
    {
        return fill(new RankTopResBeanInfo(), s);
    }

    public ClassificationTypeResBeanInfoNew parseClassificationTypes(String s) throws JSONException
    {
        return fill(new ClassificationTypeResBeanInfoNew(), s);
    }

    public ClassifyRecomBeanInfo parseClassifyRecom(String s) throws JSONException
    {
        return fill(new ClassifyRecomBeanInfo(), s);
    }

    public ChannelTypeResBeanInfo parseChannelTypes(String s) throws JSONException
    {
        return fill(new ChannelTypeResBeanInfo(), s);
    }

    /**
     * Has no bean of its own: it returns BaseBean's list, and each element is a raw JSONObject
     * that the caller reads field by field.
     */
    public List<JSONObject> parseSpecialList(String s) throws JSONException
    {
        return fill(new BaseBean(), s).getList();
    }

    /**
     * Same path as parseSpecialList: a plain BaseBean and its list.
     */
    public List<JSONObject> parseRecommendList(String s) throws JSONException
    {
        return fill(new BaseBean(), s).getList();
    }

    public BookstoreSearchBeanInfo parseBookstoreSearch(String s) throws JSONException
    {
        return fill(new BookstoreSearchBeanInfo(), s);
    }

    public BookstoreSearchResultBeanInfo parseBookstoreSearchResult(String s) throws JSONException
    {
        return fill(new BookstoreSearchResultBeanInfo(), s);
    }

    public AutoSearchLenovoBeanInfo parseAutoSearch(String s) throws JSONException
    {
        return fill(new AutoSearchLenovoBeanInfo(), s);
    }

    /**
     * The device key goes into RegisterBean's constructor, so the bean has it before parse runs.
     */
    public RegisterBean parseRegister(String s, String deviceKey) throws JSONException
    {
        return fill(new RegisterBean(deviceKey), s);
    }

    public CenterBean parseCenter(String s) throws JSONException
    {
        return fill(new CenterBean(), s);
    }

    public ShelfBookUpdateBean parseShelfBookUpdate(String s) throws JSONException
    {
        return fill(new ShelfBookUpdateBean(), s);
    }

    public ShelfNotificationBean parseShelfNotification(String s) throws JSONException
    {
        return fill(new ShelfNotificationBean(), s);
    }

    public BookAddBeanInfo parseBookAdd(String s) throws JSONException
    {
        return fill(new BookAddBeanInfo(), s);
    }

    public UpdateAppBean parseAppUpdate(String s) throws JSONException
    {
        return fill(new UpdateAppBean(), s);
    }

    public LogoPictureBean parseLogoPicture(String s) throws JSONException
    {
        return fill(new LogoPictureBean(), s);
    }

    public SkinBean parseSkin(String s) throws JSONException
    {
        return fill(new SkinBean(), s);
    }

    public ReaderFontResBeanInfo parseReaderFont(String s) throws JSONException
    {
        return fill(new ReaderFontResBeanInfo(), s);
    }

    public GeXinResBeanInfo parseGeXin(String s) throws JSONException
    {
        return fill(new GeXinResBeanInfo(), s);
    }

    public PayUploadResBean parsePayUpload(String s) throws JSONException
    {
        return fill(new PayUploadResBean(), s);
    }

    public SpecialPayBean parseSpecialPay(String s) throws JSONException
    {
        return fill(new SpecialPayBean(), s);
    }

    public MonthlyBagInfoBean parseMonthlyBag(String s) throws JSONException
    {
        return fill(new MonthlyBagInfoBean(), s);
    }

    public MonthlyPayBean parseMonthlyPay(String s) throws JSONException
    {
        return fill(new MonthlyPayBean(), s);
    }

    public UploadQueryBean parseUploadQuery(String s) throws JSONException
    {
        return fill(new UploadQueryBean(), s);
    }

    public UploadResBean parseUploadResult(String s) throws JSONException
    {
        return fill(new UploadResBean(), s);
    }

    /** The reply's data object as text, null when it has none. */
    public String parseCacheData(String s) throws JSONException
    {
        // Serializes the data object again with toString, so the caller gets compact JSON without
        // the rest of the envelope.
        JSONObject d = data(s);
        return d == null ? null : d.toString();
    }
}
