/*
 * Manages the floating button over one game Activity at a time. onCreate tears down any helper
 * built for the previous Activity and builds a new one, and onDestroy clears it only when called
 * for that same Activity. A click opens the user-center URL from the extended params, with the
 * logged-in user's uid and token added as query parameters.
 */
package com.zg.sdk.user.center;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.ex.params.ZgExParamsManager;
import com.zg.sdk.user.ZgUserManager;
import com.zg.sdk.user.center.floatview.ZgFloatViewHelper;

/**
 * 用户中心: 游戏页面上的悬浮球, 点击打开用户中心链接(扩展参数 user_center_url, 带上登录用户的 uid 和 token)
 */
public class ZgUserCenterManager {

    private ZgFloatViewHelper floatViewHelper;
    private Activity activity;

    public void onCreate(Activity activity) {
        // The old helper is destroyed with the Activity it was built for, not the new one.
        if (floatViewHelper != null) {
            floatViewHelper.onDestroy(this.activity);
        }
        this.activity = activity;
        floatViewHelper = new ZgFloatViewHelper();
        floatViewHelper.init(activity);
        floatViewHelper.setOnClickListener(v -> openUserCenter());
    }

    public void showFloatView() {
        // Before onCreate, or after a matching onDestroy, these calls do nothing.
        if (floatViewHelper == null) return;
        floatViewHelper.show();
    }

    public void hideFloatView() {
        if (floatViewHelper == null) return;
        floatViewHelper.hide();
    }

    public void onDestroy(Activity activity) {
        // A destroy from another Activity is ignored, so a late destroy of an old Activity cannot
        // remove the button from a newer one.
        if (floatViewHelper == null || this.activity != activity) return;
        floatViewHelper.onDestroy(activity);
        floatViewHelper = null;
        this.activity = null;
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (floatViewHelper != null) {
            floatViewHelper.onConfigChange(activity, newConfig);
        }
    }

    private void openUserCenter() {
        Activity activity = this.activity;
        String url = ZgExParamsManager.getInstance().getUserCenterUrl();
        // Without a current Activity or a configured URL the click does nothing.
        if (activity == null || TextUtils.isEmpty(url)) return;
        ZgUserInfo user = ZgUserManager.getInstance().getUserInfo();
        // The uid and token are appended after any query parameters the URL already has.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url).buildUpon()
                .appendQueryParameter("uid", user.getUserId()).appendQueryParameter("token", user.getToken()).build());
        // Starts only when some app can handle the view intent, so startActivity is not called
        // with no handler.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static ZgUserCenterManager getInstance() {
        return Holder.instance;
    }

    private ZgUserCenterManager() {
    }

    private static final class Holder {
        private static final ZgUserCenterManager instance = new ZgUserCenterManager();
    }
}
