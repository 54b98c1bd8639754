/*
 * A reply type whose parsing comes entirely from BaseBean.
 */
package com.tormedex.bean;

public class ShelfNotificationBean extends BaseBean
{
}
