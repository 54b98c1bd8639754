/*
 * A single-method callback whose boxed Boolean allows three outcomes.
 */
package com.dalreren.parse;

/** Decides one rule of a condition; null when it cannot. */
public interface BoolEvaluator {
    Boolean evaluate(String value);
}
