/*
 * A reply type with no fields of its own; BaseBean does the parsing.
 */
package com.tormedex.bean;

public class AutoSearchLenovoBeanInfo extends BaseBean
{
}
