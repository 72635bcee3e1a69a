package com.zg.fusion.http.base;

import java.io.File;
import java.io.IOException;

/**
 * 网络请求的客户端（具体的网络请求实现方案），在调用线程上同步执行
 */
public interface IFusionNetClient {

    /**
     * @return 响应体文本
     * @throws FusionHttpException HTTP 状态码不是 2xx
     * @throws IOException         连接或读写失败
     */
    String execute(IFusionRequest request) throws IOException;

    /**
     * 把 url 的内容下载到 dest
     */
    File download(String url, File dest) throws IOException;
}
