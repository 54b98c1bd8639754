/*
 * Turns HTML from pay and reward pages into MsgResult objects, using named sections of the rule
 * config that the PageParser singleton evaluates. Each parse method sets result to true and stores
 * the wanted field in result.map only when the section yields it; otherwise it returns a new
 * MsgResult with whatever defaults that class has. isMonthlyPaySuccess only asks the parser
 * whether the page matches a page-type rule.
 */
package com.dalreren.parse;

import android.content.Context;
import android.text.TextUtils;

import com.dalreren.bean.MsgResult;

/** Reads the monthly-pay and reward-ticket pages through their parse_* sections of the rule config. */
public class RechargePageParser {
    private final Context context;

    public RechargePageParser(Context context) {
        this.context = context;
    }

    /** map "url": the pay URL to follow. */
    public MsgResult parseMonthlyPayPage(String html) {
        return parseUrl(html, "parse_monthly_pay");
    }

    /** map "url": the claim URL to follow. */
    public MsgResult parseRewardHomePage(String html) {
        return parseUrl(html, "parse_reward_home");
    }

    /** map "errdes": the result text. */
    public MsgResult parseRewardResult(String html) {
        MsgResult result = new MsgResult();
        ParamMap fields = PageParser.getInstance(context).parseSection(html, "parse_reward_result");
        // A null section result and a missing field both leave the MsgResult untouched.
        String errdes = fields == null ? null : fields.get("errdes");
        if (errdes != null) {
            result.result = true;
            result.map.put("errdes", errdes);
        }
        return result;
    }

    public boolean isMonthlyPaySuccess(String html) {
        return PageParser.getInstance(context).matchesPageType(html, "type_monthly_pay_success");
    }

    private MsgResult parseUrl(String html, String section) {
        MsgResult result = new MsgResult();
        PageParser parser = PageParser.getInstance(context);
        ParamMap fields = parser.parseSection(html, section);
        // The raw field goes through getUrlFormat before the check, and both a null and an empty
        // result count as no URL.
        String url = fields == null ? null : parser.getUrlFormat(fields.get("url"));
        if (!TextUtils.isEmpty(url)) {
            result.result = true;
            result.map.put("url", url);
        }
        return result;
    }
}
