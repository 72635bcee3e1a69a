/*
 * The fusion SDK's facade for the host. The Application's calls start the utilities the layer
 * needs, feed activity lifecycles to FusionGlobalLifecycleManager, hand the OAID lookup the
 * channel's proxy and let the channel set itself up. Once the user has accepted the privacy
 * agreement (onAgreementAccept) the device parameters start and the channel may start its own
 * services. The game activity's lifecycle is forwarded to the channel, and each job (init, login,
 * pay, role data, logout, exit, real-name info) is a worker that runs its manager or the channel
 * when work() is called.
 */
package com.zg.fusion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.business.worker.IFusionBusinessWorker;
import com.zg.common.base.constant.FusionErrorCode;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.global.FusionGlobalLifecycleManager;
import com.zg.common.base.oaid.FusionOaidManager;
import com.zg.common.base.utils.initable.CommonFileUtils;
import com.zg.common.base.utils.initable.CommonSp;
import com.zg.common.base.utils.initable.FusionContextUtil;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.common.base.utils.initable.privacy.FusionCommonParamUtil;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.bean.pay.FusionPayResultInfo;
import com.zg.fusion.bean.user.FusionUserInfo;
import com.zg.fusion.channel.FusionChannelManager;
import com.zg.fusion.channel.IFusionChannel;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.init.FusionInitializer;
import com.zg.fusion.interfaces.IFusionSdk;
import com.zg.fusion.interfaces.global.IFusionGlobalLogoutListener;
import com.zg.fusion.interfaces.global.IFusionUserSwitchListener;
import com.zg.fusion.pay.FusionPayManager;
import com.zg.fusion.user.FusionUserManager;
import com.zg.fusion.utils.initable.FusionFileUtils;

public class FusionSdk implements IFusionSdk {

    private static final String TAG = "FusionSdk";

    /**
     * Set in onApplicationCreate; while it is null, onAgreementAccept does nothing and doesn't
     * mark the agreement accepted.
     */
    private Application application;
    /**
     * Guards onAgreementAccept so its body runs at most once per process.
     */
    private boolean agreementAccepted = false;

    private FusionSdk() {
    }

    /**
     * Lazily created singleton via the holder class; getInstance is the only way to reach it.
     */
    private static final class Holder {
        private static final FusionSdk instance = new FusionSdk();
    }

    public static FusionSdk getInstance() {
        return Holder.instance;
    }

    /**
     * Looked up on every call rather than cached, so all forwarding follows whichever channel
     * FusionChannelManager currently returns.
     */
    private IFusionChannel channel() {
        return FusionChannelManager.getInstance().getChannel();
    }

    // ----------------------- Application -----------------------

    @Override
    public void onAttachBaseContext(Context base) {
        // Only forwards; none of the utilities set up in onApplicationCreate are initialized by
        // this call.
        channel().onAttachBaseContext(base);
    }

    @Override
    public void onApplicationCreate(Application application) {
        // Stored first; onAgreementAccept needs it, and the utilities below all take this same
        // Application.
        this.application = application;
        // The utilities are initialized before the channel is asked to do anything, so channel
        // code called further down can use them.
        FusionManifestUtil.getInstance().init(application);
        FusionResUtil.getInstance().init(application);
        FusionLog.init(application);
        FusionContextUtil.getInstance().init(application);
        CommonSp.init(application);
        CommonFileUtils.init(application);
        FusionFileUtils.init(application);
        // From here on every Activity's lifecycle reaches FusionGlobalLifecycleManager, not only
        // the game activity forwarded below.
        application.registerActivityLifecycleCallbacks(FusionGlobalLifecycleManager.getInstance());

        IFusionChannel channel = channel();
        // The OAID manager gets the channel's proxy before the channel's own onApplicationCreate
        // runs.
        FusionOaidManager.getInstance().init(channel.getOaidProxy());
        channel.onApplicationCreate(application);
    }

    /**
     * 用户同意隐私协议后调用 (ZgFusionAgreementGlobal), 只执行一次:
     * 开始收集设备参数, 渠道开始它自己的服务
     */
    public synchronized void onAgreementAccept() {
        // Synchronized together with the flag, so concurrent callers run the body once; a call
        // before onApplicationCreate returns without setting the flag, so a later call still
        // works.
        if (agreementAccepted || application == null) {
            return;
        }
        agreementAccepted = true;
        FusionLog.d(TAG, "agreement accepted");
        // Device parameters are collected only from this point, and the channel hears about
        // acceptance after they are set up.
        FusionCommonParamUtil.getInstance().init(application);
        channel().onAgreementAccept(application);
    }

    // ----------------------- Activity -----------------------

