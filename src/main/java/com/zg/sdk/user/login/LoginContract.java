/*
 * MVP contract for the login SDK. ILoginView is the screen side: it shows loading, toasts and
 * results, opens each login, register, real-name and bind page, and through SendCodeView it also
 * receives code-sending results. The presenter side is split by concern (verification, view-type
 * handling, register and login) and joined in IPresenter, the type BaseLoginFragment holds. Views
 * call presenter methods with user input, and the presenter answers through the view callbacks;
 * EmptyLoginContractView is a view that does nothing.
 */
package com.zg.sdk.user.login;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.zg.sdk.base.ZgBaseView;
import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserAccountInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.bean.user.login.ZgSendCodeResultInfo;

import java.util.List;

/**
 * Only a holder: every member is a nested interface, and nothing here is implemented.
 */
public interface LoginContract {



    /**
     * zg mvp view 实现
     */
    interface ILoginView extends ZgBaseView, SendCodeView {

        /**
         * 登录成功
         */
        void loginSuccess(ZgUserInfo userInfo);

        /**
         * 登录失败
         */
        void loginFail(String errorCode, String message);

        /**
         * 获取账号相关的 View
         *
         * @return View，可为 null
         */
        @Nullable
        View getAccountShootView();

        /**
         * 实名验证成功
         */
        void realNameSuccess(ZgRealNameResultInfo resultInfo);

        /**
         * 取消登录/实名验证
         */
        void cancelLoginOrRealName();

        /**
         * 显示绑定手机页面
         *
         * @param userId 用户 id
         * @param mode   绑定手机模式
         */
        void showBindPhone(String userId, int mode);

        /**
         * 显示实名验证页面
         *
         * @param enterType    进入实名页面的来源
         * @param realNameType 实名步骤类型
         * @param uid          玩家id
         * @param force        是否强制实名
         */
        void showRealName(int enterType, int realNameType, String uid, boolean force);

        /**
         * 显示登录类型页面
         */
        void showLoginType();

        /**
         * 显示自动登录页面
         */
        void showAutoLogin();

        /**
         * 显示一键登录页面
         *
         * @param type 一键登录失败后跳转的页面，见 PHONE_QUICK_LOGIN_FAILED_TARGET_PAGE
         */
        void showPhoneQuickLogin(int type);

        /**
         * 显示手机快速认证注册页面
         */
        void showQuickRegister();

        /**
         * 显示账号注册实名页面（需要绑定）
         */
        void showAccountRealNameRegister();

        /**
         * 显示手机注册实名页面（需要绑定）
         */
        void showPhoneRealNameRegister();

        /**
         * 显示账号登录页面
         */
        void showAccountLogin();

        /**
         * 显示手机登录页面
         */
        void showPhoneLogin();

        /**
         * 显示账号注册页面
         */
        void showAccountRegister();

        /**
         * 显示手机号注册页面
         */
        void showPhoneRegister();

        /**
         * 显示找回密码页面
         */
        void showFindBackPwd();

        /**
         * 显示帮助页面
         */
        void showHelp();

    }

    /**
     * mvp  view  验证码 操作view
     */
    interface SendCodeView {

        /**
         * 发送验证码成功
         */
        void sendCodeSuccess(ZgSendCodeResultInfo result);

        /**
         * 发送验证码失败
         */
        void sendCodeFail(String errorCode, String errorMsg);
    }

    /**
     * 账号相关 presenter
     */
    interface IAccountPresenter {
        /**
         * Shared by the register and login presenters; by name, reportLoginType takes the
         * ILoginConstant.REPORT_LOGIN_TYPE codes (1 start, 2 register success, 3 login success).
         */
        void reportLoginLog(String userId, int reportLoginType);

    }

    /**
     * register presenter
     */
    interface IRegisterPresenter extends IAccountPresenter {

        /**
         * 账号注册实名认证事件处理
         */
        void accountRealNameRegister(String account, String psw, String realName, String cardNumber);


        /**
         * 手机注册实名认证事件处理
         */
        void phoneRealNameRegister(String phoneNum, String code, String codeSign, String timeout, String realName, String cardNumber);

