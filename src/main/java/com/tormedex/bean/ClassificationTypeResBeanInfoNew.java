/*
 * An empty subclass of BaseBean used as a separate reply type.
 */
package com.tormedex.bean;

public class ClassificationTypeResBeanInfoNew extends BaseBean
{
}
