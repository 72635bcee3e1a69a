/*
 * Platform features shared by every channel: the login notice (is_notice of the channel package
 * config, text in its "notice" object), web pages (IM, inner box, box, voice) opened in
 * WebViewActivity, and the init / channel package data kept for them.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.web_ui.activity.WebViewActivity;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import org.json.JSONObject;

/**
 * Most lifecycle, logout and pay hooks below have empty bodies; the work here is the login notice
 * and the web page helpers.
 */
public class GfPublicPlugin {
    private static final GfPublicPlugin sInstance = new GfPublicPlugin();
    /**
     * Stored as handed in; initData is only kept, while channelPackageData supplies the notice
     * title and text read in login.
     */
    private JSONObject initData;
    private JSONObject channelPackageData;
    private boolean noticeShowing;

    public static GfPublicPlugin getInstance() {
        return sInstance;
    }

    /**
     * Only logs the PLUGIN setting; nothing is loaded from it here.
     */
    public void initPlugin() {
        GfLogUtil.d("public plugins = " + PlatformConfig.getInstance().getData("PLUGIN", ""));
    }

    public void initstart() {
        GfLogUtil.d("init start");
    }

    public void initSuccessData(JSONObject json) {
        initData = json;
    }

    public void channelPackage(JSONObject json) {
        channelPackageData = json;
    }

    /** Shows the login notice once; closing it marks it shown and runs the login again. */
    public void login() {
        // Goes on only when the notice is enabled, has not yet been closed, and no dialog from an
        // earlier call is still open. noticeShowing stops a second call from stacking another
        // dialog.
        if (!NoticeConfig.isNotice || NoticeConfig.isNoticeShow || noticeShowing) {
            return;
        }
        final Activity activity = GFSDKPlugin.getInstance().getActivity();
        if (activity == null) {
            return;
        }
        // Without package data or a notice object, the title falls back to the default and the
        // text to empty.
        JSONObject notice = channelPackageData == null ? null : channelPackageData.optJSONObject("notice");
        final String title = notice == null ? "公告" : notice.optString("title", "公告");
        final String content = notice == null ? "" : notice.optString("content", "");
        // Set before the dialog is posted to the UI thread, so a call arriving in between already
        // returns at the guard.
        noticeShowing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Not cancelable, so the button is the only way to close it, and closing always
                // runs login.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(content)
                        .setCancelable(false)
                        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flags change before the login call, so a login path that
                                // reaches this method again returns at the guard instead of
                                // showing the notice twice.
                                noticeShowing = false;
                                NoticeConfig.isNoticeShow = true;
                                GFSDKPlugin.getInstance().login(activity);
                            }
                        })
                        .show();
            }
        });
    }

    public void logout() { }

    public void pay(GFPayInfo info) { }

    /** params: url, orientation (Configuration.ORIENTATION_*; 0 = as the game), type, nextParam (for the page). */
    public void openWebview(JSONObject params) {
        // Nothing opens when there is no activity or the url is empty. Because a null params gives
        // an empty url, params is non-null past the guard.
        Activity activity = GFSDKPlugin.getInstance().getActivity();
        String url = params == null ? "" : params.optString("url");
        if (activity == null || StringUtil.isEmpty(url)) {
            GfLogUtil.e("openWebview without activity or url");
            return;
        }
        GfLogUtil.d("openWebview type = " + params.optString("type"));
        // A missing orientation falls back to 0, and missing type or nextParam values pass on as
        // empty text.
        WebViewActivity.start(activity, params.optInt("orientation", 0), url, params.optString("type"), 0, 0,
                params.optString("nextParam"));
    }

    /** The game box page of HH_H5_BOX_HOST, signed in with the platform token. */
    public void openBox(JSONObject params) {
        openHostPage("HH_H5_BOX_HOST", "box", params);
    }

    /** The voice room page of HH_H5_GME_HOST, signed in with the platform token. */
    public void openGme(JSONObject params) {
        openHostPage("HH_H5_GME_HOST", "gme", params);
    }

    /**
     * Builds host + "/validate?sdk_platform=P&sdk_token=T" from the host key, the HH_PLATFORM
     * setting and the current access token, then opens it. An unset host logs and returns.
     */
    private void openHostPage(String hostKey, String type, JSONObject params) {
        String host = PlatformConfig.getInstance().getData(hostKey, "");
        if (StringUtil.isEmpty(host)) {
            GfLogUtil.e(hostKey + " is not configured");
            return;
        }
        // The caller's object is reused: url, orientation and type are overwritten, while other
        // keys such as nextParam pass through to openWebview.
        JSONObject page = params == null ? new JSONObject() : params;
        try {
            page.put("url", host + "/validate?sdk_platform=" + PlatformConfig.getInstance().getData("HH_PLATFORM", "")
                    + "&sdk_token=" + GFUserManager.getInstance().getAccessToken());
            page.put("orientation", 0);
            page.put("type", type);
        } catch (Exception e) {
            GfLogUtil.e(type + " params: " + e);
            return;
        }
        openWebview(page);
    }

    public void attachBaseContext(Context context) { }

    public void applicationOnCreate(Context context) { }

    public void onCreate(Activity activity) { }

    public void onStart(Activity activity) { }

    public void onResume(Activity activity) { }

    public void onPause(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onRestart(Activity activity) { }

    public void onNewIntent(Activity activity, Intent intent) { }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public void onSaveInstanceState(Bundle outState) { }

    public void onRestoreInstanceState(Bundle savedInstanceState) { }

    public void onConfigurationChanged(Configuration newConfig) { }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    public void onWindowFocusChanged(boolean hasFocus) { }
}
