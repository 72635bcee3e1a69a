/*
 * Runs a consent-then-permissions flow for one Activity. start asks the status-check proxy whether
 * the terms are already accepted; if not, it shows the agreement dialog. Once the terms are
 * accepted, the agree callback fires. Then, unless permission checking is off or the content has
 * no permission block, checkPermissions finds which listed runtime permissions are still missing,
 * may show an intro dialog, and may ask the activity for them. Every branch that completes ends in
 * the next-step callback. The host must forward onRequestPermissionsResult for a real request to
 * finish the flow, and must call onDestroy to release the proxies.
 */
package com.zg.fusion.agreement;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.zg.common.base.utils.initable.FusionLog;
import com.zg.fusion.agreement.proxy.IAgreementDialog;
import com.zg.fusion.agreement.proxy.IAgreementDialogProxy;
import com.zg.fusion.agreement.proxy.IAgreementOnNextStepCallback;
import com.zg.fusion.agreement.proxy.IAgreementStatusCallback;
import com.zg.fusion.agreement.proxy.IAgreementStatusCheckProxy;
import com.zg.fusion.agreement.proxy.IPermissionRequestStrategyProxy;
import com.zg.fusion.agreement.proxy.IPermissionsDialog;
import com.zg.fusion.agreement.proxy.IPermissionsDialogConfirm;
import com.zg.fusion.agreement.proxy.IPermissionsDialogProxy;
import com.zg.fusion.bean.agreement.FusionAgreementContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 融合 : 合规 自定义逻辑控制
 */
public class FusionAgreement {
    private static final String TAG = "FusionAgreement";
    /**
     * Request code passed to requestPermissions; onCheckPermissionResult continues the flow only
     * when the returned code equals it, so other results forwarded here are ignored.
     */
    private static final int CODE_REQUEST_PERMISSIONS = 1001;
    private final Activity activity;

    private final IAgreementDialogProxy agreementDialogProxy;
    private final IPermissionsDialogProxy permissionsDialogProxy;
    private final IAgreementStatusCheckProxy statusCheckProxy;
    private final IPermissionRequestStrategyProxy permissionRequestStrategyProxy;

    private final IAgreementDialog.IOnDenied onDeniedCallback;
    private final IAgreementDialog.IOnAgree onAgreeCallback;
    private final IAgreementOnNextStepCallback onNextStepCallback;
    /**
     * When false, both agreed paths in start skip checkPermissions and go straight to the next
     * step.
     */
    private boolean checkPermission = true;

    /**
     * Any argument may be null; each proxy and callback is null-checked where used, but activity
     * is used without a check once permissions have to be tested or requested.
     */
    public FusionAgreement(boolean checkPermission,
                    IAgreementDialogProxy agreementDialogProxy,
                    IPermissionsDialogProxy permissionsDialogProxy,
                    IAgreementStatusCheckProxy statusCheckProxy,
                    IPermissionRequestStrategyProxy permissionRequestStrategyProxy,
                    IAgreementDialog.IOnDenied onDeniedCallback,
                    IAgreementDialog.IOnAgree onAgreeCallback,
                    IAgreementOnNextStepCallback onNextStepCallback,
                    Activity activity) {
        this.checkPermission = checkPermission;
        this.agreementDialogProxy = agreementDialogProxy;
        this.permissionsDialogProxy = permissionsDialogProxy;
        this.statusCheckProxy = statusCheckProxy;
        this.permissionRequestStrategyProxy = permissionRequestStrategyProxy;
        this.onDeniedCallback = onDeniedCallback;
        this.onAgreeCallback = onAgreeCallback;
        this.onNextStepCallback = onNextStepCallback;
        this.activity = activity;
    }

