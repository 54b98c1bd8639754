/*
 * An empty BaseBean subclass kept as a distinct reply type.
 */
package com.tormedex.bean;

public class UploadQueryBean extends BaseBean
{
}
