/*
 * Runs a one-tap phone login through JgAuthManager without a visible page of its own, and sends
 * the user elsewhere when that login fails or is cancelled. initData reads the agreement and
 * policy URLs from the init config, shows the host's loading state and starts the login. The
 * listener then either hands the token and operator to the presenter or picks a fallback page from
 * the argument args_key_quick_login_failed_target_page. JgAuthManager is destroyed both when the
 * view is destroyed and on back press.
 */
package com.zg.sdk.user.login.quick;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zg.common.base.utils.initable.FusionLog;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.jg.auth.IJgAuthLoginListener;
import com.zg.sdk.jg.auth.JgAuthManager;
import com.zg.sdk.user.login.BaseSubLoginFragment;
import com.zg.sdk.user.login.ILoginConstant;

public class QuickPhoneLoginFragment extends BaseSubLoginFragment {

    private static final String TAG = "QuickPhoneLoginFragment";

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void initData() {
        super.initData();
        // Both URLs stay null when the init config has not been loaded, and are passed on as null.
        String agreementUrl = null;
        String policyUrl = null;
        ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
        if (initConfig != null) {
            agreementUrl = initConfig.getAgreementUrl();
            policyUrl = initConfig.getPolicyUrl();
        }
        // Loading is dismissed only in onFail and onCancel; on success it stays shown while the
        // presenter carries on with the login.
        getLoginHost().showLoading();
        JgAuthManager.getInstance().login(requireContext(), agreementUrl, policyUrl, new IJgAuthLoginListener() {
            @Override
            public void onSuccess(String token, String operator) {
                getPresenter().phoneQuickLogin(token, operator);
            }

            @Override
            public void onFail(int code) {
                logD("jg login on fail code : " + code);
                showWithTargetType();
                getLoginHost().dismissLoading();
            }

            @Override
            public void onCancel() {
                // Missing arguments or a missing key give 0, so only a value of 1 opens the phone
                // login page; 2, 0 and any other value go to the presenter's phone register
                // handling.
                int targetType = ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_CHOOSE_LOGIN_TYPE;
                Bundle arguments = getArguments();
                if (arguments != null) {
                    targetType = arguments.getInt(ILoginConstant.ARGS_KEY_QUICK_LOGIN_FAILED_TARGET_PAGE, ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_CHOOSE_LOGIN_TYPE);
                }
                if (targetType == ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_PHONE_LOGIN) {
                    getLoginHost().showPhoneLogin();
                } else if (targetType == ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_PHONE_REGISTER) {
                    getPresenter().handlePhoneRegisterType();
                } else {
                    getPresenter().handlePhoneRegisterType();
                }
                getLoginHost().dismissLoading();
            }

            @Override
            public void onEvent(int cmd, String msg) {
                logD("jg login onEvent code: " + cmd + " msg : " + msg);
            }
        });
    }

    private void showWithTargetType() {
        // This is the same lookup as in onCancel, but here 0 or an unknown value shows the login
        // type chooser instead.
        int targetType = ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_CHOOSE_LOGIN_TYPE;
        Bundle arguments = getArguments();
        if (arguments != null) {
            targetType = arguments.getInt(ILoginConstant.ARGS_KEY_QUICK_LOGIN_FAILED_TARGET_PAGE, ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_CHOOSE_LOGIN_TYPE);
        }
        if (targetType == ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_PHONE_LOGIN) {
            getLoginHost().showPhoneLogin();
        } else if (targetType == ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_PHONE_REGISTER) {
            getPresenter().handlePhoneRegisterType();
        } else {
            // 默认展示登录方式选择
            getLoginHost().showLoginType();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank 1x1 view is returned instead of inflating getLayoutResId, so the fragment takes
        // up no visible space.
        View view = new View(getContext());
        view.setBackground(null);
        view.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JgAuthManager.getInstance().destroy();
    }

    @Override
    public boolean handleBackPress() {
        // The base class decides whether the press is consumed; the auth manager is destroyed
        // either way.
        boolean handleBackPress = super.handleBackPress();
        JgAuthManager.getInstance().destroy();
        return handleBackPress;
    }

    private void logD(String content) {
        FusionLog.d(TAG, content);
    }

}
