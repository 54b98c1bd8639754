/*
 * Pins PageParser's behaviour on real rule data: page-type detection from the body and from the
 * URL, rule evaluation, rewriting of links and text, field extraction and order messages. ORDER is
 * one order page shared by several tests, so their expectations come from its msg, its batch texts
 * and its four links.
 */
package com.dalreren.parse;

import static com.dalreren.constants.PageType.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalreren.bean.Action;
import com.dalreren.constants.PageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PageParser on the shipped pay_rules.ini. */
@RunWith(RobolectricTestRunner.class)
public class PageParserTest {
	/**
	 * links is read by index: ten_url is the third entry /c and twenty_url is the fourth, /d.
	 */
	static final String ORDER = "{\"page\":\"order\",\"msg\":\"本章为收费章节,每章0.12元您有书券5.00元,&quot;可用&quot;\","
			+ "\"batch\":{\"tenMsg\":\"批量购买后10章,优惠价1.0元\",\"twentyMsg\":\"批量购买后20章,优惠价2.5元\"},"
			+ "\"links\":[\"/a\",\"/b\",\"/c\",\"/d\"]}";
	final PageParser p = PageParser.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void aPageMatchingTwoRulesGetsTheEarlierType() {
		String unicom = "{\"page\":\"unicom_recharge\"";
		// A tips page also contains the plain unicom marker, so it gets the TIPS type only because
		// that rule comes first. In the same way, a login page that holds a bookcontent part is
		// typed BOOK_FULL.
		assertEquals(E_PAGE_TYPE_UNICOM_RECHARGE, p.detectPageType(unicom + "}"));
		assertEquals(E_PAGE_TYPE_UNICOM_RECHARGE_TIPS, p.detectPageType(unicom + ",\"step\":\"tips\"}"));
		assertEquals(E_PAGE_TYPE_BOOK_FULL, p.detectPageType("{\"page\":\"login\",\"x\":{\"page\":\"bookcontent\"}}"));
		assertEquals(E_PAGE_TYPE_EMPTY, p.detectPageType(""));
	}

	@Test
	public void andNotOrAndRegexRules() {
		// type_login_vt2 needs both page login and vt 2; vt 9, or another page, fails it.
		assertTrue(p.matchesPageType("{\"page\":\"login\",\"vt\":\"2\"}", "type_login_vt2"));
		assertFalse(p.matchesPageType("{\"page\":\"login\",\"vt\":\"9\"}", "type_login_vt2"));
		assertFalse(p.matchesPageType("{\"page\":\"my_space\",\"vt\":\"2\"}", "type_login_vt2"));
		// An html page without a body is HTML_NO_BODY even with a leading space, while one with an
		// empty body is only UNKNOWN.
		assertEquals(E_PAGE_TYPE_HTML_NO_BODY, p.detectPageType(" <html><head></head></html>"));
		assertEquals(E_PAGE_TYPE_UNKNOWN, p.detectPageType("<html><body></body></html>"));
		assertEquals(E_PAGE_TYPE_INVALID_REQUEST, p.detectPageType("{\"page\":\"error\"}"));
	}

	@Test
	public void urlAndBookFormatRewrite() {
		// A relative link gets the site's host put in front and &amp; unescaped; an absolute https
		// link is left as it is.
		assertEquals("http://wap.cmread.com/r/p/monthlyPay?nid=m1&vt=9", p.getUrlFormat("/r/p/monthlyPay?nid=m1&amp;vt=9"));
		assertEquals("https://wap.cmread.com/r", p.getUrlFormat("https://wap.cmread.com/r"));
		// In book text a run of blank lines becomes one line break followed by a two-space
		// full-width indent, and &quot; becomes a quote.
		assertEquals("第1章\n　　正文\"完\"", p.getBookFormat("第1章\n\n\n正文&quot;完&quot;"));
	}

	@Test
	public void parseResponseFollowsJsonPathsAndIndexes() {
		ParamMap m = p.parseResponse(ORDER, E_PAGE_TYPE_ORDER);
		assertEquals("批量购买后20章,优惠价2.5元", m.get("buyTwentyMsg"));
		assertEquals("/c /d", m.get("ten_url") + " " + m.get("twenty_url"));
		// A page type with no extraction rule gives null, not an empty map.
		assertNull(p.parseResponse(ORDER, E_PAGE_TYPE_UNKNOWN));
	}

	@Test
	public void orderMessagePerAction() {
		// For SINGLECHAPTER the clause before the first comma is dropped, line breaks go before
		// 您有书券 and in place of the second comma, and &quot; is decoded.
		assertEquals("每章0.12元\n您有书券5.00元\n\"可用\"", p.getOrderMessage(Action.SINGLECHAPTER.ordinal(), ORDER, null, 0));
		assertEquals("批量购买后10章,优惠价1.0元", p.getOrderMessage(Action.TENCHAPTERS.ordinal(), ORDER, null, 0));
		// The last argument multiplies the twenty-chapter offer: 20 and 2.5 times 3 give 60 and
		// 7.5.
		assertEquals("批量购买后60章,优惠价7.5元", p.getOrderMessage(Action.TWEENTYCHAPTERS.ordinal(), ORDER, null, 3));
		// An action that has no order message gets an empty string, not null.
		assertEquals("", p.getOrderMessage(Action.MONTH_DETAIL.ordinal(), ORDER, null, 0));
	}

	@Test
	public void pageTypeByUrlLooksAtThePathOnly() {
		String w = "http://wap.cmread.com/";
		// Only a path that begins with /r/p/continueRead counts; the same text deeper in the path
		// or in the query does not.
		assertEquals(E_PAGE_TYPE_CONTINUE_READ, p.detectPageTypeByUrl(w + "r/p/continueRead?bid=1"));
		assertEquals(E_PAGE_TYPE_UNKNOWN, p.detectPageTypeByUrl(w + "x/r/p/continueRead"));
		assertEquals(E_PAGE_TYPE_UNKNOWN, p.detectPageTypeByUrl(w + "r?u=/r/p/continueRead"));
	}

	@Test
	public void evaluateConditionAsksTheCallerPerRule() {
		List<String> asked = new ArrayList<>();
		assertTrue(p.evaluateCondition("type_login_vt2", v -> asked.add(v)));
		// The callback receives each condition of the rule, in order, as a raw JSON fragment. add
		// returns true, so every condition passes.
		assertEquals(Arrays.asList("\"page\":\"login\"", "\"vt\":\"2\""), asked);
		// Returning false for the vt condition makes the whole rule false.
		assertFalse(p.evaluateCondition("type_login_vt2", v -> !v.contains("vt")));
		// a rule the caller can't decide is skipped
		assertTrue(p.evaluateCondition("type_login_vt2", v -> v.contains("vt") ? null : true));
		// An unknown rule name gives null rather than false.
		assertNull(p.evaluateCondition("type_none", v -> true));
	}
}
