/*
 * An empty BaseBean subclass; getData and getList expose its content.
 */
package com.tormedex.bean;

public class GeXinResBeanInfo extends BaseBean
{
}
