/*
 * Reports the current user's real-name state and age from the cached login result, without any
 * request. With no logged-in user it reports not verified and an age of 0.
 */
package com.zg.sdk.user;

import android.app.Activity;

import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.sdk.bean.user.ZgUserInfo;

import java.util.Objects;

/**
 * 实名制获取
 */
public class ZgRealNameWorker extends FusionBaseDisposableBusinessWorker<ZgRealNameInfo> {
	private final Activity activity;

	public ZgRealNameWorker(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void workSafely() {
		if (isDisposed()) {
			return;
		}
		ZgUserInfo userInfo = ZgUserManager.getInstance().getUserInfo();
		boolean realName = false;
		int age = 0;
		if (null != userInfo) {
			// Only the exact string "1" counts as verified, and a null status gives false.
			realName = Objects.equals(userInfo.getRealNameStatus(), "1");
			age = userInfo.getAge();
		}
		dispatchSuccess(new ZgRealNameInfo(realName, age));
	}
}
