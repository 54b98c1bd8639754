/*
 * An immutable holder; requestRegister sends both fields and leaves out any that is null.
 */
package com.tormedex.bean;

/** The values that register sends with the device key. */
public class RegisterParameter
{
    public final String channel;
    public final String appVersion;

    public RegisterParameter(String channel, String appVersion)
    {
        this.channel = channel;
        this.appVersion = appVersion;
    }
}
