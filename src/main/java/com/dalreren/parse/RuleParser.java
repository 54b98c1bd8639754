/*
 * Parses a rule spec into an ordered list of Rule objects in a single left-to-right scan. parse
 * finds the two-character separators through separator and passes each piece, with the operator
 * before it, to rule, which peels off the flags and the index. The prefix order is fixed: "!" must
 * come before "re:", so in "re:!x" the regex is "!x".
 */
package com.dalreren.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a rule spec at "&&", "||" and ">>"; the separator gives the next rule its logic (AND, OR,
 * NONE). Each rule may start with "!" (NOT), then "re:" (regex), and end with "[n]" (index).
 */
public class RuleParser {
    /**
     * Matches only at the very end, and its 1 to 9 digits keep parseInt from overflowing; "a[10]"
     * gives value "a" and index 10, while "a[x]" stays as text.
     */
    private static final Pattern INDEX = Pattern.compile("\\[(\\d{1,9})\\]$");

    public static List<Rule> parse(String spec) {
        List<Rule> rules = new ArrayList<Rule>();
        // A null or empty spec gives an empty list; any other spec gives at least one rule, which
        // may have an empty value.
        if (spec == null || spec.isEmpty()) {
            return rules;
        }
        LogicOp logic = LogicOp.NONE;
        int start = 0;
        int i = 0;
        // Example: "a&&!b>>c" gives "a" with NONE, then "b" with AND and NOT, then "c" with NONE;
        // a single "&" or "|" stays part of the text.
        while (i + 1 < spec.length()) {
            LogicOp next = separator(spec.charAt(i), spec.charAt(i + 1));
            if (next == null) {
                i++;
                continue;
            }
            rules.add(rule(spec.substring(start, i), logic));
            logic = next;
            // Both separator characters are skipped, so "a&&&&b" yields an empty rule between "a"
            // and "b".
            i += 2;
            start = i;
        }
        rules.add(rule(spec.substring(start), logic));
        return rules;
    }

    private static LogicOp separator(char a, char b) {
        if (a != b) {
            return null;
        }
        return a == '&' ? LogicOp.AND : a == '|' ? LogicOp.OR : a == '>' ? LogicOp.NONE : null;
    }

    private static Rule rule(String text, LogicOp logic) {
        Rule rule = new Rule();
        rule.logic = logic;
        if (text.startsWith("!")) {
            rule.negation = Negation.NOT;
            text = text.substring(1);
        }
        if (text.startsWith("re:")) {
            rule.regex = true;
            text = text.substring(3);
        }
        Matcher m = INDEX.matcher(text);
        if (m.find()) {
            rule.index = Integer.parseInt(m.group(1));
            text = text.substring(0, m.start());
        }
        rule.value = text;
        return rule;
    }
}
