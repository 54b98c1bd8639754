/*
 * An empty BaseBean subclass that nests two more empty reply types.
 */
package com.tormedex.bean;

public class BookInfoResBeanInfo extends BaseBean
{
    public static class ChapterInfoResBeanInfo extends BaseBean
    {
    }

    public static class CommentResBeanInfo extends BaseBean
    {
    }
}
