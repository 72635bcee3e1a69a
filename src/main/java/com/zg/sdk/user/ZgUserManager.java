/*
 * Coordinates the logged-in session. Login and logout go through lazily created helpers, and the
 * login helper's work state is the single source for the current user, the login status and the
 * user id. A successful login starts an online-time reporter for that user. Its offline callback
 * logs the session out locally, then uses a tip type from the init config to decide how listeners
 * are notified and whether an anti-addiction dialog is shown. The update methods change the cached
 * user object in place, and only when the ids match.
 */
package com.zg.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.utils.FusionToastUtil;
import com.zg.common.base.work.business.WorkState;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.dialog.CommonDialog;
import com.zg.sdk.dialog.DialogHelper;
import com.zg.sdk.dialog.IOnClickListener;
import com.zg.sdk.error.user.ZgUserErrorList;
import com.zg.sdk.global.ZgGlobalListenerManager;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.center.ZgUserCenterManager;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.user.login.ZgLoginHelper;
import com.zg.sdk.user.logout.EZgLogoutReason;
import com.zg.sdk.user.logout.ZgLogoutHelper;
import com.zg.sdk.user.report.ZgUserOnlineTimeReportHelper;

import java.util.Objects;

/**
 * 用户管理类
 */
public class ZgUserManager implements ZgUserOnlineTimeReportHelper.IOnUserOffLineListener {
	/**
	 * Created on first use by getLoginHelper. Its work state holds the logged-in user, so
	 * replacing the helper would drop the session.
	 */
	private ZgLoginHelper      loginHelper;
	private ZgLogoutHelper     logoutHelper;
	/**
	 * 防沉迷限制弹窗
	 */
	private CommonDialog  userAntiAddictionLimitDialog = null;
	/**
	 * Application context taken in onCreate. It is used only for the toast fallback when the
	 * dialog was never built or went with its activity.
	 */
	private Context       appContext          = null;

	/**
	 * 在线时长上报帮助类
	 */
	private ZgUserOnlineTimeReportHelper onlineTimeReportHelper;

	//region 接口相关
	/**
	 * 用户登陆
	 */
	public void login(Activity activity, final IFusionBusinessCallbackWrap<ZgUserInfo> callback) {
		// While the anti-addiction dialog is visible, a new login is refused with its own error
		// and the login helper is not started.
		if(userAntiAddictionLimitDialog != null && userAntiAddictionLimitDialog.isShowing()) {
			if(callback != null) {
				ErrorBean error = ZgUserErrorList.ERROR_LOGIN_WHEN_USER_ANTI_LIMIT_IS_SHOWING;
				callback.onFail(error.getCode(), error.getMsg());
			}
			return;
		}
		getLoginHelper().work(activity, new IFusionBusinessCallbackWrap<ZgUserInfo>() {
			@Override
			public void onSuccess(ZgUserInfo data) {
				//登陆成功
				onUserLogin(data);
				//接口回调
				if(null != callback) {
					// onUserLogin has already run at this point, so online-time reporting is
					// started before the caller sees success.
					callback.onSuccess(data);
				}
			}

			@Override
			public void onFail(String errorCode, String errorMsg) {
				if(null != callback) {
					callback.onFail(errorCode, errorMsg);
				}
			}
		});
	}

	/**
	 * 用户注销
	 */
	public void logout(Activity activity, final IFusionBusinessCallbackWrap<Void> callback) {
		// Local session teardown runs only after the logout helper succeeds. On failure the user
		// stays logged in and the error is just forwarded.
		getLogoutHelper().work(activity, new IFusionBusinessCallbackWrap<Void>() {
			@Override
			public void onSuccess(Void data) {
				onUserLogout();
				if(callback != null) {
					callback.onSuccess(data);
				}
			}

			@Override
			public void onFail(String errorCode, String errorMsg) {
				if(callback != null) {
					callback.onFail(errorCode, errorMsg);
				}
			}
		});
	}

	/**
	 * 用户静默注销
	 */
	public void logoutSilent(Activity activity, final IFusionBusinessCallbackWrap<Void> callback) {
		// With no activity, the logout helper is skipped and the local teardown runs directly,
		// always reporting success with null data.
		if(activity != null) {
			logout(activity, callback);
		}else {
			onUserLogout();
			if(callback != null) {
				callback.onSuccess(null);
			}
		}
	}

	/**
	 * 通知用户注销
	 * @param reason 注销原因
	 */
	public void dispatchLogout(EZgLogoutReason reason) {
		// Local teardown runs first, then listeners are told the reason. Unlike logout, no helper
		// runs and no callback is involved.
		onUserLogout();

		ZgGlobalListenerManager.getInstance().dispatchUserLogout(reason);
	}

