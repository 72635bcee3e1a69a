/*
 * Connects the own-account platform to the game's GF callbacks. init hooks a platform login
 * callback that reports a success to the game as code 100 and then, on a later main-loop turn,
 * shows the float ball if it is enabled and a session exists. login and logout set mLoginPending,
 * which lets handleLoginCancel reopen the login dialog (type 1) while the game still waits and no
 * platform dialog is showing. mActivity follows the latest activity passed to onCreate, login,
 * onPause and onResume, and is cleared only when that same activity is destroyed. The pay callback
 * is only stored and exposed here.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvivan.GfPlatform;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.listener.FkCallBack;
import com.obvivan.sdk.result.FkBaseResult;
import com.obvivan.sdk.ui.BinePhoneValidateCodeDialog;
import com.obvivan.sdk.ui.FloatWindowDialog;
import com.obvivan.sdk.ui.IdentifyDialog;
import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

/**
 * 自有账号渠道的实现（MayiUserPlugin 转发到这里）：登录走 GfPlatform 和平台账号弹窗，
 * 平台的 ObviVanCallback<UserInfo> 结果转成游戏的 GFCallback<GFUserInfo>。
 */
public class GFGameSDKImpl {
    private static final String TAG = "GFGameSDKImpl";
    private static GFGameSDKImpl sInstance;

    /**
     * Each callback is null until the game sets it, and every dispatch checks for null, so a
     * result that arrives before the setter runs is dropped.
     */
    private GFCallback<GFUserInfo> mLoginCallback;
    private GFCallback<String> mLogoutCallback;
    private GFCallback<GFPayInfo> mPayCallback;
    /**
     * 游戏发起了登录、还没有登录成功；用于 handleLoginCancel。
     */
    private boolean mLoginPending = false;
    private Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized GFGameSDKImpl getInstance() {
        if (sInstance == null) {
            sInstance = new GFGameSDKImpl();
        }
        return sInstance;
    }

    /**
     * 在 attachBaseContext 时调用：把平台的登录结果接到游戏的登录回调上。
     */
    public void init(Context context) {
        ObviVanSDK.getInstance().setLoginCallback(new ObviVanCallback<UserInfo>() {
            @Override
            public void callback(int code, UserInfo userInfo) {
                GfLogUtil.d(TAG, "platform login callback code = " + code);
                // Only code 100 is passed on; any other code leaves mLoginPending set, so a later
                // handleLoginCancel can still reopen the login dialog.
                if (code != 100) {
                    return;
                }
                mLoginPending = false;
                if (mLoginCallback != null) {
                    // The game receives only the user id and the cp token, both taken from the
                    // platform's UserInfo.
                    mLoginCallback.callback(100, new GFUserInfo(userInfo.userId, userInfo.cpToken));
                }
                // 有的登录路径先回调再保存会话：稍后再判断是否显示悬浮球
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showFloatIfLogin();
                    }
                });
            }
        });
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
        ObviVanSDK.getInstance().init(activity);
        GfPlatform.getInstance().initSDK(activity);
    }

    public void login(Activity activity) {
        mActivity = activity;
        // The flag is set before the platform call, so a login callback that arrives during that
        // call clears it instead of being overwritten afterwards.
        mLoginPending = true;
        GfPlatform.getInstance().login(activity);
    }

    /**
     * 清除会话、收起悬浮球，通知游戏已登出（101），并回到登录框。
     */
    public void logout(final Activity activity) {
        // The local session is cleared before the platform replies, so a nonzero platform result
        // still leaves the user logged out locally, although the game is not told.
        UserManager.getInstance().logout();
        GfPlatform.getInstance().logout(activity, new FkCallBack<FkBaseResult>() {
            @Override
            public void onCallback(FkBaseResult result) {
                GfLogUtil.d(TAG, "logout " + result.getCode() + " " + result.getMsg());
                // Only code 0 counts as a successful logout; every other code stops here without
                // hiding the float ball or calling the logout callback.
                if (result.getCode() != 0) {
                    return;
                }
                if (ObviVanSDK.getInstance().isShowFloatBall()) {
                    FloatBallManager.getInstance().hideFloat();
                }
                if (mLogoutCallback != null) {
                    mLogoutCallback.callback(101, "");
                }
                // The game is waiting for a login again, so if the user closes the reopened login
                // dialog, handleLoginCancel opens it once more.
                mLoginPending = true;
                ObvivanDialogManager.show(activity, 1);
            }
        });
    }

    public void onPause(Activity activity) {
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    /**
     * 游戏在等待登录、用户却关掉了所有账号弹窗（如按返回键）时，回到前台就重新打开登录框。
     */
    public void handleLoginCancel() {
        // All four conditions must hold; for example, after the user presses back on the login
        // dialog, the login is pending, no session exists and no dialog is showing, so the dialog
        // reopens on mActivity.
        if (mLoginPending && mActivity != null && !UserManager.getInstance().isLogin()
                && !ObvivanDialogManager.isAnyShowing()) {
            ObvivanDialogManager.show(mActivity, 1);
        }
    }

    /**
     * 游戏 Activity 销毁时关闭挂在它上面的所有平台弹窗和悬浮球。
     */
    public void onDestroy(Activity activity) {
        // These teardowns are static and run for any destroyed activity, not only the one stored
        // in mActivity.
        ObvivanDialogManager.onDestory();
        IdentifyDialog.DestoryInstance();
        BinePhoneValidateCodeDialog.DestoryInstance();
        FloatWindowDialog.DestoryInstance();
        FloatBallManager.getInstance().destoryFloat();
        // Only the tracked activity is cleared, so destroying an older activity after a newer one
        // resumed keeps the newer reference.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    /**
     * 平台没有自己的退出弹窗，由游戏处理退出。
     */
    public void exit(Activity activity, GFExitListener exitListener) {
        if (exitListener != null) {
            // This always reports that no exit dialog exists, so the game must handle the back
            // press itself; a null listener gets no call.
            exitListener.onNoExitProvide();
        }
    }

    public void setLoginCallback(GFCallback<GFUserInfo> loginCallback) {
        mLoginCallback = loginCallback;
    }

    public void setLogoutCallback(GFCallback<String> logoutCallback) {
        mLogoutCallback = logoutCallback;
    }

    public void setPayCallback(GFCallback<GFPayInfo> payCallback) {
        mPayCallback = payCallback;
    }

    /**
     * Nothing in this class invokes the pay callback; other code reads it through this getter.
     */
    public GFCallback<GFPayInfo> getPayCallback() {
        return mPayCallback;
    }

    private void showFloatIfLogin() {
        // This uses GFSDKPlugin's current activity, not mActivity, because the posted check runs
        // after the login callback has returned.
        Activity activity = GFSDKPlugin.getInstance().getActivity();
        if (activity != null && ObviVanSDK.getInstance().isShowFloatBall() && UserManager.getInstance().isLogin()
                && !FloatBallManager.getInstance().isShow()) {
            FloatBallManager.getInstance().showFloat(activity);
        }
    }
}
