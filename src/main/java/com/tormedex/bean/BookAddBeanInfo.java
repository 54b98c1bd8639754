/*
 * A reply type that inherits all parsing and accessors from BaseBean.
 */
package com.tormedex.bean;

public class BookAddBeanInfo extends BaseBean
{
}