    public void start() {
        final IAgreementStatusCheckProxy statusCheckProxy = this.statusCheckProxy;
        // Without a status proxy no callback ever fires, so the host never reaches its next step.
        if (statusCheckProxy == null) {
            logD("agreement start with null statusCheckProxy");
            return;
        }
        // Everything after this call runs inside the result callback, which the proxy may invoke
        // later rather than immediately.
        statusCheckProxy.checkAgreementStatus(new IAgreementStatusCallback() {
            @Override
            public void onCheckAgreementStatusResult(boolean isAgreed, FusionAgreementContentBean contentBean) {
                // With no content bean the terms count as accepted: the agree callback runs, then
                // the next step, with no permissions to check.
                if (contentBean == null) {
                    logD("onCheck agreement status result fail : contentBean is null");

                    dispatchAgree();
                    dispatchNext();
                    return;
                }

                // Already agreed: the agree callback fires on every start, then the same
                // permission decision as the dialog path below is made.
                if (isAgreed) {
                    dispatchAgree();
                    // 如果设置不检查权限 或者  当前合规内容没有申请权限
                    if (!checkPermission || contentBean.getPermissions() == null) {
                        dispatchNext();
                    } else {
                        // 如果需要申请权限
                        checkPermissions(contentBean);
                    }

                    return;
                }

                // Not yet agreed, so a dialog is needed.
                final IAgreementDialogProxy dialogProxy = agreementDialogProxy;
                // With no dialog proxy, or a null dialog further down, the flow stops here with
                // only a log line.
                if (dialogProxy == null) {
                    logD("try show agreement dialog but dialog proxy is null");
                    return;
                }

                final IAgreementDialog dialog = dialogProxy.createAgreementDialog(contentBean);
                if (dialog != null) {
                    // First lambda is the accept action: agree callback, then report acceptance to
                    // the status proxy, then the permission branch; the second lambda handles
                    // refusal.
                    dialog.show(
                            () -> {
                                dispatchAgree();

                                statusCheckProxy.onAgreementAgree(contentBean);

                                if (!checkPermission || contentBean.getPermissions() == null) {
                                    dispatchNext();
                                } else {
                                    checkPermissions(contentBean);
                                }
                            },
                            () -> dispatchDenied()
                    );
                } else {
                    logD("try show agreement dialog but dialog proxy return null dialog");
                }
            }
        });
    }

    /**
     * 拒绝
     */
    private boolean dispatchDenied() {
        // Returns the denied callback's answer, or false when none is registered.
        final IAgreementDialog.IOnDenied callback = onDeniedCallback;
        if (callback != null) {
            return callback.onDenied();
        }

        return false;
    }

    /**
     * 同意
     */
    private void dispatchAgree() {
        final IAgreementDialog.IOnAgree callback = onAgreeCallback;
        if (callback != null) {
            callback.onAgree();
        }
    }

    /**
     * 同意后 进入下一个流程
     */
    private void dispatchNext() {
        final IAgreementOnNextStepCallback callback = onNextStepCallback;
        if (callback != null) {
            callback.onNextStep();
        }
    }

    /**
     * 检查权限状态
     */
    public void checkPermissions(FusionAgreementContentBean contentBean) {
        // Public so a host can run the permission step on its own; every early exit dispatches the
        // next step so the flow never stalls on missing data.
        if (contentBean == null) {
            dispatchNext();
            return;
        }

        final FusionAgreementContentBean.FusionPermissionBean permissionBean = contentBean.getPermissions();
        if (permissionBean == null) {
            dispatchNext();
            return;
        }

        // android 6.0 以下不需要处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permission prompts start at API 23 (M); below that, nothing is requested and
            // the flow moves on.
            dispatchNext();
            return;
        }

        List<FusionAgreementContentBean.FusionPermissionItem> items = permissionBean.getItems();
        if (items == null || items.isEmpty()) {
            dispatchNext();
            return;
        }

        List<String> permissions = new ArrayList<>();

