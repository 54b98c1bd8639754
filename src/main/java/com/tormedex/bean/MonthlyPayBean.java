/*
 * A reply type declaring nothing beyond what BaseBean already provides.
 */
package com.tormedex.bean;

public class MonthlyPayBean extends BaseBean
{
}
