package com.zg.common.base.http.api;

import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorker;

import java.util.Map;

/**
 * 请求参数 -> 请求 worker（结果为响应文本）
 */
public interface MapToResponseStringFunction extends IFusionFunction<Map<String, String>, IFusionWorker<String>> {
}
