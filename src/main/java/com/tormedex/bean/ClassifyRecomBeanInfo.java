/*
 * A reply type that adds nothing to BaseBean's envelope handling.
 */
package com.tormedex.bean;

public class ClassifyRecomBeanInfo extends BaseBean
{
}
