/*
 * No-op implementation of LoginContract.ILoginView: every callback does nothing and
 * getAccountShootView returns null, so callers can hold this in place of a null view and call it
 * without checks.
 */
package com.zg.sdk.user.login;

import android.view.View;

import androidx.annotation.Nullable;

import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.bean.user.login.ZgSendCodeResultInfo;

public class EmptyLoginContractView implements LoginContract.ILoginView {
    /**
     * One shared instance is enough because the class keeps no state.
     */
    public static final EmptyLoginContractView EMPTY = new EmptyLoginContractView();

    @Override
    public void showLoading() {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showToast(String msg) {

    }

    @Override
    public void loginSuccess(ZgUserInfo info) {

    }

    /**
     * Failures are dropped as well, so nothing reports a login error through this view.
     */
    @Override
    public void loginFail(String errorCode, String msg) {

    }

    @Nullable
    @Override
    public View getAccountShootView() {
        // Callers must handle null here, as the interface marks this method @Nullable.
        return null;
    }

    @Override
    public void realNameSuccess(ZgRealNameResultInfo realNameResultInfo) {

    }

    @Override
    public void cancelLoginOrRealName() {

    }

    @Override
    public void sendCodeSuccess(ZgSendCodeResultInfo result) {

    }

    @Override
    public void sendCodeFail(String errorCode, String msg) {

    }

    @Override
    public void showBindPhone(String userId, int bindPhoneMode) {

    }

    @Override
    public void showRealName(int enterType, int realNameType, String uid, boolean force) {

    }

    @Override
    public void showLoginType() {

    }

    @Override
    public void showAutoLogin() {

    }

    @Override
    public void showPhoneQuickLogin(int targetPage) {

    }

    @Override
    public void showQuickRegister() {

    }

    @Override
    public void showAccountRealNameRegister() {

    }

    @Override
    public void showPhoneRealNameRegister() {

    }

    @Override
    public void showAccountLogin() {

    }

    @Override
    public void showPhoneLogin() {

    }

    @Override
    public void showAccountRegister() {

    }

    @Override
    public void showPhoneRegister() {

    }

    @Override
    public void showFindBackPwd() {

    }

    @Override
    public void showHelp() {

    }
}
