/*
 * Runs a repeating upload of float-button click counts read from a SharedPreferences file.
 * startRecord schedules SendTask on a main-thread handler, and SendTask calls sendRecord.
 * sendRecord builds the log string, posts it through ZgWorkApi on the io scheduler, and on the
 * main thread reschedules itself whether the send succeeds or fails. stopRecord ends the loop by
 * disposing the pending work and clearing the handler. recordLog and resetLog are empty, so no
 * counts are written or cleared here.
 */
package com.zg.sdk.floater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zg.common.base.utils.CommonSPHelper;
import com.zg.common.base.utils.initable.FusionContextUtil;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.sdk.http.api.ZgWorkApi;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.ZgUserManager;

/**
 * 浮标点击日志记录工具类
 *
 * @deprecated 不用做记录了
 */
@Deprecated
public class FloatViewLogRecordHelper {

    private static final String KEY_PREFIX = "float_view_log_";
    private static final String SP_NAME = "zg_sdk_float_log";
    /**
     * 3 * 60 * 1000 = 180000 ms, so each send starts three minutes after the previous response or
     * error.
     */
    private static final int DELAY_TIME = 3 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SendTask sendTask = new SendTask();
    /**
     * Only the latest request is kept, so stopRecord can dispose whichever one is in flight.
     */
    private IFusionDisposable work;

    private CommonSPHelper spHelper;

    private FloatViewLogRecordHelper() {
        // If the application context or the preferences helper cannot be built, spHelper stays
        // null and generateFloatViewLog returns null instead of reading counts.
        try {
            Context context = FusionContextUtil.getInstance().getAppContext();
            spHelper = new CommonSPHelper(context, SP_NAME);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 已不再记录
     */
    public void recordLog(int type, boolean fromServer) {
    }

    public void startRecord() {
        // Each call posts another task, so calling it twice without stopRecord runs two
        // independent send loops.
        handler.postDelayed(sendTask, DELAY_TIME);
    }

    private void sendRecord() {
        String clickLog = generateFloatViewLog();

        String userId = ZgUserManager.getInstance().getUserId();
        // An empty or null user id is sent as "0".
        work = ZgWorkApi.getSendFloatViewLogWork(clickLog, TextUtils.isEmpty(userId) ? "0" : userId)
                .workOn(IFusionSchedulers.io)
                .reportOn(IFusionSchedulers.main)
                .work(response -> {
                    if (response.isSuccess()) {
                        resetLog();
                    }
                    // Rescheduling happens after any response, so an unsuccessful response still
                    // leads to another send three minutes later.
                    handler.postDelayed(sendTask, DELAY_TIME);
                }, e -> handler.postDelayed(sendTask, DELAY_TIME));
    }

    public void stopRecord() {
        if (work != null) {
            work.dispose();
        }
        // Passing null removes every pending SendTask on this handler, which stops the loop even
        // when no request is in flight.
        handler.removeCallbacksAndMessages(null);
    }

    private String getKeyForType(int type) {
        // For example, type 3 reads the key float_view_log_3.
        return KEY_PREFIX + type;
    }

    // 生成浮标点击日志字符串
    private String generateFloatViewLog() {
        if (spHelper == null) {
            return null;
        }
        StringBuilder logSb = new StringBuilder();
        // Entries are written as label-type-i:count and joined by '|'; a stored count of 2 for
        // type 0 yields 浮标-0-0:2|浮标-0-1:2.
        for (int type = 0;type < 10;type++) {
            for (int i = 0;i < 2;i++) {
                spHelper.getInt(getKeyForType(type), 0);
                int click = spHelper.getInt(getKeyForType(type), 0);
                // Zero counts add nothing, so when no clicks are stored the method returns an
                // empty string.
                if (click != 0) {
                    if (type == 0) {
                        logSb.append("浮标-" + type + "-" + i + ":" + click + "|");
                        continue;
                    }
                    if (type == 9) {
                        logSb.append("广告-" + type + "-" + i + ":" + click + "|");
                        // Type 9 stops the inner loop after its first entry, so it never gets an i
                        // of 1.
                        break;
                    }
                    // Other types get an entry only while isFirstSend is true and a label is
                    // stored under "menu_" plus the type; otherwise they add nothing.
                    if (isFirstSend) {
                        String label = spHelper.getString("menu_" + type, null);
                        if (!TextUtils.isEmpty(label)) {
                            logSb.append(label + "-" + type + "-" + i + ":" + click + "|");
                            continue;
                        }
                    }
                    ZgInitManager.getInstance().getInitConfig();
                }
            }
        }
        if (logSb.length() > 0) {
            // Only the trailing '|' is dropped; an empty builder is left as it is.
            logSb.deleteCharAt(logSb.length() - 1);
        }
        return logSb.toString();
    }

    /**
     * 重置日志数据，已不再记录
     */
    private void resetLog() {
    }

    private boolean isFirstSend = true;
    private static final class Holder {
        private static final FloatViewLogRecordHelper instance = new FloatViewLogRecordHelper();
    }

    public static FloatViewLogRecordHelper getInstance() {
        return Holder.instance;
    }

    /**
     * 发送任务，用于定时发送数据
     */
    private final class SendTask implements Runnable {
        @Override
        public void run() {
            sendRecord();
        }
    }
}
