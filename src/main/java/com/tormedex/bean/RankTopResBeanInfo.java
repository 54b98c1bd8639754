/*
 * An empty subclass of BaseBean serving as a separate reply type.
 */
package com.tormedex.bean;

public class RankTopResBeanInfo extends BaseBean
{
}
