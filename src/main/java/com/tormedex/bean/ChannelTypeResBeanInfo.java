/*
 * An empty BaseBean subclass kept as its own reply type.
 */
package com.tormedex.bean;

public class ChannelTypeResBeanInfo extends BaseBean
{
}
