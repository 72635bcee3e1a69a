/*
 * Implements the SDK entry interface as a lazily created singleton that forwards host lifecycle
 * calls to managers and builds a new worker object on every factory call. The host calls
 * onApplicationCreate first so the utility components get the application context, then
 * onAgreementAccept to start the Jg auth and push managers, then forwards game Activity callbacks,
 * most of which go to ZgUserManager. initWorker stores its Activity in a weak reference that
 * logoutSilentWorker reads later, so the silent logout worker only gets an Activity after
 * initWorker has run. The two mapper fields are plain holders the host sets and reads back.
 */
package com.zg.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;

import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.order.FusionCheckOrderResult;
import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.IFusionBusinessWorker;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.fusion.http.base.IFusionNetClient;
import com.zg.fusion.work.base.IFusionWorkClient;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.sdk.bean.pay.ZgPayResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.ex.params.ZgExParamsManager;
import com.zg.sdk.exit.ZgExitWorker;
import com.zg.sdk.global.ZgGlobalListenerManager;
import com.zg.sdk.init.ZgInitWorker;
import com.zg.sdk.jg.auth.IJgAuthInitCallback;
import com.zg.sdk.jg.auth.JgAuthManager;
import com.zg.sdk.jg.push.JgPushManager;
import com.zg.sdk.pay.IGetPayUrlWorkerCallback;
import com.zg.sdk.pay.ZgPayWorker;
import com.zg.sdk.user.ZgLoginWorker;
import com.zg.sdk.user.ZgLogoutWorker;
import com.zg.sdk.user.ZgRealNameWorker;
import com.zg.sdk.user.ZgUserManager;
import com.zg.sdk.user.logout.IZgLogoutListener;
import com.zg.sdk.user.logout.ZgLogoutSilentWorker;
import com.zg.sdk.utils.ZgUtilComponents;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 各组件的扩展函数对外实现的方法聚合类。
 */
public class ZgSdkImpl implements IZgSdk {

    //region 基础管理和其他内部属性
    private static final String TAG = "ZgSdkImpl";

    /**
     * Private, so getInstance is the only way to get an object of this class.
     */
    private ZgSdkImpl() {
    }

    /**
     * Holder is initialized by the JVM only on the first call here, so the instance is created
     * lazily, and class initialization guarantees one instance even when threads call this at the
     * same time.
     */
    public static ZgSdkImpl getInstance() {
        return Holder.instance;
    }

    private static final class Holder {
        private static final ZgSdkImpl instance = new ZgSdkImpl();
    }
    //endregion

    //region 生命周期相关的方法

    @Override
    public void onApplicationCreate(Application app, IFusionNetClient netClient, IFusionWorkClient workClient) {
        //工具类需要在自己的Application中统一初始化，并使用统一的上下文
        ZgUtilComponents.init(app.getApplicationContext());
    }

    /**
     * Starts the Jg auth manager with a callback that only logs the outcome, then starts the push
     * manager on the next line whatever that callback reports; neither result is passed back to
     * the host.
     */
    @Override
    public void onAgreementAccept(Application application) {
        //初始化极光服务
        //认证服务
        JgAuthManager.getInstance().initApplication(application, new IJgAuthInitCallback<Void>() {
            @Override
            public void onFail(String code, String msg) {
                // Failure is only logged; the code and msg are printed as the auth manager
                // supplied them.
                logD("jg auth manager init fail code : " + code + " msg : " + msg);
            }

            @Override
            public void onSuccess(Void data) {
                logD("jg auth manager init success");
            }
        });
        JgPushManager.getInstance().initApplication(application);
    }

    @Override
    public void onGameActivityCreate(Activity activity) {
        ZgUserManager.getInstance().onCreate(activity);
    }

    /**
     * Start and stop do nothing; only create, resume, pause, destroy and configuration changes
     * reach ZgUserManager.
     */
    @Override
    public void onGameActivityStart(Activity activity) {

    }

    @Override
    public void onGameActivityResume(Activity activity) {
        ZgUserManager.getInstance().onResume(activity);
    }

    @Override
    public void onGameActivityPause(Activity activity) {
        ZgUserManager.getInstance().onPause(activity);
    }

    @Override
    public void onGameActivityStop(Activity activity) {

    }

    @Override
    public void onGameActivityDestroy(Activity activity) {
        ZgUserManager.getInstance().onDestroy(activity);
    }

    //endregion

    //region funcs

    //region static extend fields

    private WeakReference<Activity> actReference;

