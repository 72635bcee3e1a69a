/*
 * Gets the agreement content from the fusion server and keeps, in CommonSp, the version the user
 * accepted; the agreement counts as accepted while the server's version is that one. The last
 * content received is kept too, so that a start without network still knows the agreement (and
 * whether it was accepted). Answers on the main thread.
 */
package com.zg.fusion.agreement.impl;

import android.text.TextUtils;

import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.CommonSp;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.agreement.proxy.IAgreementStatusCallback;
import com.zg.fusion.agreement.proxy.IAgreementStatusCheckProxy;
import com.zg.fusion.bean.agreement.FusionAgreementContentBean;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.work.base.dispose.IFusionDisposable;

/**
 * Decides whether the agreement has been accepted. It fetches the remote content, caches it in
 * CommonSp as JSON, and compares its version with the version stored by onAgreementAgree.
 * checkAgreementStatus starts the request; answer then passes either the fresh content or, on
 * failure, the last cached copy to the callback. Each check and each onDestroy dispose of the
 * request held before.
 */
public class DefaultAgreementStatusCheckProxy implements IAgreementStatusCheckProxy {

    private static final String TAG = "DefaultAgreementStatusCheckProxy";
    /**
     * Both keys live in CommonSp: one holds the last fetched content as JSON, the other the
     * version string last accepted.
     */
    private static final String KEY_CONTENT = "key_fusion_agreement_content";
    private static final String KEY_AGREED_VERSION = "key_fusion_agreement_agreed_version";

    /**
     * The running remote request, or null; it is kept only so that it can be disposed.
     */
    private IFusionDisposable work;

    public DefaultAgreementStatusCheckProxy() {
    }

    @Override
    public void checkAgreementStatus(final IAgreementStatusCallback callback) {
        // Any earlier request is disposed before this one starts, and the field then holds only
        // the new one.
        onDestroy();
        work = FusionWorkApi.getGetRemoteAgreementWorker()
                .transform(new ThreadTransform<>())
                .work(contentBean -> {
                    // A null reply is not cached, so the older cached copy survives; the caller
                    // still gets an answer, as not agreed with null content.
                    if (contentBean != null) {
                        CommonSp.putString(KEY_CONTENT, FusionGsonUtil.toJson(contentBean));
                    }
                    answer(callback, contentBean);
                }, throwable -> {
                    FusionLog.d(TAG, "get agreement fail : " + throwable + ", use the local one");
                    // If no content was ever cached, the answer is not agreed with null content.
                    answer(callback, getFromLocal());
                });
    }

    private void answer(IAgreementStatusCallback callback, FusionAgreementContentBean contentBean) {
        boolean agreed = false;
        if (contentBean != null) {
            String agreedVersion = CommonSp.getString(KEY_AGREED_VERSION, null);
            // Example: stored "2" and server version "2" give agreed; server version "3" gives not
            // agreed, so the new version is shown again. With nothing stored, the answer is false.
            // A content without a version compares as "".
            agreed = agreedVersion != null && agreedVersion.equals(versionOf(contentBean));
        }
        callback.onCheckAgreementStatusResult(agreed, contentBean);
    }

    private FusionAgreementContentBean getFromLocal() {
        String json = CommonSp.getString(KEY_CONTENT, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return FusionGsonUtil.fromJson(json, FusionAgreementContentBean.class);
    }

    @Override
    public void onAgreementAgree(FusionAgreementContentBean contentBean) {
        if (contentBean != null) {
            // Only the version is stored; the content itself was already cached by the check.
            CommonSp.putString(KEY_AGREED_VERSION, versionOf(contentBean));
        }
    }

    private static String versionOf(FusionAgreementContentBean contentBean) {
        // A null version maps to "", so neither the stored value nor the comparison ever holds
        // null.
        return contentBean.getVersion() != null ? contentBean.getVersion() : "";
    }

    @Override
    public void onDestroy() {
        if (work != null) {
            work.dispose();
            work = null;
        }
    }
}
