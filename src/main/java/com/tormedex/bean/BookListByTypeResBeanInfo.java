/*
 * A reply type with nothing beyond what BaseBean parses and exposes.
 */
package com.tormedex.bean;

public class BookListByTypeResBeanInfo extends BaseBean
{
}
