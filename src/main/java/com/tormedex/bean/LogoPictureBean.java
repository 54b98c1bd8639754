/*
 * A reply type with no fields; BaseBean parses the server envelope.
 */
package com.tormedex.bean;

public class LogoPictureBean extends BaseBean
{
}
