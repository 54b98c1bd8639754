/*
 * An empty BaseBean subclass used as its own reply type.
 */
package com.tormedex.bean;

public class ShelfBookUpdateBean extends BaseBean
{
}