	/**
	 * 用户登陆处理
	 * @param data 用户信息
	 */
	private void onUserLogin(ZgUserInfo data) {
		// A null user starts no reporting.
		if(null == data) {
			return;
		}
		//开始在线时长上报
		getAndDestroyOnlineTimeReportHelper(data.getUserId(), this).startReport();
	}

	/**
	 * 在线上报工作器
	 * @param userId 用户ID
	 * @param onUserOffLineListener 离线回调监听器
	 * @return 在线上报工作器
	 */
	private ZgUserOnlineTimeReportHelper getAndDestroyOnlineTimeReportHelper(String userId, ZgUserOnlineTimeReportHelper.IOnUserOffLineListener onUserOffLineListener) {
		// Any earlier reporter is destroyed before a new one is made, so repeated logins never
		// leave two reporters running.
		if(null != onlineTimeReportHelper) {
			onlineTimeReportHelper.destroy();
		}
		onlineTimeReportHelper = new ZgUserOnlineTimeReportHelper(userId, onUserOffLineListener);
		return onlineTimeReportHelper;
	}

	/**
	 * 用户注销处理
	 */
	private void onUserLogout() {
		// Reloads the saved accounts, hides the float view and resets the login helper. isLogin
		// and getUserInfo read that same reset work state. The online-time reporter is then
		// destroyed and cleared.
		ZgUserAccountModule.getInstance().loadAccountAsync();
		ZgUserCenterManager.getInstance().hideFloatView();

		getLoginHelper().reset();
		if(null != onlineTimeReportHelper) {
			onlineTimeReportHelper.destroy();
			onlineTimeReportHelper = null;
		}
	}

	/**
	 * 页面进入前台
	 */
	public void onResume(Activity activity) {
		// The float view is shown only for a logged-in user, and onPause mirrors this by hiding
		// it.
		if(!isLogin()) {
			return;
		}
		ZgUserCenterManager.getInstance().showFloatView();
	}

	/**
	 * 页面退入后台
	 */
	public void onPause(Activity activity) {
		if(!isLogin()) {
			return;
		}
		ZgUserCenterManager.getInstance().hideFloatView();
	}

	/**
	 * 获取用户信息
	 * @return 用户信息
	 */
	public ZgUserInfo getUserInfo() {
		// Returns the object held in the login helper's work state. That held object is what the
		// update methods below modify in place.
		return getLoginHelper().getWorkState().workResult;
	}

	/**
	 * 判断用户是否已经登陆
	 * @return 判断用户是否已经登陆
	 */
	public boolean isLogin() {
		// Read from the same work state that onUserLogout resets through the login helper.
		return getLoginHelper().getWorkState().workSuccess;
	}

	/**
	 * 返回登录帮助类的工作状态
	 * @return 返回登录帮助类的工作状态
	 */
	public WorkState<ZgUserInfo> getLoginState() {
		return getLoginHelper().getWorkState();
	}

	/**
	 * 获取用户id
	 * @return 用户id
	 */
	public String getUserId() {
		ZgUserInfo userInfo = getUserInfo();
		// Null when no user is cached.
		return userInfo != null ? userInfo.getUserId() : null;
	}
	//endregion

	//region 私有函数定义
	/**
	 * 用户登陆帮助类获取
	 * @return 用户登陆帮助类
	 */
	private ZgLoginHelper getLoginHelper() {
		if(null == loginHelper) {
			loginHelper = new ZgLoginHelper();
		}
		return loginHelper;
	}

	/**
	 * 获取注销工作器
	 * @return 获取注销工作器
	 */
	private ZgLogoutHelper getLogoutHelper() {
		if(logoutHelper == null) {
			logoutHelper = new ZgLogoutHelper();
		}
		return logoutHelper;
	}

	//endregion

	//region 单例与初始化
	public static ZgUserManager getInstance() {
		return Holder.instance;
	}

	public void onCreate(Activity activity) {
		// Only the application context is kept for the toast fallback. The dialog is built once
		// with the activity and reused for every anti-addiction tip until that activity is gone.
		appContext = activity.getApplicationContext();
		userAntiAddictionLimitDialog = DialogHelper.defaultBuilder()
				.title("防沉迷限制")
				.rightIntercept(true)
				.right("我知道了")
				.build(activity);
		ZgUserCenterManager.getInstance().onCreate(activity);
	}

	public void onDestroy(Activity activity) {
		// The dialog built with the activity goes with it; a later tip falls back to the toast.
		if(userAntiAddictionLimitDialog != null) {
			userAntiAddictionLimitDialog.dismiss();
			userAntiAddictionLimitDialog = null;
		}
		ZgUserCenterManager.getInstance().onDestroy(activity);
	}

	public void onConfigurationChanged(Activity activity, Configuration newConfig) {
		ZgUserCenterManager.getInstance().onConfigurationChanged(activity, newConfig);
	}

