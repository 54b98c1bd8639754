/*
 * A reply type with all behaviour inherited from BaseBean.
 */
package com.tormedex.bean;

public class PreLoadResBean extends BaseBean
{
}