        /**
         * 手机验证码注册
         */
        void phoneRegister(String phoneNum, String code, String codeSign, String timeout);

        /**
         * 账号注册事件处理
         */
        void accountRegister(String account, String psw);

        /**
         * 快速注册
         */
        void quickRegister(String account, String password);
    }

    /**
     * login presenter
     */
    interface ILoginPresenter extends IAccountPresenter {
        /**
         * auto login
         */
        void autoLogin(String account, String password);

        /**
         * 账号登录事件处理
         */
        void accountLogin(String account, String password);


        /**
         * 手机号登录
         */
        void phoneLogin(String phoneNum, String code, String codeSign, String timeout);


        /**
         * 手机号一键登录
         */
        void phoneQuickLogin(String token, String operator);

    }

    /**
     * handler view type presenter
     */
    interface IHandlerViewTypePresenter {

        /**
         * 处理账号注册类型
         */
        void handleAccountRegisterType();

        /**
         * 处理手机快速认证注册类型
         */
        void handlePhoneRegisterTypeWithQuickAuth();

        /**
         * 处理快速注册类型
         */
        void handleQuickRegisterType();

        /**
         * 处理手机号注册类型
         */
        void handlePhoneRegisterType();

        /**
         * 处理手机登录类型
         */
        void handlePhoneLoginType();

    }

    /**
     * 校验相关 presenter
     */
    interface IVerifyPresenter {

        /**
         * 验证手机号
         */
        boolean verifyPhone(String phoneNum);

        /**
         * 验证手机验证码
         */
        boolean verifyPhoneAndSmsCode(String phoneNum, String verifyCode);

        /**
         * 验证手机号实名认证
         */
        boolean verifyPhoneRealNameRegister(String phoneNum, String verifyCode, String realName, String cardNumber);

        /**
         * 验证账号密码
         */
        boolean verifyAccountLogin(String account, String passWord);

        /**
         * 验证账号和实名
         */
        boolean verifyAccountRealNameRegister(String account, String passWord, String realName, String cardNumber);

        /**
         * 验证账号和密码注册
         */
        boolean verifyAccountRegister(String account, String passWord);

        /**
         * 上报指定页面的埋点日志
         */
        void recordLog(int pageType);

        /**
         * 验证必填项
         */
        boolean verifyRealName(String name, String cardNumber);

    }

    /**
     * IRegisterPresenter and ILoginPresenter both extend IAccountPresenter, so reportLoginLog is
     * inherited twice but is still one method to implement. An implementation must supply every
     * method of all four parent interfaces plus the ones declared below.
     */
    interface IPresenter extends IVerifyPresenter, IHandlerViewTypePresenter, IRegisterPresenter, ILoginPresenter {
        /**
         * 发送验证码
         */
        void sendCode(int type, String phoneNum);

        /**
         * By name, these three match the SEND_SMS_TYPE login, register and bind codes of sendCode,
         * though the contract itself does not tie them to sendCode.
         */
        void sendCodeForPhoneLogin(String phoneNum);

        void sendCodeForPhoneRegister(String phoneNum);

        void sendCodeForPhoneBind(String phoneNum);

        /**
         * Like verifyPhoneAndSmsCode, the phone number comes before the code; codeSign and timeout
         * come from the ZgSendCodeResultInfo of the bind code send.
         */
        void bindPhone(String uid, String phoneNum, String verifyCode, String codeSign, String timeout);

        /**
         * removeAccountInfo takes one entry of the list returned here.
         */
        List<ZgUserAccountInfo> getCacheAccountList();

        void removeAccountInfo(ZgUserAccountInfo zgUserAccountInfo);

        void cancelBindPhone();

        void cancelRealName(int enterType);

        /**
         * realNameType and enterType mirror showRealName's realNameType and enterType, which map
         * to REAL_NAME_TYPE and REAL_NAME_ENTER_TYPE; uid is the player id from that same call.
         */
        void submitRealName(int realNameType, String realName, String cardNumber, String uid, int enterType);

        /**
         * 处理启动 Intent
         */
        void start(final Intent intent);

    }

}