	private ZgUserManager() {
	}

	private static final class Holder {
		private static final ZgUserManager instance = new ZgUserManager();
	}

	//endregion

	/**
	 * 更新密码
	 * @param userId 用户Id
	 * @param account 用户名
	 * @param newPassword 新密码
	 */
	public void updatePassword(String userId, String account, String newPassword) {
		// The cached user's password changes only when it belongs to userId. The account module is
		// updated by account name either way.
		ZgUserInfo userInfo = getUserInfo();
		//首先更新当前用户信息中的密码
		if(userInfo != null && Objects.equals(userId, userInfo.getUserId())) {
			userInfo.setPassword(newPassword);
		}
		//然后更新用户模块的用户信息
		ZgUserAccountModule.getInstance().updatePassword(account, newPassword);
	}

	/**
	 * 更新手机号
	 * @param userId 用户ID
	 * @param mobile 新的手机号
	 */
	public void updateMobile(String userId, String mobile) {
		ZgUserInfo userInfo = getUserInfo();
		// Only the cached user is changed, and only when the id matches.
		if(userInfo != null && Objects.equals(userId, userInfo.getUserId())) {
			userInfo.setPhone(mobile);
		}
	}

	/**
	 * 更新实名认证状态
	 * @param currentUserId 当前更新用户id
	 * @param realNameStatus 实名认证状态, 1-已实名
	 */
	public void updateRealNameStatus(String currentUserId, int realNameStatus) {
		ZgUserInfo userInfo = getUserInfo();
		if(userInfo != null && Objects.equals(userInfo.getUserId(), currentUserId)) {
			// Stored as a decimal string, so a status of 1 becomes "1", which is the value
			// ZgRealNameWorker treats as verified.
			userInfo.setRealNameStatus(String.valueOf(realNameStatus));
		}
	}

	/**
	 * 更新用户实名信息
	 * @param currentUserId 当前更新用户id
	 * @param realNameStatus 实名认证状态, 1-已实名
	 * @param age 用户年龄
	 */
	public void updateRealName(String currentUserId, int realNameStatus, int age) {
		ZgUserInfo userInfo = getUserInfo();
		// Status and age are set together, so the pair that ZgRealNameWorker reports always comes
		// from the same update.
		if(userInfo != null && Objects.equals(userInfo.getUserId(), currentUserId)) {
			userInfo.setRealNameStatus(String.valueOf(realNameStatus));
			userInfo.setAge(age);
		}
	}


	@Override
	public void onUserOffLine(String userId, String limitType, String msg) {
		//如果不是当前登陆用户，直接跳过
		if(!Objects.equals(userId, getUserId())) {
			return;
		}
		//首先注销登陆
		onUserLogout();
		//然后根据不同防沉迷限制类型来分别通知用户
		int type = getUserAntiAddictionLimitTipType();
		// The local logout has already happened at this point. Type 0 and unknown values only
		// notify the limit, and type 1 only notifies logout. Types 2 and 3 show the tip and notify
		// at once, while types 4 and 5 notify only after the dialog button is clicked. Example:
		// type 4 with limitType "10011" shows msg, and the click then dispatches anti_limit_10011.
		switch (type) {
			case ILoginConstant.USER_ANTI_ADDICTION_LIMIT_TIP_TYPE.NO_TIP_AND_NOTICE_LIMIT:
				noticeAntiLimit(limitType, msg);
				break;
			case ILoginConstant.USER_ANTI_ADDICTION_LIMIT_TIP_TYPE.NO_TIP_AND_NOTICE_USER_LOGOUT:
				noticeUserLogout();
				break;
			case ILoginConstant.USER_ANTI_ADDICTION_LIMIT_TIP_TYPE.NOTICE_LIMIT_AND_TIP:
				noticeAntiLimitAndTip(limitType, msg);
				break;
			case ILoginConstant.USER_ANTI_ADDICTION_LIMIT_TIP_TYPE.NOTICE_USER_LOGOUT_AND_TIP:
				noticeUserLogoutAndTip(limitType, msg);
				break;
			case ILoginConstant.USER_ANTI_ADDICTION_LIMIT_TIP_TYPE.TIP_AND_NOTICE_LIMIT:
				tipAndNoticeAntiLimit(limitType, msg);
				break;
			case ILoginConstant.USER_ANTI_ADDICTION_LIMIT_TIP_TYPE.TIP_ADN_NOTICE_USER_LOGOUT:
				tipAndNoticeUserLogout(limitType, msg);
				break;
			default:
				noticeAntiLimit(limitType, msg);
				break;
		}
	}

