/*
 * An empty reply subclass relying entirely on BaseBean's parse and accessors.
 */
package com.tormedex.bean;

public class MonthlyBagInfoBean extends BaseBean
{
}