        // 选择本次申请的权限
        for (FusionAgreementContentBean.FusionPermissionItem item : items) {
            // realName holds one permission or a comma-separated list: "A, B" is split and trimmed
            // to "A" and "B", while a single name is added untrimmed; duplicates are kept.
            String realName = item.getRealName();
            if (!TextUtils.isEmpty(realName)) {

                if (realName.contains(",")) {
                    try {
                        String[] splitStr = realName.split(",");
                        if (splitStr.length > 0) {
                            for (String str : splitStr) {
                                permissions.add(str.trim());
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    permissions.add(realName);
                }

            }
        }
        logD("check permissions start with permissions : " + TextUtils.join("; ", permissions));
        // Empty when every item lacked a realName.
        if (permissions.isEmpty()) {
            dispatchNext();
            return;
        }

        // 未获取的权限
        List<String> deniedPermission = new ArrayList<>();
        // 检查是否有权限未获取
        for (String permission : permissions) {
            // Keeps only permissions not yet granted; for example, three listed with two granted
            // leaves one to request.
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                deniedPermission.add(permission);
            }
        }
        // 当前权限都已经获取
        if (deniedPermission.isEmpty()) {
            dispatchNext();
            return;
        }

        // 处理 访问请求方式
        final IPermissionRequestStrategyProxy strategyProxy = permissionRequestStrategyProxy;
        if (strategyProxy != null) {
            // A strategy proxy can veto the request by returning false, which skips straight to
            // the next step; with no proxy the request goes ahead.
            if (!strategyProxy.onRequestPermission(permissionBean)) {
                dispatchNext();
                return;
            }
        }

        // The intro dialog appears only if the content asks for it and the proxy returns a dialog.
        // The request then waits for onConfirm, so an unconfirmed dialog holds the flow there.
        final boolean showPermissionIntro = contentBean.isShowPermissionIntro();
        boolean show = false;
        IPermissionsDialog dialog = null;
        if (showPermissionIntro) {
            if (permissionsDialogProxy != null) {
                dialog = permissionsDialogProxy.createPermissionsDialog(permissionBean);
                if (dialog != null) {
                    show = true;
                }
            }
        }
        if (show) {
            dialog.show(new IPermissionsDialogConfirm() {
                @Override
                public void onConfirm() {
                    checkRequestPermission(deniedPermission, contentBean);
                }
            });
        } else {
            // 申请权限
            checkRequestPermission(deniedPermission, contentBean);
        }
    }

    /**
     * 检查是否需要申请权限
     */
    private void checkRequestPermission(List<String> deniedPermission, FusionAgreementContentBean contentBean) {
        // A null or empty list goes straight to the next step.
        if (deniedPermission == null || deniedPermission.isEmpty()) {
            dispatchNext();
            return;
        }

        // 检测是否需要主动申请权限
        boolean requestPermission = contentBean != null && contentBean.isRequestPermission();
        // If the content does not ask for an active request, the missing permissions are left as
        // they are and the flow continues.
        if (requestPermission) {
            String[] denied = deniedPermission.toArray(new String[0]);
            // Guard for Activity.requestPermissions, which needs API 23; calls from
            // checkPermissions have already returned below that level. After the request, the flow
            // resumes only through onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(denied, CODE_REQUEST_PERMISSIONS);
            }
        } else {
            dispatchNext();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onCheckPermissionResult(requestCode, permissions, grantResults);
    }

    private void onCheckPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues no matter what grantResults hold, so refused permissions do not block the next
        // step.
        if (requestCode == CODE_REQUEST_PERMISSIONS) {
            dispatchNext();
        }
    }

    /**
     * Releases the status-check and both dialog proxies; the permission strategy proxy gets no
     * call here.
     */
    public void onDestroy() {
        final IAgreementStatusCheckProxy statusCheckProxy = this.statusCheckProxy;
        if (statusCheckProxy != null) {
            statusCheckProxy.onDestroy();
        }
        final IAgreementDialogProxy agreementDialogProxy = this.agreementDialogProxy;
        if (agreementDialogProxy != null) {
            agreementDialogProxy.onDestroy();
        }
        final IPermissionsDialogProxy permissionsDialogProxy = this.permissionsDialogProxy;
        if (permissionsDialogProxy != null) {
            permissionsDialogProxy.onDestroy();
        }
    }

    private void logD(String log) {
        FusionLog.d(TAG, log);
    }
}
