/*
 * Decides which login screen to open, then serves that screen's follow-up actions: verification
 * codes, real-name submission, phone binding and removal of saved accounts. start reads the entry
 * type from the Intent and picks a ZgLoginViewType from three inputs: the saved account list, the
 * first-load flag and quick-auth support. A callback then calls the matching show method on the
 * view. Server calls share one pattern: show loading, map the response through a ZgUserErrorList
 * parser that throws FusionCommonError on error, then dismiss loading and report to the view. The
 * real-name and bind-phone steps read the user cached by the login and register presenters, so
 * they must follow a login or registration.
 */
package com.zg.sdk.user.login.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.error.FusionAbstractCommonError;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.work.FusionWork;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.sdk.bean.user.ZgUserAccountInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.error.user.ZgUserErrorList;
import com.zg.sdk.http.api.ZgWorkApi;
import com.zg.sdk.user.ZgUserAccountModule;
import com.zg.sdk.user.login.EmptyLoginContractView;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.user.login.LoginContract;
import com.zg.sdk.user.login.ZgLoginViewType;
import com.zg.sdk.utils.ZgSP;

import java.util.List;
import java.util.Objects;

/**
 * 账号登录-账号相关Presenter
 *
 */

public class AccountPresenter
        extends RegisterPresenter
        implements LoginContract.IPresenter {

    /**
     * Saved accounts last read by start, served to the view by getCacheAccountList; start only
     * replaces it when the stored list is non-empty, so it stays null until then.
     */
    private List<ZgUserAccountInfo> cacheAccountList;

    @Override
    public void start(Intent intent) {
        // A null Intent or a missing extra counts as entry type 0, the default flow.
        int enterType = intent == null ? 0 : intent.getIntExtra("args_key_enter_type", 0);
        // Entry type 2 goes straight to the real-name page for the given user, with no loading
        // spinner, no login log and no account lookup.
        if (enterType == ILoginConstant.LOGIN_ENTER_TYPE.TYPE_REAL_NAME) {
            boolean isForce = intent.getBooleanExtra("args_key_force", false);
            String userId = intent.getStringExtra("args_key_user_id");
            getView().showRealName(ILoginConstant.REAL_NAME_ENTER_TYPE.FROM_OUT_SIDE, ILoginConstant.REAL_NAME_TYPE.PERSONAL_CENTER, userId, isForce);
            return;
        }
        // 启动loading
        loading();
        // 汇报登陆日志
        reportLoginLog("", ILoginConstant.REPORT_LOGIN_TYPE.START_LOGIN);
        // Every branch of the body dispatches exactly one view type before finish; the first
        // callback below turns that type into a screen and the second covers a failure.
        IFusionDisposable disposable = FusionWork.create(dispatcher -> {
            List<ZgUserAccountInfo> localAccounts = ZgUserAccountModule.getInstance().getAccountList();
            ZgUserAccountInfo accountInfo = null;
            if (localAccounts != null && !localAccounts.isEmpty()) {
                cacheAccountList = localAccounts;
                // Only the first stored account is examined by the branches below.
                accountInfo = localAccounts.get(0);
            }
            // Entry type 1 ignores the first-load flag and quick auth: one saved account is enough
            // for AUTO_LOGIN, and none gives CHOOSE_LOGIN.
            if (enterType == ILoginConstant.LOGIN_ENTER_TYPE.TYPE_RE_LOGIN) { // 主动登录
                // 主动登录时，无账号信息，则显示登录方式选择
                if (accountInfo == null) {
                    dispatcher.dispatch(ZgLoginViewType.CHOOSE_LOGIN);
                } else { // 否则显示带切换账号的一键登录
                    dispatcher.dispatch(ZgLoginViewType.AUTO_LOGIN);
                }
            } else if (accountInfo != null && !isFirstLoad()) {
                // 非首次加载, 且有账号信息
                if (TextUtils.isEmpty(accountInfo.getPassword())) { // 账号登陆
                    // A saved account whose getPassword() is empty gets the account/password screen; a
                    // non-empty value gets AUTO_LOGIN.
                    dispatcher.dispatch(ZgLoginViewType.ACCOUNT_LOGIN);
                } else { // 否则显示带切换账号的一键登录
                    dispatcher.dispatch(ZgLoginViewType.AUTO_LOGIN);
                }
            } else if (isSupportQuickAuth()) {
                // 无账号或首次加载, 支持一键登录
                dispatcher.dispatch(ZgLoginViewType.QUICK_AUTH);
            } else {
                // 无账号或首次加载, 显示登录方式选择
                dispatcher.dispatch(ZgLoginViewType.CHOOSE_LOGIN);
            }
            // Example: entry type 0 on a first load with a saved account skips the account
            // branches because isFirstLoad() is true, so the result is QUICK_AUTH or CHOOSE_LOGIN
            // depending on quick-auth support.
            dispatcher.finish();
        }).transform(new ThreadTransform<>())
                .work(type -> {
                    // 拉取关闭loading
                    dismissLoading();
                    // 显示登录方式
                    if (type == ZgLoginViewType.QUICK_AUTH) {
                        // Argument 0 distinguishes this call from the ones in handlePhoneLoginType
                        // (1) and handlePhoneRegisterTypeWithQuickAuth (2).
                        getView().showPhoneQuickLogin(ILoginConstant.PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE.PAGE_CHOOSE_LOGIN_TYPE);
                    } else if (type == ZgLoginViewType.CHOOSE_LOGIN) {
                        getView().showLoginType();
                    } else if (type == ZgLoginViewType.AUTO_LOGIN) {
                        getView().showAutoLogin();
                    } else if (type == ZgLoginViewType.ACCOUNT_LOGIN) {
                        getView().showAccountLogin();
                    } else {
                        getView().showLoginType();
                    }
                }, e -> {
                    // A failure while reading accounts still closes the spinner and leaves the
                    // user on the login-type chooser, the same screen used for an unknown type.
                    dismissLoading();
                    getView().showLoginType();
                });

        getWorkContainer().add(disposable);
    }

    private boolean isFirstLoad() {
        // A missing key counts as a first load, so until something stores false the saved-account
        // branches in start are only reached with entry type 1.
        return ZgSP.getBoolean("key_app_first_load", true);
    }

    @Override
    public List<ZgUserAccountInfo> getCacheAccountList() {
        return cacheAccountList;
    }

    @Override
    public void removeAccountInfo(final ZgUserAccountInfo accountInfo) {
        // Removal runs on the io scheduler with no loading UI and no view callback.
        FusionWork.create(dispatcher -> {
            ZgUserAccountModule.getInstance().removeAccountInfo(accountInfo);
            dispatcher.dispatch(true);
            dispatcher.finish();
        }).workOn(IFusionSchedulers.io).work();
    }

    @Override
    public void sendCodeForPhoneLogin(String phone) {
        // The three wrappers fix the send type: 1 for login, 2 for registration, 3 for binding.
        sendCode(ILoginConstant.SEND_SMS_TYPE.LOGIN, phone);
    }

    @Override
    public void sendCodeForPhoneRegister(String phone) {
        sendCode(ILoginConstant.SEND_SMS_TYPE.REGISTER, phone);
    }

    @Override
    public void sendCodeForPhoneBind(String phone) {
        sendCode(ILoginConstant.SEND_SMS_TYPE.BIND_PHONE, phone);
    }

    @Override
    public void sendCode(int sendType, String phone) {
        // An invalid number ends the call before loading starts, so no spinner is left to dismiss.
        if (!verifyPhone(phone)) {
            return;
        }
        loading();
        // 发送验证码操作
        IFusionDisposable disposable = ZgWorkApi.getSendCodeWork(phone, sendType)
                .map(result -> {
                    // 1-解析error码并抛出
                    ErrorBean errorBean = ZgUserErrorList.parseSendCodeResult(result);
                    // A non-null ErrorBean is thrown as FusionCommonError so it reaches the error
                    // callback instead of sendCodeSuccess.
                    if (errorBean != null) {
                        throw new FusionCommonError(errorBean);
                    }
                    // 2.返回结果数据
                    return result.getData();
                })
                // 线程切换
                .transform(new ThreadTransform<>())
                .work(result -> {
                    dismissLoading();
                    getView().sendCodeSuccess(result);
                }, e -> {
                    dismissLoading();
                    // Errors from the parser above and from the request itself are reduced to one
                    // ErrorBean, so the view receives a code and a message.
                    ErrorBean errorBean = FusionThrowableErrorParse.parseError(e);
                    getView().sendCodeFail(errorBean.getCode(), errorBean.getMsg());
                });
        getWorkContainer().add(disposable);
    }

    @Override
    public void submitRealName(int realNameType,
                               String name,
                               String identity,
                               String userId,
                               int enterType) {
        // Entry type 0 later writes into the cached user. This check throws NullPointerException
        // before the spinner shows if no login or registration has cached one.
        if (enterType == ILoginConstant.REAL_NAME_ENTER_TYPE.FROM_LOGIN_REGISTER) {
            // 1-空指针检测
            Objects.requireNonNull(getCacheUserInfo());
        }
        // 实名认证操作
        loading();
        IFusionDisposable disposable = ZgWorkApi.getRealNameWorker(realNameType,
                name,
                identity,
                userId, "0")
                .map(result -> {
                    // 1-解析error码并抛出
                    ErrorBean errorBean = ZgUserErrorList.parseRealNameResult(result);
                    if (errorBean != null) {
                        throw new FusionCommonError(errorBean);
                    }
                    // 2.返回实名结果对象
                    return result.getData();
                })
                .transform(new ThreadTransform<>())
                .work(realNameResultInfo -> {
                    dismissLoading();
                    // Type 1 only reports the result to the view. Type 0 copies real-name status
                    // and age into the cached user and resumes the login-success flow, including
                    // the bind-phone check.
                    if (enterType == ILoginConstant.REAL_NAME_ENTER_TYPE.FROM_OUT_SIDE) {
                        getView().realNameSuccess(realNameResultInfo);
                    } else if (enterType == ILoginConstant.REAL_NAME_ENTER_TYPE.FROM_LOGIN_REGISTER) {
                        String realNameStatus = realNameResultInfo.getRealNameStatus();
                        int age = realNameResultInfo.getAge();
                        ZgUserInfo userInfo = getCacheUserInfo();
                        userInfo.setRealNameStatus(realNameStatus);
                        userInfo.setAge(age);
                        super.dispatchLoginSuccess(userInfo);
                    } else {
                        // Any other entry type only shows a toast; the request has already
                        // completed by then.
                        getView().showToast("参数错误!");
                    }
                }, e -> {
                    dismissLoading();
                    ErrorBean errorBean = FusionThrowableErrorParse.parseError(e);
                    getView().showToast(errorBean.getMsg());
                });
        addWork(disposable);
    }

    @Override
    public void cancelRealName(int enterType) {
        // Type 1 abandons the flow through the view; any other type lets the cached user finish
        // logging in without real-name data.
        if (enterType == ILoginConstant.REAL_NAME_ENTER_TYPE.FROM_OUT_SIDE) {
            getView().cancelLoginOrRealName();
        } else {
            super.dispatchLoginSuccess(getCacheUserInfo());
        }
    }

    @Override
    public void cancelBindPhone() {
        // Skipping binding calls loginSuccess directly, bypassing dispatchLoginSuccess, so the
        // bind prompt is not evaluated again.
        ZgUserInfo userInfo = getCacheUserInfo();
        getView().loginSuccess(userInfo);
    }

    @Override
    public void bindPhone(String userId, String phone, String code, String codeSign, String timeout) {
        loading();
        // 绑定手机操作
        IFusionDisposable disposable = ZgWorkApi.bindPhone(userId, phone, code, codeSign, timeout)
                .transform(new ThreadTransform<>())
                .map(result -> {
                    // 1.检测错误
                    ErrorBean errorBean = ZgUserErrorList.parseBindPhoneResult(result);
                    if (errorBean != null) {
                        throw new FusionCommonError(errorBean);
                    }
                    return result.getData();
                })
                .work(resultInfo -> {
                    dismissLoading();
                    ZgUserInfo userInfo = getCacheUserInfo();
                    userInfo.setPhone(phone);
                    getView().loginSuccess(userInfo);
                }, e -> {
                    dismissLoading();
                    if (e instanceof FusionAbstractCommonError) {
                        ErrorBean errorBean = FusionThrowableErrorParse.parseError(e);
                        // The already-bound error is matched by reference to the shared constant
                        // and treated like success: the phone is stored on the cached user and
                        // login completes.
                        if (errorBean == ZgUserErrorList.ERROR_BIND_PHONE_ALREADY_BIND) {
                            // 说明手机已经绑定
                            ZgUserInfo userInfo = getCacheUserInfo();
                            userInfo.setPhone(phone);
                            getView().loginSuccess(userInfo);
                            return;
                        }
                        getView().showToast(errorBean.getMsg());
                    } else {
                        // Errors that are not FusionAbstractCommonError carry no server message,
                        // so a generic retry toast is shown.
                        getView().showToast("绑定手机失败, 请重试");
                    }
                });
        addWork(disposable);
    }

    @Override
    public LoginContract.ILoginView getView() {
        LoginContract.ILoginView iLoginView = super.getView();
        // Falls back to EmptyLoginContractView.EMPTY whenever the superclass has no view, so every
        // getView() call in these presenters can be dereferenced without a null check.
        return iLoginView == null ? EmptyLoginContractView.EMPTY : iLoginView;
    }

    @Override
    public void reportLoginLog(String userId, int reportLoginType) {
        // Runs fire-and-forget on the io scheduler with no callbacks. The type is 1 from start, 3
        // after login and 2 after registration.
        ZgWorkApi.getReportLoginWorker(userId, reportLoginType)
                .workOn(IFusionSchedulers.io)
                .work();
    }
}
