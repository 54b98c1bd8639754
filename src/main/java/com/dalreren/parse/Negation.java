/*
 * Whether a rule's outcome is inverted; RuleParser sets NOT for a leading "!".
 */
package com.dalreren.parse;

public enum Negation {
    NONE, NOT
}
