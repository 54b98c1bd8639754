/*
 * A reply type with no members of its own beyond BaseBean.
 */
package com.tormedex.bean;

public class CenterBean extends BaseBean
{
}
