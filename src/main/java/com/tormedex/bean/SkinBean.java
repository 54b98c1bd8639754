/*
 * A reply type with no state of its own beyond BaseBean.
 */
package com.tormedex.bean;

public class SkinBean extends BaseBean
{
}
