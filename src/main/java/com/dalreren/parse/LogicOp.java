/*
 * Join operator between rules; RuleParser gives NONE to the first rule and to a rule after ">>".
 */
package com.dalreren.parse;

public enum LogicOp {
    NONE, AND, OR
}
