/*
 * Adapts JPush to the IJgPushProxy interface. initApplication starts the JPush SDK with the
 * application context. addTagsAndAlias then labels this device: the stored user id becomes the
 * alias and a tag, the game id and plan id become tags, and the plan id is also set as the
 * channel.
 */
package com.module.jpush.sdk.push.proxy;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.zg.common.base.utils.FusionDebugSwitch;
import com.zg.common.base.utils.initable.CommonSp;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.sdk.jg.push.IJgPushProxy;

import java.util.HashSet;
import java.util.Set;

public class JgPushProxyImpl implements IJgPushProxy {
    private static final String TAG = "JgPushProxyImpl";

    @Override
    public void initApplication(Application application) {
        logD("init application");
        // JPush debug logging follows the shared FusionDebugSwitch, and it is set before init so
        // that it also covers start-up.
        JPushInterface.setDebugMode(FusionDebugSwitch.isShouLog());
        JPushInterface.init(application.getApplicationContext());
    }

    @Override
    public void addTagsAndAlias(Context context, String pfGameId, String planId) {
        logD("GamePush addTagsAndAlias.." + pfGameId + "," + planId);
        try {
            Set<String> tagSet = new HashSet<>();
            String uid = CommonSp.getString("key_common_params_utma", null);
            // When no value is stored, no alias is set and only the game id and plan id become
            // tags.
            if (!TextUtils.isEmpty(uid)) {
                tagSet.add(uid);
                JPushInterface.setAlias(context, 1, uid);
            }
            tagSet.add(pfGameId);
            tagSet.add(planId);
            // All tags go in one setTags call because JPush replaces the device's whole tag set.
            // The HashSet collapses duplicates, so an equal game id and plan id give a single tag.
            JPushInterface.setTags(context, 0, tagSet);
            JPushInterface.setChannel(context, planId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {

    }

    private void logD(String msg) {
        FusionLog.d(TAG, msg);
    }
}
