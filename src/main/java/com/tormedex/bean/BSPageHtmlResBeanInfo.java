/*
 * An empty BaseBean subclass used as a distinct reply type.
 */
package com.tormedex.bean;

public class BSPageHtmlResBeanInfo extends BaseBean
{
}
