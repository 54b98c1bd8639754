/*
 * An empty reply subclass; BaseBean.parse fills code, message and data.
 */
package com.tormedex.bean;

public class BookstoreSearchResultBeanInfo extends BaseBean
{
}
