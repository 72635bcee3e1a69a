package com.zg.sdk;

/**
 * SDK 单例的另一个名字: 交给 {@link ZgSdkImpl#getInstance()}
 */
public class ZgSDk {

    public static IZgSdk getInstance() {
        return ZgSdkImpl.getInstance();
    }

    private ZgSDk() {
    }
}
