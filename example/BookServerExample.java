// Example (not a test): the app's part of the book-server client, run against the book-server stand-in.
import android.content.Context;

import com.tormedex.bean.BaseBean;
import com.tormedex.bean.BookInfoResBeanInfo;
import com.tormedex.remote.BookServerApi;
import com.tormedex.stub.BookServerStandIn;
import com.tormedex.util.LocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Input: -DbookId=... (default b1), -Dkeyword=... (default dragon). */
@RunWith(RobolectricTestRunner.class)
public class BookServerExample
{
    /**
     * Not a check: run asserts nothing and only prints each answer, so it fails only when a call
     * throws.
     */
    @Test
    public void run() throws Exception
    {
        String bookId = System.getProperty("bookId", "b1");
        String keyword = System.getProperty("keyword", "dragon");
        // Stopped in the finally block, so the server goes away even when a call throws.
        BookServerStandIn server = BookServerStandIn.start();
        try
        {
            Context context = RuntimeEnvironment.getApplication();
            // The server's URL is saved under "server_url" before the API object is fetched and
            // used.
            LocalStore.getInstance(context).saveData(server.url(), "server_url");
            BookServerApi api = BookServerApi.getInstance(context);
            BookInfoResBeanInfo book = api.getBookInfo(bookId, 1);
            print("getBookInfo(" + bookId + ")", book);
            // The chapter, update and comment calls need data from the book answer, so they run
            // only when its retCode is "0"; the searches run either way.
            if ("0".equals(book.getRetCode()))
            {
                // The chapter URL comes from the first entry of the book's list.
                String url = book.getList().get(0).getString("url");
                System.out.println("getChapterContent(" + url + "): " + api.getChapterContent(url));
                print("getShelfBookUpdate(" + bookId + ")", api.getShelfBookUpdate(bookId));
                print("getComment", api.getComment(book.getData().getString("commentUrl")));
            }
            print("getBookstoreSearchResult(" + keyword + ")", api.getBookstoreSearchResult(keyword, "1", "10"));
            print("getAutoSearch(" + keyword + ")", api.getAutoSearch(keyword));
        }
        finally
        {
            server.stop();
        }
    }

    /**
     * Prints one line per call: its label, then the bean's retCode, retMsg and data.
     */
    private static void print(String call, BaseBean bean)
    {
        System.out.println(call + ": retCode=" + bean.getRetCode() + " retMsg=" + bean.getRetMsg()
                + " data=" + bean.getData());
    }
}