	/**
	 * 用户防沉迷限制提示，并在点击提示后通知用户注销
	 * @param limitType 防沉迷限制类型
	 * @param msg 提示信息
	 */
	private void tipAndNoticeUserLogout(final String limitType, final String msg) {
		// The logout notice is deferred into the click handler, so listeners hear of it only after
		// the dialog is dismissed.
		showUserAntiLimitTip(limitType, msg, new IOnClickListener() {
			@Override
			public void onClick(CommonDialog dialog, View view) {
				noticeUserLogout();
			}
		});
	}

	/**
	 * 用户防沉迷限制提示，并在点击提示后通知用户防沉迷
	 * @param limitType 防沉迷限制类型
	 * @param msg 提示信息
	 */
	private void tipAndNoticeAntiLimit(final String limitType, final String msg) {
		showUserAntiLimitTip(limitType, msg, new IOnClickListener() {
			@Override
			public void onClick(CommonDialog dialog, View view) {
				noticeAntiLimit(limitType, msg);
			}
		});
	}

	/**
	 * 通知用户注销，并且显示对应的防沉迷提示信息
	 * @param limitType 防沉迷限制类型
	 * @param msg 提示信息
	 */
	private void noticeUserLogoutAndTip(String limitType, String msg) {
		// The dialog is shown without waiting for a click, and the logout notice follows straight
		// away.
		showUserAntiLimitTip(limitType, msg);
		noticeUserLogout();
	}

	/**
	 * 通知用户防沉迷，并且显示对应的防沉迷提示信息
	 * @param limitType 防沉迷限制类型
	 * @param msg 提示信息
	 */
	private void noticeAntiLimitAndTip(String limitType, String msg) {
		showUserAntiLimitTip(limitType, msg);
		noticeAntiLimit(limitType, msg);
	}

	/**
	 * 显示防沉迷提示信息
	 * @param limitType 防沉迷限制类型
	 * @param msg 提示信息
	 */
	private void showUserAntiLimitTip(String limitType, String msg) {
		showUserAntiLimitTip(limitType, msg, null);
	}

	/**
	 * 显示防沉迷限制，并且在点击防沉迷限制弹窗后回调通知
	 * @param limitType 防沉迷限制类型
	 * @param msg 提示信息
	 * @param onClickListener 监听器
	 */
	private void showUserAntiLimitTip(String limitType, final String msg, final IOnClickListener onClickListener) {
		// Fallback when onCreate never ran or its activity is gone: a toast if a context exists,
		// then the listener runs at once with a null dialog and a null view. Listeners passed here
		// must therefore accept null arguments.
		if(userAntiAddictionLimitDialog == null) {
			if(appContext != null) {
				FusionToastUtil.show(appContext, msg);
			}
			if(onClickListener != null) {
				onClickListener.onClick(null, null);
			}
			return;
		}
		// The right-button handler is replaced on every call, so only the latest listener fires.
		// The dialog is dismissed before that listener runs, and limitType plays no part in what
		// is shown.
		userAntiAddictionLimitDialog.
				setMsg(msg)
				.rightClick(new IOnClickListener() {
					@Override
					public void onClick(CommonDialog dialog, View view) {
						dialog.dismiss();
						if(onClickListener != null) {
							onClickListener.onClick(dialog, view);
						}
					}
				})
				.show();
	}

	/**
	 * 通知防沉迷限制
	 * @param limitType 防沉迷限制类型
	 * @param msg 提示信息
	 */
	private void noticeAntiLimit(String limitType, String msg) {
		// Only "10011" gets its own code. "10012", any other value and null are all dispatched as
		// anti_limit_10012.
		if(Objects.equals(limitType, ZgUserOnlineTimeReportHelper.CODE_UNDERAGE)) {
			ZgGlobalListenerManager.getInstance().dispatchUserAntiAddictionLimit("anti_limit_10011", msg);
		}else if(Objects.equals(limitType, ZgUserOnlineTimeReportHelper.CODE_UN_REAL_NAME)) {
			ZgGlobalListenerManager.getInstance().dispatchUserAntiAddictionLimit("anti_limit_10012", msg);
		}else {
			ZgGlobalListenerManager.getInstance().dispatchUserAntiAddictionLimit("anti_limit_10012", msg);
		}
	}

	/**
	 * 通知用户注销
	 */
	private void noticeUserLogout() {
		ZgGlobalListenerManager.getInstance().dispatchUserLogout(EZgLogoutReason.USER_LOGOUT);
	}

	/**
	 * 获取用户防沉迷限制提示类型
	 * @return 用户防沉迷限制提示类型
	 */
	private int getUserAntiAddictionLimitTipType() {
		ZgInitConfigInfo config = ZgInitManager.getInstance().getInitConfig();
		// Without an init config the tip type is 0, the branch that only notifies the limit.
		return config != null ? config.getUserAntiAddictionLimitTipType() : ILoginConstant.USER_ANTI_ADDICTION_LIMIT_TIP_TYPE.NO_TIP_AND_NOTICE_LIMIT;
	}

}
