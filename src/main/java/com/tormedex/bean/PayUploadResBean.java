/*
 * An empty BaseBean subclass, distinct only by its type.
 */
package com.tormedex.bean;

public class PayUploadResBean extends BaseBean
{
}
