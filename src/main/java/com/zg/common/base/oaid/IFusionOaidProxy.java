package com.zg.common.base.oaid;

import android.content.Context;

public interface IFusionOaidProxy {


    /**
     * 外部获取设备对象识别符的接口
     * @param context
     * @param callback
     */
    void getDeviceIds(Context context, IOaidResultCallback callback);
}
