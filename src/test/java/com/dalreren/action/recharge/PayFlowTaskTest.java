/*
 * Follows purchases after a ONEKEY login. Without a balance a chapter purchase is sent to
 * recharge. With a balance a batch of ten chapters is bought, and its chapters are then read
 * without another order page.
 */
package com.dalreren.action.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalreren.PayFixture;
import com.dalreren.RecordingObserver.Update;
import com.dalreren.bean.Action;
import com.dalreren.stub.WapSite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayFlowTaskTest extends PayFixture {
	static final String CHAPTER = "http://wap.cmread.com/r/p/chapter?bid=1001&cid=";

	@Test
	public void unpaidBookIsSentToRecharge() throws Exception {
		assertEquals(200, submit(Action.ONEKEY).next().what);
		Update u = submit(Action.SINGLEBOOK, "url", CHAPTER + 2).next();
		assertEquals("0700", u.code);
		assertEquals(203, u.what);
		// The redirect points back at the chapter URL that was submitted, and order_msg already
		// shows the price per chapter and the ticket balance taken from the order page.
		assertEquals(CHAPTER + 2, u.map.get("redirect_url"));
		assertEquals("每章0.12元\n您有书券0.00元", u.map.get("order_msg"));
	}

	@Test
	public void tenChaptersBoughtWithABalanceShowTheirContent() throws Exception {
		assertEquals(200, submit(Action.ONEKEY).next().what);
		site.giveBalance(WapSite.PHONE_USER, 100);
		Update u = submit(Action.TENCHAPTERS, "url", CHAPTER + 5).next();
		assertEquals(200, u.what);
		assertEquals("批量购买后10章,优惠价1.0元", u.map.get("order_msg"));
		// The content is the chapter title line, followed by paragraphs indented with two
		// full-width spaces.
		assertEquals("第5章\n　　书1001第5章的正文。\n　　\"完\"", u.map.get("content"));
		// Chapters 5 through 14 are exactly the ten that the batch bought from cid 5, so 14 is
		// within it.
		u = submit(Action.SINGLECHAPTER, "url", CHAPTER + 14).next();
		assertEquals("0600", u.code);
		assertEquals("第14章", u.map.get("chapter_name"));
		// already bought with the batch: no order page on the way
		assertNull(u.map.get("order_msg"));
	}
}
