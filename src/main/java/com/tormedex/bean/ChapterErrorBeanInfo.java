/*
 * A reply type whose parsing is entirely inherited from BaseBean.
 */
package com.tormedex.bean;

public class ChapterErrorBeanInfo extends BaseBean
{
}
