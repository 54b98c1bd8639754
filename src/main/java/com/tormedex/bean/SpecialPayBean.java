/*
 * An empty subclass; BaseBean's parse fills its envelope fields.
 */
package com.tormedex.bean;

public class SpecialPayBean extends BaseBean
{
}
