/*
 * A reply type adding no members; BaseBean handles the envelope.
 */
package com.tormedex.bean;

public class ReaderFontResBeanInfo extends BaseBean
{
}
