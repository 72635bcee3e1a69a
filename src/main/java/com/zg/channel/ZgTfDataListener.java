/*
 * Forwards tf log maps from the monitor SDK to FusionTfManager, together with the Zg instance
 * given at construction.
 */
package com.zg.channel;

import com.zg.fusion.tf.FusionTfManager;
import com.zg.monitor.api.IOnUploadTfDataListener;

import java.util.Map;

/**
 * 把tf日志转发到主模块中处理
 */
class ZgTfDataListener implements IOnUploadTfDataListener {
    final Zg zg;

    ZgTfDataListener(Zg zg) {
        this.zg = zg;
    }

    @Override
    public void uploadTfData(Map<String, String> map) {
        FusionTfManager.getInstance().uploadTfLog(zg, map);
    }
}
