/*
 * A reply type that adds nothing to what BaseBean parses.
 */
package com.tormedex.bean;

public class UpdateAppBean extends BaseBean
{
}
