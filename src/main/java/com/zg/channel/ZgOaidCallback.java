/*
 * Receives the OAID lookup result and, when it is usable, passes it to every monitor proxy through
 * ZgMonitorManager.
 */
package com.zg.channel;

import android.text.TextUtils;

import com.zg.common.base.bean.oaid.CommonOaidResultInfo;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.utils.initable.FusionLog;

/**
 * 获取到OAID回调，把OAID传到统计监测SDK中。
 */
class ZgOaidCallback implements IFusionBusinessCallbackWrap<CommonOaidResultInfo> {

    @Override
    public void onFail(String code, String msg) {
        // A failure is only logged, and no OAID is passed on.
        FusionLog.d("Zg-Channel", "get oaid fail code : " + code + " msg : " + msg);
    }

    @Override
    public void onSuccess(CommonOaidResultInfo bean) {
        // All three checks must hold. A result flagged as unsupported, or one carrying an empty
        // OAID, is dropped without a log line.
        if (bean != null && bean.isSupport() && !TextUtils.isEmpty(bean.getOaid())) {
            ZgMonitorManager.getInstance().setOaid(bean.getOaid());
        }
    }
}
