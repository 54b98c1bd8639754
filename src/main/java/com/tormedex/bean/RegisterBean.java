/*
 * A register reply that also keeps the key given to its constructor; BaseBean.parse leaves that
 * key untouched.
 */
package com.tormedex.bean;

/** The register reply, with the device key that was registered. */
public class RegisterBean extends BaseBean
{
    private final String deviceKey;

    public RegisterBean(String deviceKey)
    {
        this.deviceKey = deviceKey;
    }

    public String getDeviceKey()
    {
        return deviceKey;
    }
}
