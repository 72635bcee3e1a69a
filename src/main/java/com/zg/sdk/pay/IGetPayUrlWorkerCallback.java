/*
 * Hook the host implements to supply a worker producing the pay URL string from pay info, order,
 * user id and notify URL.
 */
package com.zg.sdk.pay;

import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.fusion.work.base.worker.IFusionWorker;

/**
 * 由宿主提供的创建支付链接Worker的映射
 */
public interface IGetPayUrlWorkerCallback {

    IFusionWorker<String> getPayUrlWorker(CommonPayParamInfo cpPayInfo, CommonMakeOrderResult orderInfo, String userId, String notifyUrl);
}
