/*
 * Fluent builder that collects the activity, proxies, callbacks and permission flag and passes
 * them unchanged to the FusionAgreement constructor. Each setter returns the builder so calls
 * chain, and any field left unset reaches the agreement as null. defaultBuilder fills in the
 * Default proxy implementations bound to the given activity, leaving the three callbacks for the
 * caller to add before build.
 */
package com.zg.fusion.agreement;

import android.app.Activity;

import com.zg.fusion.agreement.impl.DefaultAgreementDialogProxy;
import com.zg.fusion.agreement.impl.DefaultAgreementStatusCheckProxy;
import com.zg.fusion.agreement.impl.DefaultPermissionRequestStrategyProxy;
import com.zg.fusion.agreement.impl.DefaultPermissionsDialogProxy;
import com.zg.fusion.agreement.proxy.IAgreementDialog;
import com.zg.fusion.agreement.proxy.IAgreementDialogProxy;
import com.zg.fusion.agreement.proxy.IAgreementOnNextStepCallback;
import com.zg.fusion.agreement.proxy.IAgreementStatusCheckProxy;
import com.zg.fusion.agreement.proxy.IPermissionRequestStrategyProxy;
import com.zg.fusion.agreement.proxy.IPermissionsDialogProxy;

/**
 * @Description : 融合 : 合规 自定义逻辑控制构造器
 */
public class FusionAgreementBuilder {
    private Activity activity;
    private IAgreementDialogProxy agreementDialogProxy;
    private IPermissionRequestStrategyProxy permissionRequestStrategyProxy;
    private IPermissionsDialogProxy permissionsDialogProxy;
    private IAgreementStatusCheckProxy statusCheckProxy;
    private IAgreementDialog.IOnDenied onDeniedCallback;
    private IAgreementDialog.IOnAgree onAgreeCallback;
    private IAgreementOnNextStepCallback onNextStepCallback;
    /**
     * Defaults to true, so permissions are checked unless a caller turns it off.
     */
    private boolean checkPermission = true;

    public FusionAgreementBuilder() {
    }

    /**
     * Passing false makes the built agreement skip the permission step after consent.
     */
    public FusionAgreementBuilder checkPermission(boolean val) {
        this.checkPermission = val;
        return this;
    }

    public FusionAgreementBuilder activity(Activity fusionActivity) {
        this.activity = fusionActivity;
        return this;
    }

    public FusionAgreementBuilder permissionsDialogProxy(IPermissionsDialogProxy permissionsDialogProxy) {
        this.permissionsDialogProxy = permissionsDialogProxy;
        return this;
    }

    public FusionAgreementBuilder agreementDialogProxy(IAgreementDialogProxy agreementDialogProxy) {
        this.agreementDialogProxy = agreementDialogProxy;
        return this;
    }

    public FusionAgreementBuilder statusCheckProxy(IAgreementStatusCheckProxy statusCheckProxy) {
        this.statusCheckProxy = statusCheckProxy;
        return this;
    }

    public FusionAgreementBuilder permissionRequestStrategyProxy(IPermissionRequestStrategyProxy permissionRequestStrategyProxy) {
        this.permissionRequestStrategyProxy = permissionRequestStrategyProxy;
        return this;
    }

    public FusionAgreementBuilder onDeniedCallback(IAgreementDialog.IOnDenied onDeniedCallback) {
        this.onDeniedCallback = onDeniedCallback;
        return this;
    }

    public FusionAgreementBuilder onAgreeCallback(IAgreementDialog.IOnAgree onAgreeCallback) {
        this.onAgreeCallback = onAgreeCallback;
        return this;
    }

    public FusionAgreementBuilder onNextStep(IAgreementOnNextStepCallback onNextStepCallback) {
        this.onNextStepCallback = onNextStepCallback;
        return this;
    }

    /**
     * Each call creates a new FusionAgreement; repeated calls on one builder share the same proxy
     * and callback instances.
     */
    public FusionAgreement build() {
        return new FusionAgreement(checkPermission, agreementDialogProxy,
                permissionsDialogProxy,
                statusCheckProxy,
                permissionRequestStrategyProxy,
                onDeniedCallback,
                onAgreeCallback,
                onNextStepCallback,
                activity);
    }

    public static FusionAgreementBuilder newBuilder() {
        return new FusionAgreementBuilder();
    }

    /**
     * 获取使用默认配置来构造的构造器
     */
    public static FusionAgreementBuilder defaultBuilder(Activity activity) {
        // Sets no callbacks, so without onNextStep the flow ends silently. Any default set here
        // can be replaced by a later setter call before build.
        return FusionAgreementBuilder.newBuilder()
                .activity(activity)
                .checkPermission(true)
                .statusCheckProxy(new DefaultAgreementStatusCheckProxy())
                .agreementDialogProxy(new DefaultAgreementDialogProxy(activity))
                .permissionsDialogProxy(new DefaultPermissionsDialogProxy(activity))
                .permissionRequestStrategyProxy(new DefaultPermissionRequestStrategyProxy(activity));
    }
}
