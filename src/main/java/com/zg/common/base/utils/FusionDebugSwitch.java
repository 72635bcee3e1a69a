/*
 * Holds static debug flags; FusionLog reads the private log switch through isShouLog, so logging
 * is off unless that switch is changed.
 */
package com.zg.common.base.utils;

/**
 * SDK 调试开关
 */
public class FusionDebugSwitch {
    // 是否为 在线 配置
    public static boolean IS_ONLINE = true;
    // 是否输出日志
    private static boolean SHOU_LOG = false;

    public static boolean isShouLog() {
        return SHOU_LOG;
    }
}
