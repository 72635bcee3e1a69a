/*
 * Runs SDK startup once per process and fans its result out to every caller that asked while it
 * was running. The check-and-set on the state flags happens under initStateLock: a finished init
 * answers at once, a running one queues the callback, and otherwise one chain starts. The chain
 * fetches the URL config, falling back to the local copy, initializes the URL manager and then the
 * channel. Next it calls the init API, stores tracking parameters, and optionally shows a notice
 * and a force-update dialog. Every path ends in dispatchInitSuccess or dispatchInitFail, which
 * reset initInProgress and drain the queued callbacks.
 */
package com.zg.fusion.init;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.constant.FusionErrorCode;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.work.FusionDisposedWorkGuide;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.bean.init.FusionCheckUpdateResultBean;
import com.zg.fusion.bean.init.FusionInitResultBean;
import com.zg.fusion.bean.init.FusionUrlResultBean;
import com.zg.fusion.channel.IFusionChannel;
import com.zg.fusion.error.init.FusionInitErrorList;
import com.zg.fusion.http.api.FusionWorkApi;
import com.zg.fusion.init.notice.FusionInitNoticeHelper;
import com.zg.fusion.init.update.FusionUpdateHelper;
import com.zg.fusion.utils.initable.FusionParamUtil;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.source.IFusionWorkDispatcher;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FusionInitializer {

    /**
     * initSuc is set to true only in dispatchInitSuccess; once set, later startInit calls return
     * at once.
     */
    private volatile boolean initSuc = false;
    /**
     * Guarded by initStateLock; it stays true from the call that starts a chain until that chain
     * reports success or failure.
     */
    private boolean initInProgress = false;
    private final Object initStateLock = new Object();

    /**
     * Handle of the latest init chain, kept so a later start can dispose it.
     */
    private IFusionDisposable work;
    /**
     * Callbacks waiting for the running init; guarded by initStateLock and emptied on every
     * success or failure.
     */
    private final List<IFusionBusinessCallbackWrap<Void>> callbackList = new ArrayList<>();

    private FusionInitNoticeHelper noticeHelper;
    private FusionUpdateHelper updateHelper;

    private FusionInitializer() {
    }

    private static final String TAG = "Fusion-init";

    /**
     * 开始初始化<br>
     */
    public void startInit(Activity act, final IFusionChannel channel, IFusionBusinessCallbackWrap<Void> callback) {
        //0. start any initialization
        logD("0. init start with channel : " + channel + "act : " + act + " callback : " + callback);

        // Holding the lock across the checks and the flag change means two concurrent calls start
        // one chain, and the second caller is queued instead.
        synchronized (initStateLock) {
            //1. if already init success, just call callback.onSuccess and break init progress
            if (this.initSuc) {
                logD("1. init already success, call callback and return");
                if (callback != null) {
                    // The callback runs while the lock is held, so a callback that blocks delays
                    // other startInit and isInitSuccess calls.
                    callback.onSuccess(null);
                }
                return;
            }

            //2. just save callback and break init progress if already in init progress
            if (this.initInProgress) {
                logD("2. init already in progress, add callback to callback list");
                saveCallback(callback);
                return;
            }

            //3. save callback
            logD("3. add callback to callback list");
            saveCallback(callback);
            //4. change state
            initInProgress = true;
        }

        //5. dispose the previous work
        if (work != null) {
            // The channel callbacks below check isDisposed, so a chain disposed here can no longer
            // report a channel result.
            work.dispose();
        }

        //4. start impl init progress and save work
        logD("4. init real start");
        //目前网络请求都放在子线程
        logD("4.1 start init channel");
        logD("4.2 start get url config");

        // Read once and reused for the settings and init requests.
        final String channelName = channel.getChannelName();
        final String channelVersion = channel.getChannelVersion();

        //4.2 get url config
        work = FusionWorkApi.getGetSettingWorker(channelName, channelVersion)
                .map(fusionUrlResultBean -> {//save
                    logD("4.2.1 try save url config to local");
                    // A successful remote config is cached so a later failed fetch can fall back
                    // to it.
                    FusionUrlsManager.saveToLocal(fusionUrlResultBean);
                    return fusionUrlResultBean;
                })
                .onErrorReturn(throwable -> {//try fromLocal
                    logD("4.2.2 get url config fail, try get from local");
                    FusionUrlResultBean urlBean = FusionUrlsManager.getFromLocal();
                    // With no cached copy, the empty sentinel is passed on and turned into
                    // ERROR_SERVICE_CONFIG_NULL_OR_EMPTY by the next step.
                    return urlBean != null ? urlBean : FusionUrlResultBean.empty;
                })
                .map(fusionUrlResultBean -> {//store url

                    //4.3 wait channel init done
                    logD("4.3 wait channel init finish");

                    //if null, throw
                    if (fusionUrlResultBean != null && fusionUrlResultBean != FusionUrlResultBean.empty) {
                        //init sdk
                        FusionUrlsManager.getInstance().init(fusionUrlResultBean);
                    } else {
                        // Throwing here skips channel init and the init API and lands in the final
                        // error handler, which fails every queued callback.
                        throw new FusionCommonError(FusionInitErrorList.ERROR_SERVICE_CONFIG_NULL_OR_EMPTY);
                    }
                    return fusionUrlResultBean;
                })
                .reportOn(IFusionSchedulers.main)
                .flatMap(fusionUrlResultBean -> FusionWork.create(new FusionDisposedWorkGuide<FusionUrlResultBean>() {
                    @Override
                    protected void guideWorkActual(final IFusionWorkDispatcher<? super FusionUrlResultBean> dispatcher) throws Throwable {

                        // Placed after reportOn(IFusionSchedulers.main), so the channel's own init
                        // is started from the main scheduler.
                        channel.init(act, new IFusionBusinessCallbackWrap<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                if (isDisposed()) {
                                    return;
                                }
                                //4.1.1 channel success
                                logD("4.1.1 init channel success");
                                // The URL bean is passed on unchanged; the next step uses this
                                // emission only as the signal that the channel is ready.
                                dispatcher.dispatch(fusionUrlResultBean);
                                dispatcher.finish();
                            }

                            @Override
                            public void onFail(String errorCode, String errorMsg) {
                                if (isDisposed()) {
                                    return;
                                }
                                //4.1.2 channel fail
                                logD("4.1.2 init channel fail");

                                logD("4.1.2.2 dispatch init fail");
                                // The channel's code and message are wrapped in a
                                // FusionCommonError and reach the final error handler.
                                dispatcher.error(new FusionCommonError(new ErrorBean(errorCode, errorMsg)));
                            }
                        });
                    }
                }))
                .reportOn(IFusionSchedulers.io)
                .flatMap(fusionUrlResultBean -> {//get config
                    //4.4 call init api
                    logD("4.4 channel init success, now start call init api");
                    // The init API runs only after channel init has succeeded; the URL bean is
                    // dropped here.
                    return FusionWorkApi.getFusionInitWorker(channelName, channelVersion);
                })
                .map(fusionInitResultBean -> {
                    logD("4.4.1 call init api next, save param to local");
                    String tfPlanid = fusionInitResultBean.getTfPlanid();
                    String tfPfname = fusionInitResultBean.getTfPfname();
                    String packageId = fusionInitResultBean.getPackageId();
                    String curPayUrl = fusionInitResultBean.getPayUrl();
                    // Tracking and pay parameters are stored before any notice or update step, so
                    // they are saved even if the flow later stalls on a dialog.
                    FusionParamUtil.getInstance().updateTfParams(tfPlanid, tfPfname, packageId, curPayUrl);
                    return fusionInitResultBean;
                })
                .workOn(IFusionSchedulers.io)
                .reportOn(IFusionSchedulers.main)
                .work(fusionInitResultBean -> {
                    logD("5. call init api success");
                    if (fusionInitResultBean != null) {
                        FusionInitResultBean.InitNoticeBean initNotice = fusionInitResultBean.getInitNotice();
                        // Without a notice the update check starts at once; with one it waits
                        // until the notice is dismissed.
                        if (initNotice == null) {
                            //5.2 empty notice, start check update
                            logD("5.2 empty notice, start check update");
                            checkUpdate(act, channel);
                        } else {
                            //5.3 not empty notice, show notice page
                            logD("5.3 show notice page");
                            showNotice(act, channel, initNotice);
                        }
                    } else {
                        //5.1 call success but result is null, dispatch fail
                        logD("5.1 init api success but result is null, dispatch fail");
                        // A null result counts as failure with ERROR_UNKNOWN.
                        dispatchInitFail(FusionErrorCode.ERROR_UNKNOWN);
                    }
                }, e -> {
                    logD("5.0 error happened in init progress");
                    // Any error from the chain, including the config and channel errors above,
                    // fails all queued callbacks.
                    dispatchInitFail(e);
                });
    }

    /**
     * 显示公告<br>
     */
    private void showNotice(final Activity act, final IFusionChannel channel, FusionInitResultBean.InitNoticeBean initNotice) {
        logD("6. start show notice");
        // The previous notice is dismissed first, so the helper field tracks only the notice shown
        // now.
        if (noticeHelper != null) {
            logD("6.1 call old notice helper dismiss");
            noticeHelper.dismiss();
        }

        noticeHelper = new FusionInitNoticeHelper();
        // Init continues only after the user closes the notice.
        noticeHelper.setDismissCallback(() -> {
            //to guide dispatch success
            logD("6.2 notice page finish, start check update");
            checkUpdate(act, channel);
        });

        // Orientation picks between the portrait and landscape notice content from the URL config.
        boolean isPortrait = act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        String notice = FusionUrlsManager.getInstance().getNotice(isPortrait);
        noticeHelper.showNotice(act, initNotice, notice);
    }

    /**
     * 检查更新<br>
     */
    private void checkUpdate(final Activity act, final IFusionChannel channel) {
        logD("7. start check update");

        FusionWorkApi.getFusionCheckUpdateWorker(channel.getChannelName(), channel.getChannelVersion())
                .workOn(IFusionSchedulers.io)
                .reportOn(IFusionSchedulers.main)
                .work(bean -> {
                    logD("7.2 check update success");
                    // Force update needs a non-null bean that reports success, with non-null data
                    // and a non-null spread; for example, a success with data but no spread
                    // dispatches success.
                    boolean needForceUpdate = true;
                    if (bean == null || !bean.isSuccess() || bean.getData() == null) {
                        needForceUpdate = false;
                    }
                    if (!needForceUpdate || bean.getData().getSpread() == null) {
                        needForceUpdate = false;
                    }
                    if (needForceUpdate) {
                        //7.2.2 need force update, show force update dialog and
                        // no longer dispatch success if force update
                        logD("7.2.2 need to force update, show force update dialog and no longer need to dispatch success if force update");
                        // Success is not dispatched here; it waits for the update dialog to be
                        // dismissed.
                        showUpdateApk(act, channel, bean.getData().getSpread());
                    } else {
                        //7.2.1 no need force update, just dispatch success
                        logD("7.2.1 no need to force update, dispatch success");
                        dispatchInitSuccess();
                    }
                }, throwable -> {
                    //7.1 check update error, just dispatch success
                    logD("7.1 check update error, dispatch success");
                    // A failed update check does not fail init.
                    dispatchInitSuccess();
                });
    }

    /**
     * 启动更新<br>
     */
    private void showUpdateApk(Activity act, IFusionChannel channel, FusionCheckUpdateResultBean.SpreadBean spreadBean) {
        // One helper is reused, and its dismiss listener is replaced on each call.
        if (updateHelper == null) {
            updateHelper = new FusionUpdateHelper();
        }
        // Closing the force-update dialog completes init as a success.
        updateHelper.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                //强更弹窗取消的时候直接dispatch
                dispatchInitSuccess();
            }
        });
        updateHelper.updateApk(act, spreadBean);
    }

    /**
     * 初始化是否成功过<br>
     */
    public boolean isInitSuccess() {
        synchronized (initStateLock) {
            return initSuc;
        }
    }

    /**
     * 返回初始化成功<br>
     */
    private void dispatchInitSuccess() {
        //6. save init suc state true, close init progress, and dispatch all callback onSuccess
        synchronized (initStateLock) {
            // initSuc is set before the callbacks run, so a callback that calls startInit again is
            // answered directly and does not add to the list being iterated.
            initSuc = true;
            initInProgress = false;
            Iterator<IFusionBusinessCallbackWrap<Void>> iterator = callbackList.iterator();
            while (iterator.hasNext()) {
                IFusionBusinessCallbackWrap<Void> call = iterator.next();
                try {
                    call.onSuccess(null);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Each callback is removed even if it throws, so the list is empty afterwards.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 返回初始化失败<br>
     */
    private void dispatchInitFail(Throwable throwable) {
        // Converts the throwable into a code and message for the String-based overload.
        ErrorBean errorBean = FusionThrowableErrorParse.parseError(throwable);
        dispatchInitFail(errorBean);
    }

    /**
     * 返回初始化失败<br>
     */
    private void dispatchInitFail(ErrorBean errorBean) {
        // A null error bean is reported as ERROR_UNKNOWN.
        if (errorBean == null) {
            errorBean = FusionErrorCode.ERROR_UNKNOWN;
        }
        dispatchInitFail(errorBean.getCode(), errorBean.getMsg());
    }

    /**
     * 返回初始化失败<br>
     */
    private void dispatchInitFail(String errorCode, String errorMsg) {
        //save state change, and dispatch fail
        synchronized (initStateLock) {
            //6. save init suc state false, close init progress, and dispatch all callback onFail
            //   (from a copy: a callback may start init again, which saves its callback anew)
            initSuc = false;
            initInProgress = false;
            Iterator<IFusionBusinessCallbackWrap<Void>> iterator = new ArrayList<>(callbackList).iterator();
            // Clearing before the callbacks run keeps any callback saved by a re-entrant startInit
            // for the new run; the iterator.remove below only touches the copy.
            callbackList.clear();
            while (iterator.hasNext()) {
                IFusionBusinessCallbackWrap<Void> call = iterator.next();
                try {
                    call.onFail(errorCode, errorMsg);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 保存一个初始化结束的回调<br>
     */
    private void saveCallback(IFusionBusinessCallbackWrap<Void> callback) {
        // Null callbacks are ignored, so init can be started without a listener.
        if (callback != null) {
            callbackList.add(callback);
        }
    }

    /**
     * The holder class is loaded on first getInstance call, which lazily creates a single instance
     * with the JVM's class-initialization guarantees.
     */
    private static final class Holder {
        private static final FusionInitializer instance = new FusionInitializer();
    }

    public static FusionInitializer getInstance() {
        return Holder.instance;
    }

    private void logD(String msg) {
        FusionLog.d(TAG, msg);
    }
}
