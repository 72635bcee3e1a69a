/*
 * Periodically reports how long a user has been online, and tells a listener when the server
 * answers with the underage or not-real-name code. startReport cancels any pending task and
 * request, records the start time in seconds and posts OnlineTimeReportTask on the main thread.
 * Each run sends the seconds elapsed since lastReportTime. Depending on the reply, it then either
 * reschedules itself five minutes later or stops and calls the listener. destroy cancels
 * everything and drops the listener.
 */
package com.zg.sdk.user.report;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zg.common.base.utils.initable.FusionLog;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.sdk.http.api.ZgWorkApi;

import java.util.Objects;

/**
 * User online report
 */
public class ZgUserOnlineTimeReportHelper {

    private static final String TAG = "UserOnlineTimeReportHelper";
    /**
     * 1000 * 60 * 5 = 300000 ms, which is five minutes between reports.
     */
    private static final long DELAY_TIME = 1000 * 60 * 5;
    public static final String CODE_UNDERAGE = "10011";
    public static final String CODE_UN_REAL_NAME = "10012";

    private IOnUserOffLineListener onUserOffLineListener;
    private IFusionDisposable worker;
    /**
     * The handler uses the main looper, so the task and every reschedule run on the main thread,
     * where the responses are also delivered.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OnlineTimeReportTask onlineTimeReportTask = new OnlineTimeReportTask();
    private long lastReportTime = 0;
    private final String userId;

    public ZgUserOnlineTimeReportHelper(String userId, IOnUserOffLineListener onUserOffLineListener) {
        this.userId = userId;
        this.onUserOffLineListener = onUserOffLineListener;
    }

    public void startReport() {
        handler.removeCallbacksAndMessages(null);
        if (worker != null) {
            worker.dispose();
        }
        // Because the baseline is set just before posting, the first run reports about 0 seconds.
        lastReportTime = getNowSecond();
        handler.post(onlineTimeReportTask);
    }

    private long getNowSecond() {
        return System.currentTimeMillis() / 1000;
    }

    public void destroy() {
        if (worker != null) {
            worker.dispose();
        }
        handler.removeCallbacksAndMessages(null);
        onUserOffLineListener = null;
    }

    private void logD(String content) {
        FusionLog.d(TAG, content);
    }

    private class OnlineTimeReportTask implements Runnable {
        @Override
        public void run() {
            logD("user online time report task start with userId : " + userId);
            // Any earlier request still in flight is disposed, so only one report is active at a
            // time.
            if (worker != null) {
                worker.dispose();
            }
            String userId = ZgUserOnlineTimeReportHelper.this.userId;
            // With an empty user id the task stops without rescheduling, so reporting ends until
            // startReport is called again.
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            // Example: after starting at 1000 s, the first run sends 0. A 10010 reply moves the
            // baseline to about 1000, so the run 300 s later sends about 300. If that reply is
            // anything else, the baseline stays, so the following run sends about 600.
            long onlineTime = getNowSecond() - lastReportTime;
            worker = ZgWorkApi.getUserOnlineReportWorker(userId, onlineTime)
                    .workOn(IFusionSchedulers.io)
                    .reportOn(IFusionSchedulers.main)
                    .work(response -> {
                        String code = response.getCode();
                        if (Objects.equals("10010", code)) {
                            // Only this code moves the baseline forward; the other rescheduling
                            // branches keep it, so the unreported time is added to the next
                            // report.
                            lastReportTime = getNowSecond();
                            handler.postDelayed(onlineTimeReportTask, DELAY_TIME);
                        } else if (Objects.equals(CODE_UNDERAGE, code)) {
                            // 未成年人
                            if (onUserOffLineListener != null) {
                                // The underage branch and the not-real-name branch below both end
                                // the cycle: nothing is rescheduled and the listener, if still
                                // set, is told once.
                                onUserOffLineListener.onUserOffLine(userId, CODE_UNDERAGE, response.getMsg());
                            }
                        } else if (Objects.equals(CODE_UN_REAL_NAME, code)) {
                            // 未实名
                            if (onUserOffLineListener != null) {
                                onUserOffLineListener.onUserOffLine(userId, CODE_UN_REAL_NAME, response.getMsg());
                            }
                        } else {
                            // 其他情况继续延迟上报
                            handler.postDelayed(onlineTimeReportTask, DELAY_TIME);
                        }
                    }, throwable -> {
                        // 继续延迟上报
                        handler.postDelayed(onlineTimeReportTask, DELAY_TIME);
                    });
        }
    }

    public interface IOnUserOffLineListener {
        /**
         * user off line
         *
         * @param userId  user id
         * @param errCode err code
         * @param errMsg  err msg
         */
        void onUserOffLine(String userId, String errCode, String errMsg);
    }


}
