/*
 * Wraps requests and downloads on one shared network client into workers that emit a single value
 * and then finish.
 */
package com.zg.common.base.http.api;

import com.zg.common.base.work.FusionWork;
import com.zg.fusion.http.base.IFusionNetClient;
import com.zg.fusion.http.base.IFusionRequest;
import com.zg.fusion.http.base.common.FusionUrlConnectionNetClient;
import com.zg.fusion.work.base.worker.IFusionWorker;

import java.io.File;

/**
 * 公共的请求 worker；请求在 work 的线程上同步执行，调用方用 workOn / ThreadTransform 指定线程
 */
public class CommonWorkApi {

    /**
     * Shared by every worker built here, and returned as is by getNetClient.
     */
    private static final IFusionNetClient netClient = new FusionUrlConnectionNetClient();

    public static IFusionNetClient getNetClient() {
        return netClient;
    }

    /**
     * @return 分发响应文本的 worker；网络错误、非 2xx 状态码走错误回调
     */
    public static IFusionWorker<String> postRequestWorker(final IFusionRequest request) {
        return FusionWork.create(dispatcher -> {
            // If execute throws, dispatch and finish are skipped and the throwable leaves the
            // lambda; it is not caught here.
            String body = netClient.execute(request);
            // Exactly one value is dispatched before finish signals completion.
            dispatcher.dispatch(body);
            dispatcher.finish();
        });
    }

    /**
     * @return 把 url 下载到 dest 并分发 dest 的 worker
     */
    public static IFusionWorker<File> downloadWorker(final String url, final File dest) {
        return FusionWork.create(dispatcher -> {
            File file = netClient.download(url, dest);
            dispatcher.dispatch(file);
            dispatcher.finish();
        });
    }

    private CommonWorkApi() {
    }
}
