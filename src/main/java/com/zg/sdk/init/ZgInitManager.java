/*
 * Runs SDK initialisation once and fans its result out to every caller. init records the caller's
 * callback under initStateLock and, only for the first caller, starts a worker chain. That chain
 * tags push with the game and plan ids, fetches the init config, caches it locally, falls back to
 * the cached copy on failure and validates it. Then, on the main scheduler, it loads the account,
 * sets the support URL, notifies callbacks and downloads a logo. initSuc, initInProgress,
 * initResult and callbackList are shared state guarded by initStateLock. Success or failure
 * empties the callback list and clears initInProgress, so a later init after a failure starts a
 * fresh attempt.
 */
package com.zg.sdk.init;

import android.app.Activity;
import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.constant.FusionErrorCode;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.error.init.ZgInitErrorList;
import com.zg.sdk.http.api.ZgWorkApi;
import com.zg.sdk.jg.push.JgPushManager;
import com.zg.sdk.user.ZgUserAccountModule;
import com.zg.sdk.user.login.kefu.ZgKefuHelper;
import com.zg.sdk.utils.ZgFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZgInitManager {

    private static final String TAG = "ZgInitManager";

    public static ZgInitManager getInstance() {
        return ZgInitManager.Holder.instance;
    }

    private ZgInitManager() {
    }

    /**
     * The instance is built when getInstance first touches this holder class, relying on class
     * initialisation for thread safety.
     */
    private static final class Holder {
        private static final ZgInitManager instance = new ZgInitManager();
    }

    private volatile boolean initSuc = false;
    private volatile boolean initInProgress = false;
    /**
     * Callbacks waiting for the running attempt; dispatchInitSuccess and dispatchInitFail notify
     * and remove them.
     */
    private final List<IFusionBusinessCallbackWrap<Void>> callbackList = new ArrayList<>();
    private IFusionDisposable work;
    private ZgInitConfigInfo initResult;
    private final Object initStateLock = new Object();

    public void init(final Activity activity, IFusionBusinessCallbackWrap<Void> callback) {
        // The checks and setting initInProgress happen together under the lock, so two concurrent
        // callers cannot both start a request; the second only queues its callback.
        synchronized (initStateLock) {
            if (initSuc) {
                logD("1. init already success, call callback and return");
                if (callback != null) {
                    callback.onSuccess(null);
                }
                return;
            }
            if (initInProgress) {
                logD("2. init already in progress, add callback to callback list");
                saveCallback(callback);
                return;
            }
            logD("3. add callback to callback list");
            saveCallback(callback);
            initInProgress = true;
        }

        work = ZgWorkApi.commonInfoWorker()
                .map(paramsMap -> {
                    String gameId = paramsMap.get("game_id");
                    String tfPlanid = paramsMap.get("tf_planid");
                    JgPushManager.getInstance().addTagsAndAlias(activity.getApplicationContext(), gameId, tfPlanid);
                    return paramsMap;
                })
                .flatMap(ZgWorkApi::getInitWorker)
                .map(resp -> {
                    if (resp != null) {
                        ZgInitConfigManager.saveToLocal(resp.getData());
                    }
                    return resp;
                })
                .onErrorReturn(throwable -> {
                    ZgInitConfigInfo local = ZgInitConfigManager.getFromLocal();
                    if (local == null) {
                        throw throwable;
                    } else {
                        FusionBaseResponse<ZgInitConfigInfo> baseResponse = new FusionBaseResponse<>();
                        baseResponse.setCode(FusionBaseResponse.CODE_SUCCESS);
                        baseResponse.setData(local);
                        return baseResponse;
                    }
                })
                .map(response -> {
                    // A non-null ErrorBean rejects the response and fails the chain with it, so
                    // ZgInitConfigManager's init is skipped.
                    ErrorBean errorBean = ZgInitErrorList.parseInitResult(response);
                    if (errorBean != null) {
                        throw new FusionCommonError(errorBean);
                    }
                    ZgInitConfigManager.getInstance().init(response.getData());
                    return response.getData();
                })
                .workOn(IFusionSchedulers.io)
                .reportOn(IFusionSchedulers.main)
                .work(info -> {
                    autoLoadAccountInfo();
                    // 初始化在线客服地址
                    ZgKefuHelper.initKefuUrl(info.getKefuUrl());
                    // Callbacks are notified after the account load starts and the support URL is
                    // set. The logo download starts only after dispatch, because it reads the
                    // initResult that dispatch has just stored.
                    dispatchInitSuccess(info);
                    asyncDownImgFile();
                }, throwable -> dispatchInitFail(throwable));
    }

    private void asyncDownImgFile() {
        ZgInitConfigInfo config = getInitConfig();
        if (config == null) return;

        final String img = config.getLightLogo();
        if (TextUtils.isEmpty(img)) return;

        // The logo is downloaded into a temporary file first and renamed over the cached file only
        // once complete. If the old file cannot be deleted or the rename fails, the step yields
        // null. The worker is started with no callbacks, so its outcome is not reported.
        File cacheFile = ZgFileUtil.getLightLogoPath();
        File cacheFileTemp = ZgFileUtil.getLightLogoPathTemp();
        if (cacheFile == null || cacheFileTemp == null) return;

        ZgWorkApi.getDownloadWorker(img, cacheFileTemp)
                .map(file -> {
                    // 删除上一次的版本
                    if (cacheFile.exists() && !cacheFile.delete()) return null;
                    // 文件重命名
                    if (!file.renameTo(cacheFile)) return null;
                    return file;
                })
                .workOn(IFusionSchedulers.io)
                .reportOn(IFusionSchedulers.main)
                .work();
    }

    private void autoLoadAccountInfo() {
        ZgUserAccountModule.getInstance().loadAccountAsync();
    }

    private void saveCallback(IFusionBusinessCallbackWrap<Void> callback) {
        if (callback != null) {
            callbackList.add(callback);
        }
    }

    private void dispatchInitFail(Throwable throwable) {
        dispatchInitFail(FusionThrowableErrorParse.parseError(throwable));
    }

    /**
     * A null ErrorBean is replaced by FusionErrorCode.ERROR_UNKNOWN, so callbacks still receive a
     * code and message.
     */
    private void dispatchInitFail(ErrorBean errorBean) {
        if (errorBean == null) {
            errorBean = FusionErrorCode.ERROR_UNKNOWN;
        }
        dispatchInitFail(errorBean.getCode(), errorBean.getMsg());
    }

    private void dispatchInitFail(String code, String msg) {
        synchronized (initStateLock) {
            initSuc = false;
            initInProgress = false;
            initResult = null;
            // Each callback runs while the lock is held. An exception from one is printed and the
            // next still runs, and the finally block removes each entry so the list ends empty.
            Iterator<IFusionBusinessCallbackWrap<Void>> iterator = callbackList.iterator();
            while (iterator.hasNext()) {
                try {
                    iterator.next().onFail(code, msg);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    iterator.remove();
                }
            }
        }

    }

    public boolean isInitSuccess() {
        synchronized (initStateLock) {
            return initSuc;
        }
    }

    /**
     * Unlike getInitConfig, this returns null unless the last attempt succeeded.
     */
    public ZgInitConfigInfo getInitResultOrNull() {
        synchronized (initStateLock) {
            if (!initSuc) return null;
            return initResult;
        }
    }

    /**
     * Returns whatever is stored, which is null before the first success and after a failure
     * resets it.
     */
    public ZgInitConfigInfo getInitConfig() {
        synchronized (initStateLock) {
            return initResult;
        }
    }

    private void dispatchInitSuccess(final ZgInitConfigInfo resultInfo) {
        synchronized (initStateLock) {
            initResult = resultInfo;
            initSuc = true;
            initInProgress = false;
            Iterator<IFusionBusinessCallbackWrap<Void>> iterator = callbackList.iterator();
            while (iterator.hasNext()) {
                try {
                    iterator.next().onSuccess(null);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    iterator.remove();
                }
            }
        }

    }

    private void logD(String message) {
        FusionLog.d(TAG, message);
    }

    public String getPackageName() {
        synchronized (initStateLock) {
            // getInitConfig takes the same lock again, which works because Java monitors are
            // reentrant.
            ZgInitConfigInfo initConfig = getInitConfig();
            if (initConfig == null) return null;
            return initConfig.getPackageName();
        }
    }
}