    @Override
    public void onCreate(Activity activity) {
        // the game activity is only reached through the agreement page, so the agreement was
        // accepted even when this process was started straight into the game activity
        onAgreementAccept();
        // The channel sees onCreate only after acceptance has been handled above.
        channel().onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        channel().onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        channel().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        channel().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        channel().onStop(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        channel().onRestart(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        channel().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        channel().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        channel().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        channel().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        channel().onConfigurationChanged(activity, newConfig);
        // The channel is told first, then FusionGlobalLifecycleManager dispatches the change.
        FusionGlobalLifecycleManager.getInstance().dispatchOnConfigureChange(activity, newConfig);
    }

    // ----------------------- listeners -----------------------

    @Override
    public void setGlobalLogoutListener(IFusionGlobalLogoutListener listener) {
        // Stored on FusionUserManager, which also runs the login and logout jobs below.
        FusionUserManager.getInstance().setGlobalLogoutListener(listener);
    }

    @Override
    public void setUserSwitchListener(IFusionUserSwitchListener listener) {
        FusionUserManager.getInstance().setUserSwitchListener(listener);
    }

    // ----------------------- jobs -----------------------

    @Override
    public IFusionBusinessWorker<Void> initWorker(Activity activity) {
        // Each *Worker method returns a new worker and nothing runs until its work() is called;
        // the Activity is captured and used then.
        return newWorker(callback -> FusionInitializer.getInstance().startInit(activity, channel(), callback));
    }

    @Override
    public IFusionBusinessWorker<FusionUserInfo> loginWorker(Activity activity) {
        return newWorker(callback -> FusionUserManager.getInstance().login(activity, callback));
    }

    @Override
    public String getChannelId() {
        return channel().getChannelId();
    }

    @Override
    public String getChannelName() {
        return channel().getChannelName();
    }

    @Override
    public String getChannelVersion() {
        return channel().getChannelVersion();
    }

    /**
     * 角色信息上报 : 先存到本地文件, 再读出上报; 第三个参数是用户id
     */
    @Override
    public IFusionBusinessWorker<Void> submitDataWorker(Activity activity, FusionSubmitDataInfo submitDataInfo, String userId) {
        return newWorker(callback -> {
            // These steps run on the thread that calls work(): the channel gets the role data
            // first, and its name and version are read now for the report.
            IFusionChannel channel = channel();
            channel.submitData(activity, submitDataInfo, userId);
            String channelName = channel.getChannelName();
            String channelVersion = channel.getChannelVersion();
            // Saves the data to a local file, reads it back by file name into a parameter map,
            // then reports it with that map's "action" entry; ThreadTransform runs the chain on
            // the io scheduler and delivers the result on the main one.
            FusionWorkApi.getSaveSubmitData2LocalWorker(submitDataInfo, userId)
                    .flatMap(fileName -> FusionWorkApi.getGetSubmitDataFromLocalWorker(fileName))
                    .flatMap(params -> FusionWorkApi.getSubmitDataWorker(params, channelName, channelVersion, params.get("action")))
                    .transform(new ThreadTransform<>())
                    .work(response -> {
                        // A successful response reports null as the Void result, a failed one
                        // passes its own code and message through, and a null response becomes
                        // ERROR_UNKNOWN.
                        if (response != null && response.isSuccess()) {
                            callback.onSuccess(null);
                        } else if (response != null) {
                            callback.onFail(response.getCode(), response.getMsg());
                        } else {
                            fail(callback, FusionErrorCode.ERROR_UNKNOWN);
                        }
                    }, throwable -> fail(callback, FusionThrowableErrorParse.parseError(throwable)));
        });
    }

    @Override
    public void submitData(Activity activity, FusionSubmitDataInfo submitDataInfo, String userId) {
        // Starts a fresh worker with no callback argument, so the outcome is not reported to the
        // caller.
        submitDataWorker(activity, submitDataInfo, userId).work();
    }

    @Override
    public IFusionBusinessWorker<FusionPayResultInfo> payWorker(Activity activity, CommonPayParamInfo payParamInfo) {
        // The user id is read when the job runs, not when payWorker is called, so a login in
        // between is picked up.
        return newWorker(callback -> FusionPayManager.getInstance()
                .pay(activity, payParamInfo, FusionUserManager.getInstance().getUserId(), callback));
    }

    @Override
    public boolean showExitDialog() {
        return channel().showExitDialog();
    }

    @Override
    public IFusionBusinessWorker<Void> logoutWorker(Activity activity) {
        return newWorker(callback -> FusionUserManager.getInstance().logout(activity, callback));
    }

    @Override
    public IFusionBusinessWorker<Void> exitWorker(Activity activity) {
        // Exit and the real-name lookup below are handled entirely by the channel.
        return newWorker(callback -> channel().exit(activity, callback));
    }

    @Override
    public IFusionBusinessWorker<ZgRealNameInfo> realNameInfoWorker(Activity activity) {
        return newWorker(callback -> channel().getRealNameInfo(activity, callback));
    }

    @Override
    public void notifyKickResult(String result) {
        channel().notifyKickResult(result);
    }

    // ----------------------- helpers -----------------------

    private interface IWork<T> {
        /**
         * A job that reports through the given callback; newWorker turns it into a worker.
         */
        void work(IFusionBusinessCallbackWrap<T> callback);
    }

    /**
     * A worker that runs the given job on work() and reports its callback once.
     */
    private static <T> IFusionBusinessWorker<T> newWorker(final IWork<T> job) {
        // Each call builds a separate anonymous worker, and workSafely hands the job that worker's
        // dispatchCallback().
        return new FusionBaseDisposableBusinessWorker<T>() {
            @Override
            public void workSafely() {
                job.work(dispatchCallback());
            }
        };
    }

    private static void fail(IFusionBusinessCallbackWrap<?> callback, ErrorBean errorBean) {
        // A null ErrorBean, including one returned by FusionThrowableErrorParse, is replaced with
        // ERROR_UNKNOWN, so onFail always gets a code and message.
        if (errorBean == null) {
            errorBean = FusionErrorCode.ERROR_UNKNOWN;
        }
        callback.onFail(errorBean.getCode(), errorBean.getMsg());
    }
}
