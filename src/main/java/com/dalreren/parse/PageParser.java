/*
 * Classifies fetched pages and pulls values out of them, driven entirely by rule strings read from
 * a lazily loaded configuration tree. Callers go through the shared instance from getInstance,
 * which keeps the most recent Context so the configuration can be opened on first use. Page HTML
 * is matched against named rule lists under the page_type section to pick a PageType, and the
 * chosen type then selects a parse_* section whose rules walk a JSON response into a ParamMap.
 * Format helpers rewrite text with numbered replacement rules, and getOrderMessage turns parsed
 * order fields into display text.
 */
package com.dalreren.parse;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.bean.Action;
import com.dalreren.constants.OrderMessageKeys;
import com.dalreren.constants.PageType;
import com.dalreren.parse.config.ConfigNode;
import com.dalreren.parse.config.ConfigReader;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PageParser {
    /**
     * Created eagerly, so the null check in getInstance never fails and every caller shares this
     * one instance and its cached configuration.
     */
    private static PageParser INSTANCE = new PageParser();
    /**
     * Overwritten on each getInstance call and read only when the root configuration is first
     * loaded.
     */
    private Context context;
    /**
     * Stays null if loading throws IOException, so the next call that needs configuration tries to
     * load it again.
     */
    ConfigNode rootConfig = null;
    /**
     * Cached child "page_type" of rootConfig, used only by evaluateCondition; detectPageType and
     * matchesPageType look the section up again on each call.
     */
    ConfigNode pageTypeConfig = null;

    private PageParser() {
    }

    /**
     * Any caller's Context replaces the stored one, but once the configuration has loaded, later
     * contexts have no effect on it.
     */
    public static PageParser getInstance(Context context) {
        if (INSTANCE != null) {
            INSTANCE.context = context;
        }
        return INSTANCE;
    }

    /**
     * Rules rep_0, rep_1 and so on are applied in turn, each one to the output of the previous
     * rule. A rule whose spec parses to anything other than exactly two parts is skipped without
     * ending the loop. Empty input, or a configuration that fails to load, returns the input
     * unchanged.
     */
    private String applyReplacements(String html, String formatSection, String hostFieldName) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        ConfigNode rootConfig = getRootConfig();
        if (rootConfig != null) {
            ConfigNode formatConfig = rootConfig.getChild(formatSection);
            String result = html;
            // replacement rules are numbered rep_0, rep_1, ... until the first missing one
            for (int i = 0; i < 100; i++) {
                String replaceSpec = formatConfig.getString("rep_" + i);
                if (replaceSpec == null) {
                    break;
                }
                List<Rule> rules = RuleParser.parse(replaceSpec);
                if (2 == rules.size()) {
                    Rule pattern = rules.get(0);
                    Rule replacement = rules.get(1);
                    // Decoding lets configuration text carry CR, LF and tab as the two-character
                    // sequences backslash-r, backslash-n and backslash-t.
                    pattern.value = unescape(pattern.value);
                    replacement.value = unescape(replacement.value);
                    // A NOT-marked pattern is used as a regular expression, and any other pattern
                    // is matched literally through Pattern.quote. In both cases the replacement
                    // still goes through replaceAll, so "$" and backslash keep their special
                    // meaning there.
                    result = Negation.NOT.equals(pattern.negation) ? result.replaceAll(pattern.value, replacement.value) : result.replaceAll(Pattern.quote(pattern.value), replacement.value);
                }
            }
            if (!TextUtils.isEmpty(hostFieldName)) {
                String host = formatConfig.getString(hostFieldName);
                if (!TextUtils.isEmpty(host)) {
                    // Scheme prefixes are stripped only for the presence test; the prefix added to
                    // the result is the full configured value. Example: if bareHost first occurs
                    // at index 4, the result is returned as is; if it is absent or first occurs at
                    // index 11 or later, host is prepended.
                    String bareHost = host.replace("http://", "").replace("https://", "");
                    if (bareHost.length() >= 5) {
                        // prefix the host unless it already appears near the start
                        int hostIndex = result.indexOf(bareHost);
                        return (hostIndex < 0 || hostIndex > 10) ? host + result : result;
                    }
                    return result;
                }
            }
            return result;
        }
        return html;
    }

    /**
     * Evaluates the named rule list strictly left to right, with no precedence. Each rule's logic
     * field joins it to the result so far. Example: for A, OR B, a true A returns true at once,
     * while a false A makes B's outcome the result. A later rule with neither AND nor OR stops
     * evaluation and returns the result so far. Every rule is matched as a regex, and find
     * succeeds on a match anywhere in s.
     */
    private static boolean matchRules(ConfigNode dictConfig, String s, String ruleName) {
        if (dictConfig == null || TextUtils.isEmpty(s) || TextUtils.isEmpty(ruleName)) {
            return false;
        }
        String ruleSpec = dictConfig.getString(ruleName);
        if (TextUtils.isEmpty(ruleSpec)) {
            return false;
        }
        List<Rule> rules = RuleParser.parse(ruleSpec);
        int size = rules.size();
        if (size == 0) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < size; i++) {
            Rule rule = rules.get(i);
            boolean negated = Negation.NOT.equals(rule.negation);
            boolean isAnd = LogicOp.AND.equals(rule.logic);
            boolean isOr = LogicOp.OR.equals(rule.logic);
            // The match is computed before the short-circuit checks below, so a rule's regex still
            // runs even when its outcome is then discarded.
            boolean matched = regexFind(s, rule.value);
            if (negated) {
                matched = !matched;
            }
            if (i == 0) {
                result = matched;
            } else if (isAnd) {
                if (!result) {
                    return result;
                }
            } else if (isOr) {
                if (result) {
                    return result;
                }
            } else {
                return result;
            }
            // Reached only when evaluation goes on: the first rule, an AND after true, or an OR
            // after false. In each of these cases the combined value equals this rule's own
            // outcome.
            result = matched;
        }
        return result;
    }

    private ConfigNode getPageTypeConfig() {
        if (this.pageTypeConfig == null) {
            ConfigNode rootConfig = getRootConfig();
            if (rootConfig != null) {
                this.pageTypeConfig = rootConfig.getChild("page_type");
            }
        }
        return this.pageTypeConfig;
    }

    /**
     * ConfigLoader.open is called with the stored Context, so a Context must have been supplied
     * through getInstance before the first lookup.
     */
    private ConfigNode getRootConfig() {
        if (this.rootConfig == null) {
            try {
                ConfigReader reader = ConfigReader.getInstance();
                reader.load(ConfigLoader.open(this.context, true));
                this.rootConfig = reader.getRoot();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return this.rootConfig;
    }

    /**
     * Uses the same left-to-right chaining as matchRules, but a rule not flagged as regex is
     * tested as a plain substring of the html.
     */
    private boolean matchRuleSet(ConfigNode dictConfig, String html, String ruleName) {
        if (dictConfig == null || TextUtils.isEmpty(html) || TextUtils.isEmpty(ruleName)) {
            return false;
        }
        String ruleSpec = dictConfig.getString(ruleName);
        if (TextUtils.isEmpty(ruleSpec)) {
            return false;
        }
        List<Rule> rules = RuleParser.parse(ruleSpec);
        int size = rules.size();
        if (size == 0) {
            return false;
        }
        boolean result = false;
        for (int i = 0; i < size; i++) {
            Rule rule = rules.get(i);
            boolean negated = Negation.NOT.equals(rule.negation);
            boolean isAnd = LogicOp.AND.equals(rule.logic);
            boolean isOr = LogicOp.OR.equals(rule.logic);
            boolean matched = rule.regex ? regexFind(html, rule.value) : html.contains(rule.value);
            if (negated) {
                matched = !matched;
            }
            if (i == 0) {
                result = matched;
            } else if (isAnd) {
                if (!result) {
                    return result;
                }
            } else if (isOr) {
                if (result) {
                    return result;
                }
            } else {
                return result;
            }
            result = matched;
        }
        return result;
    }

    /**
     * Each key in the named section becomes a ParamMap entry whose rule list is a path into the
     * JSON body. Example: for rules data, items with index 2, and title, the lookup is data, then
     * element 2 of the items array, then title. The JSON is parsed once, on the first key that has
     * rules. Any failure returns null for the whole map, including invalid JSON, a missing step,
     * or a final value that is not a String. An empty result also returns null.
     */
    private ParamMap parseParams(String html, String configName) {
        if (TextUtils.isEmpty(html)) {
            return null;
        }
        ConfigNode rootConfig = getRootConfig();
        if (rootConfig == null) {
            return null;
        }
        try {
            ConfigNode paramConfig = rootConfig.getChild(configName);
            Set<String> keys = paramConfig.keys();
            ParamMap paramMap = new ParamMap(this.context);
            Iterator<String> it = keys.iterator();
            JSONObject json = null;
            while (it.hasNext()) {
                String key = it.next();
                List<Rule> rules = RuleParser.parse(paramConfig.getString(key));
                int size = rules.size();
                if (size != 0) {
                    if (json == null) {
                        json = new JSONObject(html);
                    }
                    // walk the JSON path; a rule with an index steps into an array
                    Object node = json;
                    for (int i = 0; i < size; i++) {
                        Rule rule = rules.get(i);
                        node = rule.index >= 0 ? ((JSONObject) node).optJSONArray(rule.value).opt(rule.index) : ((JSONObject) node).opt(rule.value);
                    }
                    // A path that ends on a missing field yields a null node, and that null is
                    // stored for the key.
                    paramMap.put(key, (String) node);
                }
            }
            return paramMap.isEmpty() ? null : paramMap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A new Pattern is compiled on each call. An invalid expression from the configuration throws
     * PatternSyntaxException to the caller.
     */
    private static boolean regexFind(String str, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(str);
        return matcher.find();
    }

    /**
     * Only the two-character escape sequences are converted; other backslash pairs are left as
     * written.
     */
    private String unescape(String s) {
        if (s == null) {
            return s;
        }
        return s.replaceAll(Pattern.quote("\\r"), "\r").replaceAll(Pattern.quote("\\n"), "\n").replaceAll(Pattern.quote("\\t"), "\t");
    }

    /**
     * Looks up the condition under page_type and asks the evaluator to decide each rule's value,
     * chaining the results as in matchRules. It returns null when the evaluator or condition is
     * missing, the configuration is absent, or no rules are found. If every rule is undecided, the
     * result is FALSE.
     */
    public Boolean evaluateCondition(String condition, BoolEvaluator evaluator) {
        if (evaluator == null || TextUtils.isEmpty(condition)) {
            return null;
        }
        ConfigNode pageTypeConfig = getPageTypeConfig();
        if (pageTypeConfig == null) {
            return null;
        }
        String ruleSpec = pageTypeConfig.getString(condition);
        if (TextUtils.isEmpty(ruleSpec)) {
            return null;
        }
        List<Rule> rules = RuleParser.parse(ruleSpec);
        int size = rules.size();
        if (size == 0) {
            return null;
        }
        boolean result = false;
        for (int i = 0; i < size; i++) {
            Rule rule = rules.get(i);
            boolean negated = Negation.NOT.equals(rule.negation);
            boolean isAnd = LogicOp.AND.equals(rule.logic);
            boolean isOr = LogicOp.OR.equals(rule.logic);
            Boolean value = evaluator.evaluate(rule.value);
            // rules the evaluator cannot decide are skipped
            if (value != null) {
                if (negated) {
                    value = !value.booleanValue();
                }
                if (i == 0) {
                    result = value.booleanValue();
                } else if (isAnd) {
                    if (!result) {
                        return result;
                    }
                    result = value.booleanValue();
                } else if (isOr) {
                    if (result) {
                        return result;
                    }
                    result = value.booleanValue();
                } else {
                    return result;
                }
            }
        }
        return Boolean.valueOf(result);
    }

    /**
     * Empty input gives EMPTY. A missing configuration gives CONFERR before the whitespace-only
     * check, so blank html with no configuration gives CONFERR rather than BLANK.
     */
    public PageType detectPageType(String html) {
        if (TextUtils.isEmpty(html)) {
            return PageType.E_PAGE_TYPE_EMPTY;
        }
        ConfigNode rootConfig = getRootConfig();
        if (rootConfig == null) {
            return PageType.E_PAGE_TYPE_CONFERR;
        }
        if (TextUtils.isEmpty(html.trim())) {
            return PageType.E_PAGE_TYPE_BLANK;
        }
        ConfigNode pageTypeNode = rootConfig.getChild("page_type");
        // Checks run in this fixed order and the first match wins, so a page matching both
        // type_bookcontent and type_login is reported as BOOK_FULL. Reordering the checks changes
        // which type overlapping rules produce.
        return pageTypeNode == null ? PageType.E_PAGE_TYPE_CONFERR : matchRuleSet(pageTypeNode, html, "type_bookcontent") ? PageType.E_PAGE_TYPE_BOOK_FULL : matchRuleSet(pageTypeNode, html, "type_login") ? PageType.E_PAGE_TYPE_LOGIN : matchRuleSet(pageTypeNode, html, "type_order") ? PageType.E_PAGE_TYPE_ORDER : matchRuleSet(pageTypeNode, html, "type_book_coupon_not_enough") ? PageType.E_PAGE_TYPE_BOOK_COUPON_NOT_ENOUGH : matchRuleSet(pageTypeNode, html, "type_order_recharge") ? PageType.E_PAGE_TYPE_ORDER_TO_RECHARGE : matchRuleSet(pageTypeNode, html, "type_recharge") ? PageType.E_PAGE_TYPE_RECHARGE : matchRuleSet(pageTypeNode, html, "type_html_no_body") ? PageType.E_PAGE_TYPE_HTML_NO_BODY : matchRuleSet(pageTypeNode, html, "type_invalid_request") ? PageType.E_PAGE_TYPE_INVALID_REQUEST : matchRuleSet(pageTypeNode, html, "type_my_space") ? PageType.E_PAGE_TYPE_MY_SPACE : matchRuleSet(pageTypeNode, html, "type_login_wait") ? PageType.E_PAGE_TYPE_LONGI_WAIT : matchRuleSet(pageTypeNode, html, "type_off_shelf") ? PageType.E_PAGE_TYPE_OFF_SHELF : matchRuleSet(pageTypeNode, html, "type_not_sufficient_funds") ? PageType.E_PAGE_TYPE_NOT_SUFFICIENT_FUNDS : matchRuleSet(pageTypeNode, html, "type_phone_stop") ? PageType.E_PAGE_TYPE_PHONE_STOP : matchRuleSet(pageTypeNode, html, "type_bookid_null") ? PageType.E_PAGE_TYPE_BOOKID_NULL : matchRuleSet(pageTypeNode, html, "type_consume_beyond") ? PageType.E_PAGE_TYPE_CONSUME_BEYOND : matchRuleSet(pageTypeNode, html, "type_recharge_list_page") ? PageType.E_PAGE_TYPE_RECHARGE_LIST : matchRuleSet(pageTypeNode, html, "type_unicom_recharge_tips") ? PageType.E_PAGE_TYPE_UNICOM_RECHARGE_TIPS : matchRuleSet(pageTypeNode, html, "type_unicom_recharge_wait_page") ? PageType.E_PAGE_TYPE_UNICOM_RECHARGE_WAITE : matchRuleSet(pageTypeNode, html, "type_unicom_recharge_page") ? PageType.E_PAGE_TYPE_UNICOM_RECHARGE : matchRuleSet(pageTypeNode, html, "type_telcom_recharge_page") ? PageType.E_PAGE_TYPE_TELCOM_RECHARGE : matchRuleSet(pageTypeNode, html, "type_recharge_result") ? PageType.E_PAGE_TYPE_RECHARGE_RESULT : matchRuleSet(pageTypeNode, html, "type_monthly_ensure_pay") ? PageType.E_PAGE_MONTHLY_PAY : matchRuleSet(pageTypeNode, html, "type_fast_login_sucess") ? PageType.E_PAFE_TYPE_FAST_LOGIN_SUCESS : matchRuleSet(pageTypeNode, html, "type_verify_code_page") ? PageType.E_PAGE_TYPE_VERIFY_CODE : matchRuleSet(pageTypeNode, html, "type_already_pay_page") ? PageType.E_PAGE_TYPE_ALREADY_PAY : matchRuleSet(pageTypeNode, html, "type_monthly_detail") ? PageType.E_PAGE_MONTH_DETAIL : matchRuleSet(pageTypeNode, html, "type_chapter_not_find") ? PageType.E_PAGE_TYPE_CHAPTER_NOT_FIND : matchRuleSet(pageTypeNode, html, "type_regist_success") ? PageType.E_PAGE_TYPE_REGIST_SUCCESS : matchRuleSet(pageTypeNode, html, "type_regist_uname_inv") ? PageType.E_PAGE_TYPE_REGIST_UNAME_INV : matchRuleSet(pageTypeNode, html, "type_regist_uname_err") ? PageType.E_PAGE_TYPE_REGIST_UNAME_ERR : matchRuleSet(pageTypeNode, html, "type_regist_pwd_err") ? PageType.E_PAGE_TYPE_REGIST_PWD_ERR : matchRuleSet(pageTypeNode, html, "type_regist_verify_err") ? PageType.E_PAGE_TYPE_REGIST_VERIFY_ERR : matchRuleSet(pageTypeNode, html, "type_continue_read_book") ? PageType.E_PAGE_TYPE_CONTINUE_READ : matchRuleSet(pageTypeNode, html, "type_pay_comment_page") ? PageType.E_PAGE_TYPE_COMMENT_PAGE : PageType.E_PAGE_TYPE_UNKNOWN;
    }

    /**
     * Only the path of the URL is tested, so query and fragment text never affects the result. A
     * string that java.net.URI rejects, or one with no path, gives UNKNOWN.
     */
    public PageType detectPageTypeByUrl(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return PageType.E_PAGE_TYPE_UNKNOWN;
        }
        URI uri = null;
        try {
            uri = new URI(urlString);
        } catch (URISyntaxException e) {
        }
        String path = uri == null ? null : uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return PageType.E_PAGE_TYPE_UNKNOWN;
        }
        ConfigNode rootConfig = getRootConfig();
        if (rootConfig == null) {
            return PageType.E_PAGE_TYPE_CONFERR;
        }
        ConfigNode pathTypeNode = rootConfig.getChild("page_type_by_cmpath");
        // Only type_continue_read_book is checked here; any other path gives UNKNOWN.
        return pathTypeNode == null ? PageType.E_PAGE_TYPE_CONFERR : matchRules(pathTypeNode, path, "type_continue_read_book") ? PageType.E_PAGE_TYPE_CONTINUE_READ : PageType.E_PAGE_TYPE_UNKNOWN;
    }

    public String getBookFormat(String html) {
        // No host field is passed, so only the bookformat rep_* rules apply.
        return applyReplacements(html, "bookformat", null);
    }

    /**
     * requestAction is an Action ordinal, and the order page is parsed with the parse_order
     * section. Any action outside the four handled below, or a missing parsed field, produces an
     * empty string. The ten-chapter and twenty-chapter branches return the parsed value directly,
     * which may be null.
     */
    public String getOrderMessage(int requestAction, String html, String content, int bookTicket) {
        Action requested = Action.getByOrdinal(requestAction);
        ParamMap params = parseResponse(html, PageType.E_PAGE_TYPE_ORDER);
        if (params != null) {
            if (requested == Action.SINGLEBOOK || requested == Action.SINGLECHAPTER) {
                String str = (String) params.get(OrderMessageKeys.orderMsg.name());
                if (str != null) {
                    // keep only the part starting at the per-chapter / per-book price
                    int chapterIndex = str.indexOf("每章");
                    // The cut is made only when the marker appears after position 0, since text
                    // that already starts with it needs no trimming.
                    if (chapterIndex > 0) {
                        str = str.substring(chapterIndex);
                    }
                    int bookIndex = str.indexOf("每本");
                    // Commas become line breaks, HTML-escaped quotes are restored, and a line
                    // break is inserted before the coupon-balance phrase so the message renders on
                    // separate lines.
                    return (bookIndex > 0 ? str.substring(bookIndex) : str).replace(",", "\n").replace("&quot;", "\"").replace("元您有书券", "元\n您有书券");
                }
            } else {
                if (requested == Action.TENCHAPTERS) {
                    return (String) params.get(OrderMessageKeys.buyTenMsg.name());
                }
                if (requested == Action.TWEENTYCHAPTERS) {
                    String str = (String) params.get(OrderMessageKeys.buyTwentyMsg.name());
                    // For a ticket count above 1, the number between the discount-price marker and
                    // the currency marker is multiplied by the count. Example: 2.5 with bookTicket
                    // 3 gives 60 chapters and 7.5. If str is null or the number does not parse,
                    // the exception path returns str unchanged.
                    if (bookTicket > 1) {
                        try {
                            // scale the twenty-chapter discount price by the batch count
                            Matcher matcher = Pattern.compile("(?<=优惠价)[\\d\\.]+?(?=元)").matcher(str);
                            if (matcher.find()) {
                                str = "批量购买后" + bookTicket * 20 + "章,优惠价" + Double.valueOf(matcher.group()) * bookTicket + "元";
                            }
                            return str;
                        } catch (Exception e) {
                            return str;
                        }
                    }
                    return str;
                }
            }
        }
        return "";
    }

    public String getUrlFormat(String html) {
        // The urlformat rules run first, and the section's host value is then prepended when it is
        // not already near the start of the result.
        return applyReplacements(html, "urlformat", "host");
    }

    /**
     * Applies any single page_type rule list by name, using the same chaining as detectPageType
     * without going through its fixed order.
     */
    public boolean matchesPageType(String html, String typeNodeName) {
        if (TextUtils.isEmpty(html)) {
            return false;
        }
        ConfigNode rootConfig = getRootConfig();
        if (rootConfig == null) {
            return false;
        }
        ConfigNode pageTypeNode = rootConfig.getChild("page_type");
        return pageTypeNode != null && matchRuleSet(pageTypeNode, html, typeNodeName);
    }

    /**
     * Only the page types listed below have a parse section; every other type, including UNKNOWN,
     * returns null without touching the configuration.
     */
    public ParamMap parseResponse(String html, PageType pageType) {
        if (TextUtils.isEmpty(html) || PageType.E_PAGE_TYPE_UNKNOWN.equals(pageType)) {
            return null;
        }
        switch (pageType) {
            case E_PAGE_TYPE_LOGIN:
                return parseParams(html, "parse_login");
            case E_PAGE_TYPE_ORDER:
                return parseParams(html, "parse_order");
            case E_PAGE_TYPE_ORDER_TO_RECHARGE:
                return parseParams(html, "parse_orderrecharge");
            case E_PAGE_TYPE_RECHARGE:
                return parseParams(html, "parse_recharge");
            case E_PAGE_TYPE_BOOK_FULL:
                return parseParams(html, "parse_bookcontent");
            case E_PAGE_UPDATE_CHAPTERS:
                return parseParams(html, "parse_chapter_update");
            case E_PAGE_MONTH_DETAIL:
                return parseParams(html, "pase_monthly_detail");
            case E_PAGE_TYPE_VERIFY_CODE:
                return parseParams(html, "parse_verify_code");
            default:
                return null;
        }
    }

    /** The fields of any parse_* section, for RechargePageParser. */
    ParamMap parseSection(String html, String section) {
        // Shares parseParams' failure behaviour, so an empty html, a missing configuration or an
        // unmatched path returns null instead of an empty map.
        return parseParams(html, section);
    }
}
