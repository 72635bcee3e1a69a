/*
 * Runs the login requests and the post-login steps shared with its subclasses. Each login method
 * sends its request and passes the response through LoginResultParserMapper. On success,
 * onLoginSuccess caches the user and may stop at the real-name page; otherwise it calls
 * dispatchLoginSuccess. dispatchLoginSuccess chooses between the bind-phone prompt and a finished
 * login. cacheUserInfo is the state that AccountPresenter's real-name and bind-phone steps read
 * afterwards.
 */
package com.zg.sdk.user.login.presenter;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.error.FusionAbstractCommonError;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.error.user.ZgUserErrorList;
import com.zg.sdk.http.api.ZgWorkApi;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.user.login.LoginContract;
import com.zg.sdk.utils.ZgSP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * LoginPresenter.
 *
 */

public abstract class LoginPresenter
        extends LoginHandleViewTypePresenter
        implements LoginContract.ILoginPresenter {

    /**
     * Set on every successful login or registration and replaced by the next one; read through
     * getCacheUserInfo.
     */
    protected ZgUserInfo cacheUserInfo;

    @Override
    public void autoLogin(String account, String password) {
        loading();
        IFusionDisposable disposable = ZgWorkApi.getAccountLoginWorker(account, password)
                .map(new LoginResultParserMapper())
                .transform(new ThreadTransform<>())
                .work(this::onLoginSuccess, e -> {
                    dismissLoading();
                    if (e instanceof FusionAbstractCommonError) {
                        ErrorBean errorBean = FusionThrowableErrorParse.parseError(e);
                        getView().showToast(errorBean.getMsg());
                    } else {
                        getView().showToast("自动登录失败, 请手动登录");
                    }
                    // Unlike accountLogin, a failed auto-login moves the user to the
                    // account/password screen after the toast.
                    getView().showAccountLogin();
                });
        addWork(disposable);
    }

    @Override
    public void accountLogin(String account, String password) {
        loading();
        IFusionDisposable disposable = ZgWorkApi.getAccountLoginWorker(account, password)
                .transform(new ThreadTransform<>())
                .map(new LoginResultParserMapper())
                .work(this::onLoginSuccess, this::onLoginFail);
        addWork(disposable);
    }

    @Override
    public void phoneLogin(String phone, String code, String codeSign, String timeout) {
        loading();
        IFusionDisposable disposable = ZgWorkApi.getPhoneLoginWorker(phone, code, codeSign, timeout)
                .transform(new ThreadTransform<>())
                .map(new LoginResultParserMapper())
                .work(this::onLoginSuccess, this::onLoginFail);
        addWork(disposable);
    }

    @Override
    public void phoneQuickLogin(String token, String operator) {
        loading();
        IFusionDisposable disposable = ZgWorkApi.getQuickLoginWorker(token, operator)
                .transform(new ThreadTransform<>())
                .map(new LoginResultParserMapper())
                .work(this::onLoginSuccess, e -> {
                    onLoginFail(e);
                    // A failed quick login additionally returns to the login-type chooser.
                    getView().showLoginType();
                });
        addWork(disposable);
    }

    /**
     * 登录成功回调:
     * 1-是否显示实名认证页面,是则显示，否则跳过.
     */
    private void onLoginSuccess(ZgUserInfo result) {
        // 记录汇报日志
        reportLoginLog(result.getUserId(), ILoginConstant.REPORT_LOGIN_TYPE.LOGIN_SUCCESS);
        // The user is cached before the real-name check because submitRealName and cancelRealName
        // later finish the login from getCacheUserInfo().
        dismissLoading();
        // 缓存用户信息
        cacheUserInfo = result;
        // 检测实名状态
        if (checkAndShowRealName(result, ILoginConstant.REAL_NAME_TYPE.AFTER_LOGIN)) {
            return;
        }
        // Reached only when getLoginRealNameConfig() is 0, so no real-name page was shown.
        dispatchLoginSuccess(result);
    }

    private void onLoginFail(Throwable e) {
        dismissLoading();
        if (e instanceof FusionAbstractCommonError) {
            ErrorBean errorBean = FusionThrowableErrorParse.parseError(e);
            getView().showToast(errorBean.getMsg());
        } else {
            // Only FusionAbstractCommonError carries a server message; anything else gets the
            // generic retry text.
            getView().showToast("登录失败, 请重试");
        }
    }

    /**
     * 检测是否需要认证实名信息.
     *
     * @param userInfo     用户信息对象.
     * @param realNameType 实名类型： 1: 注册后实名; 2: 登录后实名.
     * @return true 则显示实名认证页面, 否则 false.
     */
    protected boolean checkAndShowRealName(ZgUserInfo userInfo, int realNameType) {
        // 获取登录实名配置
        int loginRealNameConfig = userInfo.getLoginRealNameConfig();
        if (loginRealNameConfig == ILoginConstant.LOGIN_REAL_NAME_CONFIG_TYPE.NOT_SHOW) { // 0: 不需要认证; 1: 强制认证; 其他: 需要认证但可跳过
            return false;
        }
        // Example: config 1 forces the page, while 2 or any other non-zero value shows it as
        // skippable. The first showRealName argument is 0 here, whereas start passes 1 for entry
        // type 2.
        boolean isForce = ILoginConstant.LOGIN_REAL_NAME_CONFIG_TYPE.FORCE == loginRealNameConfig;
        // 显示实名认证页面
        getView().showRealName(ILoginConstant.REAL_NAME_ENTER_TYPE.FROM_LOGIN_REGISTER, realNameType, userInfo.getUserId(), isForce);
        return true;
    }

    protected void dispatchLoginSuccess(ZgUserInfo userInfo) {
        // 方式为1或2时需要弹出绑定弹窗，弹出的同时会记录一个day标志，
        // 到了第二天，day不同了，再次弹出绑定弹窗
        ZgUserInfo.RiskTipsConfig config = userInfo.getRiskTipsConfig();
        // A null risk-tips config leaves mode and showType at 0, which never prompts, so the login
        // completes directly.
        int mode = 0;
        int showType = 0;
        if (config != null) {
            mode = config.getMode();
            showType = config.getShowType();
        }
        if (showBindPhone(mode, showType)) {
            getView().showBindPhone(userInfo.getUserId(), mode);
        } else {
            getView().loginSuccess(userInfo);
        }
    }


    /**
     * Every true result also stores today under key_last_show_risk_day, so calling this only to
     * test the condition uses up that day's prompt.
     */
    protected boolean showBindPhone(int mode, int showType) {
        // 方式为1或2才弹出绑定弹窗
        if (mode == ILoginConstant.LOGIN_RISK_TIP_MOD.FORCE_SHOW || mode == ILoginConstant.LOGIN_RISK_TIP_MOD.NO_FORCE_SHOW) {
            String today = getTodayStr();
            // Show type 1 prompts on every login while mode is 1 or 2, yet still records today for
            // the once-per-day rule.
            if (showType == ILoginConstant.LOGIN_RISK_TIP_SHOW_TYPE.EACH_TIME) {// 直接弹出
                // 存储绑定弹窗day号
                ZgSP.putString("key_last_show_risk_day", today);
                return true;
            } else {// 否则每天只弹出一次
                // Other show types compare the stored day with today. Equal means already shown
                // today and returns false; a different or empty stored value prompts and stores
                // today.
                String lastShowDay = ZgSP.getString("key_last_show_risk_day", "");
                boolean shownToday = Objects.equals(today, lastShowDay);
                // 当天未显示过则显示
                if (!shownToday) {
                    // 存储day号
                    ZgSP.putString("key_last_show_risk_day", today);
                    return true;
                }
            }
        }
        return false;
    }

    private String getTodayStr() {
        // Day strings use yyyy-MM-dd in the default locale and time zone, so the once-per-day rule
        // rolls over at local midnight.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(new Date());
    }

    protected ZgUserInfo getCacheUserInfo() {
        return cacheUserInfo;
    }


    protected static final class LoginResultParserMapper implements IFusionFunction<FusionBaseResponse<ZgUserInfo>, ZgUserInfo> {

        @Override
        public ZgUserInfo apply(FusionBaseResponse<ZgUserInfo> result) throws Throwable {
            // A non-null ErrorBean becomes a thrown FusionCommonError that reaches the error
            // callback; otherwise the response data goes on as the logged-in user.
            ErrorBean errorBean = ZgUserErrorList.parseLoginResult(result);
            if (errorBean != null) {
                throw new FusionCommonError(errorBean);
            }
            return result.getData();
        }
    }
}
