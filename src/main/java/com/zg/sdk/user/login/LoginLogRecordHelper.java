/*
 * Steps are held in memory under this instance's monitor and sent as one comma-joined string.
 */
package com.zg.sdk.user.login;

import android.text.TextUtils;

import com.zg.common.base.http.api.CommonWorkApi;
import com.zg.common.base.http.api.MapToResponseStringFunction;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.sdk.http.api.ZgApi;
import com.zg.sdk.http.api.ZgWorkApi;
import com.zg.sdk.user.ZgUserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录注册步骤日志: 记录登录页内访问过的页面 (ILoginConstant.RECORD_LOG_PAGE_TYPE, 以及注册后进入实名页的 8),
 * 登录页关闭时按访问顺序一次性上报 (?ct=log&ac=reg_step_log), 上报后清空.
 */
public class LoginLogRecordHelper {

    /**
     * Kept in visit order with duplicates; guarded by the instance monitor.
     */
    private final List<Integer> steps = new ArrayList<>();

    public synchronized void recordLog(int pageType) {
        steps.add(pageType);
    }

    public void sendLog() {
        final String stepLog;
        // Snapshot and clear under the lock, so steps recorded during upload go into the next
        // batch; for example, [1, 3, 8] is sent as "1,3,8".
        synchronized (this) {
            // With nothing recorded, no request is made.
            if (steps.isEmpty()) {
                return;
            }
            stepLog = TextUtils.join(",", steps);
            steps.clear();
        }
        String userId = ZgUserManager.getInstance().getUserId();
        // Without a logged-in user, uid is sent as "0".
        final String uid = TextUtils.isEmpty(userId) ? "0" : userId;
        // The common info params get uid and step_log, then are posted on io; the response is not
        // read here, and the cleared steps are not restored if the post fails.
        ZgWorkApi.commonInfoWorker()
                .map(params -> {
                    params.put("uid", uid);
                    params.put("step_log", stepLog);
                    return params;
                })
                .flatMap((MapToResponseStringFunction) params -> CommonWorkApi.postRequestWorker(ZgApi.sendLoginStepLog(params).build()))
                .workOn(IFusionSchedulers.io)
                .work();
    }

    private static final class Holder {
        private static final LoginLogRecordHelper instance = new LoginLogRecordHelper();
    }

    public static LoginLogRecordHelper getInstance() {
        return Holder.instance;
    }

    private LoginLogRecordHelper() {
    }
}
