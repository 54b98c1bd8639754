/*
 * An empty BaseBean subclass; its envelope fields come from parse.
 */
package com.tormedex.bean;

public class BookListGoLookResBeanInfo extends BaseBean
{
}
