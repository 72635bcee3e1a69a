/*
 * Drives the SDK's login and logout flow from one shared instance. login needs the global config
 * to be loaded first. It then either replays the last cached username and password through
 * Api.login behind a loading toast, or opens the account dialog when saved users exist and a
 * registration dialog when none do. A successful auto-login notifies the SDK login callback,
 * records the session in UserManager and the caches, closes dialogs, updates the float ball and
 * may chain a phone-binding or real-name dialog. logout only clears the auto-login flag and
 * reports through its callback.
 */
package com.obvivan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.GfConfigManager;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.listener.FkCallBack;
import com.obvivan.sdk.result.FkBaseResult;
import com.obvivan.sdk.ui.BinePhoneValidateCodeDialog;
import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.ui.TipsDialog;
import com.obvivan.sdk.ui.view.loginloadingToast;
import com.obvivan.sdk.ui.view.welcomeToast;
import com.obvivan.sdk.utils.CheckDoubleClick;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.PreferenceUtils;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GfPlatform {

	private static final String TAG = "FKPlatform";
	/**
	 * Created lazily by getInstance and then shared by every caller.
	 */
	private static GfPlatform sPlatform;
	private UserData mUserData;
	/**
	 * Saved accounts reloaded from AppUtil by initSDK, by login and after each successful
	 * auto-login, so it follows the file store.
	 */
	private ArrayList<UserData> mAllUsers;
	/**
	 * Empty array used only as the monitor for getInstance's locked creation step.
	 */
	private static byte[] lock = new byte[0];
	/**
	 * Holds -999999 until initSDK copies the activity window's soft input mode into it; it is
	 * public and static, so it can be read without an instance.
	 */
	public static int softInputMode = -999999;

	public void setmAllUsers(ArrayList<UserData> mAllUsers) {
		this.mAllUsers = mAllUsers;
	}

	/**
	 * Checks for null outside the lock and again inside it, so two threads that both pass the
	 * first check still build only one instance.
	 */
	public static GfPlatform getInstance() {
		if (sPlatform == null) {
			synchronized (lock) {
				if (sPlatform == null) {
					sPlatform = new GfPlatform();
				}
			}
		}
		return sPlatform;
	}

	public ArrayList<UserData> getmAllUsers() {
		return mAllUsers;
	}

	// ===================对外接口===================

	public void initSDK(Activity activity) {
		GfConfigManager.setSDKInitSuccess(true);
		mAllUsers = AppUtil.getAllUserData(activity);
		// Reads the mode from the activity's window, so the activity must already have a window.
		softInputMode =activity.getWindow().getAttributes().softInputMode;
	}

	public void setChangeAccountCallback(FkCallBack callBack) {
		GfConfigManager.setChangeAccountCallback(callBack);
	}

	public void setPayCallback(FkCallBack callBack) {
		GfConfigManager.setPayCallback(callBack);
	}

	public void setLoginCallback(FkCallBack callBack) {
		GfConfigManager.setLoginCallback(callBack);
	}

	public void login(final Activity activity) {
		mAllUsers = AppUtil.getAllUserData(activity);
		// When the config is not loaded, no login is tried; the tips dialog's button instead
		// dismisses itself and restarts through Api.doRestart.
		if (GfSDKConfig.getInstance().isInit() ) {
			boolean autoLogin = UserDateCacheUtil.getCanAutoLogin();
			
			GfLogUtil.d(TAG, "autoLogin = " + autoLogin);
			// A quick repeat call stops here, after mAllUsers was reloaded but before initSDK
			// runs.
			if(CheckDoubleClick.isFastDoubleClick()) {
				return ;
			}
			initSDK(activity);
			if(autoLogin){
                final String username = UserDateCacheUtil.getLastLoginUser(activity);
                // The network request starts only when the loading toast invokes this callback, so
                // the toast decides when the login begins.
                loginloadingToast.Show(activity,username,new FkCallBack<FkBaseResult>() {
                    @Override
                    public void onCallback(FkBaseResult baseResult) {
                        // The password is looked up in the cache under the same username the toast
                        // displayed.
                        final String pwd = UserDateCacheUtil.getPasswordByUsername(activity,username);
                        Api.login(username, pwd, new Api.HttpCallback() {
                            @Override
                            public void onResponse() {

                            }

                            @Override
                            public void onSuccess(final JSONObject jsonObject) {
                                // A missing identified field counts as 0, which together with
                                // isLoginCert leads to the real-name dialog further down.
                                int identified = jsonObject.optInt("identified", 0);
                                // 登录成功返回
                                UserInfo userInfo = new UserInfo(jsonObject.optString("user_id"), jsonObject.optString("cp_token"));
                                Logger.log("login success userId=" + userInfo.userId);
                                ObviVanCallback<UserInfo> callback = ObviVanSDK.getInstance().getLoginCallback();
                                if (callback != null) {
                                    callback.callback(100, userInfo);
                                }
                                // expired_at is read as a long and becomes 0 when the field is
                                // absent.
                                LoginToken loginToken = new LoginToken(jsonObject.optString("access_token"), jsonObject.optString("token_type"), jsonObject.optLong("expired_at"));
                                // 更新用户数据管理器
                                UserManager.getInstance().onLoginSuccess(activity,username, pwd, userInfo.userId, loginToken);
                                UserDateCacheUtil.saveLoginUser(activity,username,pwd, ObviVanSDK.getInstance().getSDKHost());
                                // 显示欢迎信息
                                welcomeToast.Show(activity,username);
                                // Copies the stored "autologin" preference into the cache,
                                // defaulting to true, so a stored false stops auto-login on the
                                // next call.
                                UserDateCacheUtil.setCanAutoLogin(PreferenceUtils.getInstance().getBoolean(activity, "autologin", true));
                                AppUtil.saveDatatoFile( new UserData(username, pwd));
                                // Reloads the list after saving so that it now includes the
                                // account just used.
                                mAllUsers = AppUtil.getAllUserData(activity);
                                // 关闭登录框
                                ObvivanDialogManager.onDestory();
                                // 展示悬浮球
                                GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ObviVanSDK.getInstance().isShowFloatBall()) {
                                            if (!UserManager.getInstance().isLogin()) {
                                                FloatBallManager.getInstance().hideFloat();
                                            }
                                            // Shows the ball only while logged in and not already
                                            // visible, so a second success does not show it twice.
                                            if (UserManager.getInstance().isLogin()&&!FloatBallManager.getInstance().isShow()) {
                                                FloatBallManager.getInstance().showFloat(activity);
                                            }
                                        }
                                    }
                                });

                                // With phone binding on, an empty phone opens dialog 7 after
                                // handing it the login JSON; the real-name dialog 3 then appears
                                // only for accounts that already have a phone.
                                if(GfSDKConfig.isShowBindPhone){
                                    if(StringUtil.isEmpty(jsonObject.optString("phone"))){
                                        BinePhoneValidateCodeDialog.getInstance(activity);
                                        BinePhoneValidateCodeDialog.setmLoginData(jsonObject);
                                        ObvivanDialogManager.show(activity, 7);
                                    }else{
                                        // 弹出实名认证
                                        if (identified == 0 && GfSDKConfig.isLoginCert) {
                                            ObvivanDialogManager.show( GFSDKPlugin.getInstance().getActivity(), 3);
                                        }
                                    }
                                }else if (identified == 0 && GfSDKConfig.isLoginCert) {
                                    // 弹出实名认证
                                    ObvivanDialogManager.show(activity, 3);
                                }
                            }

                            @Override
                            public void onSuccess(JSONArray array) {

                            }

                            @Override
                            public void onFail() {
                                // A failed auto-login falls back to account dialog 1 on the
                                // activity's UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ObvivanDialogManager.show(activity, 1);
                                    }
                                });
                            }
                        });
                    }
                });
			} else {
				mAllUsers = AppUtil.getAllUserData(activity);
				// A null or empty list means no saved accounts, so the user is sent to
				// registration instead.
				if (mAllUsers != null && mAllUsers.size() > 0) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ObvivanDialogManager.show(activity, 1);
						}
					});
				} else {
					// isShowBindPhone picks the registration dialog: 4 with a phone step, 12
					// without one.
					if(GfSDKConfig.isShowBindPhone){
						register(activity);
					}else{
						noPhoneregister(activity);
					}
				}
			}
		} else {
		    // 加載配置失敗不能登陸
		    new TipsDialog(GFSDKPlugin.getInstance().getActivity(), "网络异常，请重启游戏再试", "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                @Override
                public void onPositiveButtonClick(Dialog dialog) {
                    dialog.dismiss();
                    Api.doRestart(GFSDKPlugin.getInstance().getActivity());
                }
            }).show();
		}
	}

	/**
	 * Starts a timer that first fires after 500 ms and then every 500 ms, lowering a counter that
	 * starts at 1. Tick one brings it to 0 and tick two to -1, and the UI-thread check then
	 * cancels the timer at about 1000 ms.
	 */
	private void loginTask(Activity context) {
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            int timeValue = 1;
            @Override
            public void run() {
                timeValue-- ;
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check runs on the UI thread after the decrement, so it reads
                        // whatever value the counter holds when the runnable executes.
                        if(timeValue < 0 ){
                            timer.cancel();
                        }
                    }
                });
            }
        };
        timer.schedule(task, 500, 500);
    }

	public void logout(Context context, FkCallBack<FkBaseResult> callBack) {
		// A -1 result is reported only when a callback is given; with a null callback the code
		// goes on and still turns auto-login off.
		if (!GfConfigManager.isSDKInit() && callBack != null) {
			//未初始化
			callBack.onCallback(new FkBaseResult(-1, "未初始化"));
			return;
		}
		// Clearing the flag makes the next login call skip the cached-credential path and show the
		// dialogs instead.
		UserDateCacheUtil.setCanAutoLogin(false);
		if(callBack != null){
			callBack.onCallback(new FkBaseResult(0, "注销成功"));
		}
	}

	private void register(Context context) {
		ObvivanDialogManager.show(context, 4);
	}
	private void noPhoneregister(Context context) {
		ObvivanDialogManager.show(context, 12);
	}
	
}
