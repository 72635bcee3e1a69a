/*
 * Fetches the device identifiers, preferring a cached copy. workActual first reads a JSON string
 * from CommonSp and asks the proxy given to init only when that copy lacks support or an oaid. A
 * usable proxy answer is saved back as JSON before dispatchWorkSuccess; anything else ends in
 * dispatchWorkFail with a CommonOaidErrorList error. The one shared instance comes from
 * getInstance, so init must be called on it before work runs on a device with no cache.
 */
package com.zg.common.base.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.zg.common.base.bean.oaid.CommonOaidResultInfo;
import com.zg.common.base.error.oaid.CommonOaidErrorList;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.CommonSp;
import com.zg.common.base.work.business.BaseWorkHelper;

public class FusionOaidManager extends BaseWorkHelper<Context, CommonOaidResultInfo> {

    private IFusionOaidProxy proxy;

    public void init(IFusionOaidProxy proxy){
        this.proxy = proxy;
    }

    @Override
    protected void workActual(Context context) {
        String oaidStr = CommonSp.getString(
                "key_common_oaid", null);
        CommonOaidResultInfo commonOaidResultInfo = FusionGsonUtil.fromJson(oaidStr, CommonOaidResultInfo.class);
        if (commonOaidResultInfo != null
                && commonOaidResultInfo.isSupport()
                && !TextUtils.isEmpty(commonOaidResultInfo.getOaid())) {
            dispatchWorkSuccess(commonOaidResultInfo);
            return;
        }
        // A cached result succeeds even with no proxy; the proxy is needed only on a cache miss.
        if(proxy == null){
            dispatchWorkFail(CommonOaidErrorList.ERROR_NO_OAID_PROXY);
            return;
        }
        proxy.getDeviceIds(context, (isSupport, oaid, vaid, aaid) -> {
            CommonOaidResultInfo resultInfo = new CommonOaidResultInfo(isSupport, oaid, vaid, aaid);
            if (resultInfo.isSupport()
                    && !TextUtils.isEmpty(resultInfo.getOaid())) {
                // A failed save is only printed, so the caller still gets the result; the next run
                // then asks the proxy again.
                try {
                    CommonSp.putString(
                            "key_common_oaid",
                            FusionGsonUtil.toJson(resultInfo));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                dispatchWorkSuccess(resultInfo);
                return;
            }
            // An unsupported device and a supported one with an empty oaid both end in
            // ERROR_OAID_NOT_SUPPORT.
            dispatchWorkFail(CommonOaidErrorList.ERROR_OAID_NOT_SUPPORT);
        });
    }

    private static final class Holder{
        private static final FusionOaidManager instance = new FusionOaidManager();
    }

    public static FusionOaidManager getInstance() {
        return FusionOaidManager.Holder.instance;
    }

    private FusionOaidManager() {}
}
