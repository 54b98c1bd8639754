/*
 * A reply type relying wholly on BaseBean's parse and getters.
 */
package com.tormedex.bean;

public class UploadResBean extends BaseBean
{
}
