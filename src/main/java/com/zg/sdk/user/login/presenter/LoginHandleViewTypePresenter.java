/*
 * Maps each register or phone-login choice to a view screen, using the init config and quick-auth
 * support. A regUiCfg of 1 swaps in the real-name variant of the register screens, and a missing
 * init config behaves as 0. When quick auth is available, phone login and phone registration go to
 * the quick-login screen instead.
 */
package com.zg.sdk.user.login.presenter;

import android.app.Activity;

import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.jg.auth.JgAuthManager;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.user.login.LoginContract;

public abstract class LoginHandleViewTypePresenter
        extends LoginVerifyPresenter<LoginContract.ILoginView>
        implements LoginContract.IHandlerViewTypePresenter {

    @Override
    public void handleAccountRegisterType() {
        ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
        int regUiCfg = initConfig == null ? 0 : initConfig.getRegUiCfg();
        if (regUiCfg == ILoginConstant.REGISTER_REAL_NAME_TYPE.REAL_NAME_WHEN_REGISTER) {
            getView().showAccountRealNameRegister();
        } else {
            getView().showAccountRegister();
        }
    }

    @Override
    public void handleQuickRegisterType() {
        ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
        int regUiCfg = initConfig == null ? 0 : initConfig.getRegUiCfg();
        if (regUiCfg == ILoginConstant.REGISTER_REAL_NAME_TYPE.REAL_NAME_WHEN_REGISTER) {
            // With regUiCfg 1 the quick path opens the account real-name register screen, not a
            // quick one.
            getView().showAccountRealNameRegister();
        } else {
            getView().showQuickRegister();
        }
    }

    @Override
    public void handlePhoneLoginType() {
        if (isSupportQuickAuth()) {
            getView().showPhoneQuickLogin(ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_PHONE_LOGIN);
        } else {
            getView().showPhoneLogin();
        }
    }

    @Override
    public void handlePhoneRegisterTypeWithQuickAuth() {
        // 如果支持一键登录,则转为一键注册
        if (isSupportQuickAuth()) {
            getView().showPhoneQuickLogin(ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_PHONE_REGISTER);
        } else {
            // Without quick auth, the regUiCfg rule in handlePhoneRegisterType decides the screen.
            handlePhoneRegisterType();
        }
    }

    @Override
    public void handlePhoneRegisterType() {
        ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
        int regUiCfg = initConfig == null ? 0 : initConfig.getRegUiCfg();
        if (regUiCfg == ILoginConstant.REGISTER_REAL_NAME_TYPE.REAL_NAME_WHEN_REGISTER) {
            getView().showPhoneRealNameRegister();
        } else {
            getView().showPhoneRegister();
        }
    }

    /**
     * to check support quick auth or not.
     *
     * @return true if supported. false not.
     */
    public boolean isSupportQuickAuth() {
        // 1-判断是否配置第三方sdk
        ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
        // Quick auth needs three things: an init config, its phone-auth flag, and a view that is
        // an Activity for JgAuthManager to check. If any one is missing, the result is false.
        if(initConfig != null && initConfig.isPhoneAuth()) {
            // 2-判断是否支持
            LoginContract.ILoginView iLoginView = getView();
            if (iLoginView instanceof Activity) {
                return JgAuthManager.getInstance().isSupport((Activity) iLoginView);
            }
        }
        return false;
    }
}