    /**
     * Holds whatever the host last set; getCheckOrderWorkerMapper returns null until a setter has
     * been called.
     */
    private IFusionFunction<Map<String, String>, IFusionWorker<FusionBaseResponse<FusionCheckOrderResult>>>
            checkOrderWorkerMapper;

    /**
     * Same as the field above: null until setCreatePayUrlWorkerMapper runs, returned unchanged by
     * its getter.
     */
    private IGetPayUrlWorkerCallback createPayUrlWorkerMapper;

    //endregion

    @Override
    public void setCheckOrderWorkerMapper(IFusionFunction<Map<String, String>, IFusionWorker<FusionBaseResponse<FusionCheckOrderResult>>> mapper) {
        // Overwrites any earlier mapper; passing null clears it.
        checkOrderWorkerMapper = mapper;
    }

    @Override
    public void setCreatePayUrlWorkerMapper(IGetPayUrlWorkerCallback mapper) {
        createPayUrlWorkerMapper = mapper;
    }

    @Override
    public IFusionFunction<Map<String, String>, IFusionWorker<FusionBaseResponse<FusionCheckOrderResult>>> getCheckOrderWorkerMapper() {
        return checkOrderWorkerMapper;
    }

    @Override
    public IGetPayUrlWorkerCallback getCreatePayUrlWorkerMapper() {
        return createPayUrlWorkerMapper;
    }

    @Override
    public IFusionBusinessWorker<Void> initWorker(Activity activity) {
        // Held weakly so this singleton does not keep a finished Activity alive; each call
        // replaces the previous reference, and logoutSilentWorker reads it.
        actReference = new WeakReference<>(activity);
        return new ZgInitWorker(activity);
    }

    /**
     * Like the other factory methods, this returns a new worker per call and passes the Activity
     * straight to its constructor.
     */
    @Override
    public IFusionBusinessWorker<ZgUserInfo> loginWorker(Activity activity) {
        return new ZgLoginWorker(activity);
    }

    @Override
    public IFusionBusinessWorker<Void> logoutWorker(Activity activity) {
        return new ZgLogoutWorker(activity);
    }

    @Override
    public IFusionBusinessWorker<Void> logoutSilentWorker() {
        WeakReference<Activity> actReference = this.actReference;
        // The field is copied into a local once so the null check and get act on the same
        // reference; the Activity is null if initWorker was never called or the Activity has been
        // garbage-collected, and that null goes to the worker as is.
        Activity activity = actReference != null ? actReference.get() : null;
        return new ZgLogoutSilentWorker(activity);
    }

    @Override
    public IFusionBusinessWorker<ZgRealNameInfo> realNameInfoWorker(Activity activity) {
        return new ZgRealNameWorker(activity);
    }

    @Override
    public IFusionBusinessWorker<ZgPayResultInfo> payWorker(Activity activity, CommonPayParamInfo payParamInfo, CommonMakeOrderResult orderInfo, String notifyUrl) {
        // All four arguments are passed unchanged to ZgPayWorker; nothing is checked here.
        return new ZgPayWorker(activity, payParamInfo, orderInfo, notifyUrl);
    }

    @Override
    public IFusionBusinessWorker<Void> exitWorker(Activity activity) {
        return new ZgExitWorker(activity);
    }

    @Override
    public void setLogoutListener(IZgLogoutListener listener) {
        // Registration is left to ZgGlobalListenerManager; this class keeps no reference to the
        // listener.
        ZgGlobalListenerManager.getInstance().registerUserLogoutListener(listener);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration configuration) {
        ZgUserManager.getInstance().onConfigurationChanged(activity, configuration);
    }

    @Override
    public void setExParams(Map<String, String> exParams) {
        // The map goes straight to ZgExParamsManager.initExParams without copying or checks here.
        ZgExParamsManager.getInstance().initExParams(exParams);
    }

    //endregion

    //region 版本
    // 版本，此处请参照发版信息
    private static final String CHANNEL_VERSION = "1.2.18";
    // 版本号, 此处参照CHANNEL_VERSION。
    private static final int CHANNEL_VERSION_INT = 21;
    //endregion
    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    @Override
    public int getChannelVersionInt() {
        // The integer code is kept in step with the version name by hand; nothing here derives one
        // from the other.
        return CHANNEL_VERSION_INT;
    }

    //region 其他工具方法

    private void logD(String msg) {
        // All internal logging goes through FusionLog under this class's TAG.
        FusionLog.d(TAG, msg);
    }

    //endregion
}
