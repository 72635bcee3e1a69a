/*
 * Callback that receives the support status and all three device identifiers in a single call.
 */
package com.zg.common.base.oaid;

/**
 * 设备标识符（OAID / VAID / AAID）获取结果
 */
public interface IOaidResultCallback {

    void onOaidCallback(boolean isSupport, String oaid, String vaid, String aaid);
}
