/*
 * A reply type that adds no state or methods to BaseBean.
 */
package com.tormedex.bean;

public class BookstoreSearchBeanInfo extends BaseBean
{
}
