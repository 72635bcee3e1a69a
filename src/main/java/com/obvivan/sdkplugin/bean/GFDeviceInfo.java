/*
 * Device description sent with platform requests and shown in the IM meta.
 */
package com.obvivan.sdkplugin.bean;

public class GFDeviceInfo {
    public String os;
    public String osVersion;
    public String model;
    public String deviceId;
}
