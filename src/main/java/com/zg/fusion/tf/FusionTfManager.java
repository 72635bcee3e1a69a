/*
 * Uploads the ad-tracking (tf) records that the monitor proxies hand to the channel. Each record
 * is one request; its reply is not used.
 */
package com.zg.fusion.tf;

import com.zg.common.base.utils.initable.FusionLog;
import com.zg.fusion.channel.IFusionChannel;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;

import java.util.Map;

public class FusionTfManager {

    private static final String TAG = "FusionTfManager";

    private FusionTfManager() {
    }

    private static final class Holder {
        private static final FusionTfManager instance = new FusionTfManager();
    }

    public static FusionTfManager getInstance() {
        return Holder.instance;
    }

    public void uploadTfLog(IFusionChannel channel, Map<String, String> tfLog) {
        if (tfLog == null || tfLog.isEmpty()) {
            return;
        }
        FusionWorkApi.getUploadTfLogWorker(channel.getChannelName(), channel.getChannelVersion(), tfLog)
                .workOn(IFusionSchedulers.io)
                .work(response -> FusionLog.d(TAG, "upload tf log done : " + tfLog),
                        throwable -> FusionLog.d(TAG, "upload tf log fail : " + throwable));
    }
}
