/*
 * The parsed form of one condition rule: its text plus the flags that RuleParser strips from it.
 */
package com.dalreren.parse;

public class Rule {
    /**
     * The rule text after "!", "re:" and "[n]" are removed.
     */
    public String value;
    public Negation negation = Negation.NONE;
    /** How this rule joins the ones before it. */
    public LogicOp logic = LogicOp.NONE;
    public boolean regex;
    /** Array index of a JSON path step, -1 when none. */
    public int index = -1;
}
