/*
 * Runs the registration requests, each mirroring the login flow. The response is checked by
 * RegisterResultParserMapper; on success the user is cached and the real-name check runs with type
 * 1, and otherwise dispatchLoginSuccess finishes. Account, account real-name and quick
 * registration also try to screenshot the view from getAccountShootView. They carry the outcome in
 * a TempResult to a later step that shows a toast if it worked. The needRecordLog flag decides
 * whether recordLog(8) runs when the real-name page opens.
 */
package com.zg.sdk.user.login.presenter;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.error.FusionAbstractCommonError;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.utils.CommonScreenShootUtil;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.worker.IFusionFunction;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.error.user.ZgUserErrorList;
import com.zg.sdk.http.api.ZgWorkApi;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.user.login.LoginContract;

/**
 * 注册页面Presenter
 *
 */

public abstract class RegisterPresenter
        extends LoginPresenter
        implements LoginContract.IRegisterPresenter {

    @Override
    public void accountRegister(String account, String password) {
        loading();
        // Passes needRecordLog true, as phoneRegister does; the real-name and quick variants use
        // the one-argument overload, which passes false.
        IFusionDisposable disposable = ZgWorkApi.getAccountRegisterWorker(account, password)
                .map(new RegisterResultParserMapper())
                .map(userInfo -> {
                    // 执行图片信息截取操作
                    boolean shootSuccess;
                    // A failed or throwing screenshot is caught and logged so registration still
                    // succeeds; it only suppresses the toast.
                    try {
                        shootSuccess = CommonScreenShootUtil.shootView(getView().getAccountShootView());
                    } catch (Throwable throwable) {
                        shootSuccess = false;
                        throwable.printStackTrace();
                    }
                    // TempResult carries both the screenshot outcome and the user across the
                    // thread transform to the next map step.
                    return new TempResult(shootSuccess, userInfo);
                })
                .transform(new ThreadTransform<>())
                .map(tempResult -> {
                    // The toast sits in a map step after the transform, like the other view calls,
                    // and the step passes on only the user.
                    if (tempResult.shootSuccess) {
                        getView().showToast("账户信息已截屏. 如忘记密码,请前往相册查看!");
                    }
                    return tempResult.userInfo;
                })
                .work(result -> onRegisterSuccess(result, true), e -> onRegisterFail(e));
        addWork(disposable);
    }

    @Override
    public void accountRealNameRegister(String account, String password, String name, String identity) {
        loading();
        IFusionDisposable disposable = ZgWorkApi.getAccountRealNameRegisterWorker(account, password, name, identity)
                .map(new RegisterResultParserMapper())
                .map(userInfo -> {
                    // 执行图片信息截取操作
                    boolean shootSuccess;
                    try {
                        shootSuccess = CommonScreenShootUtil.shootView(getView().getAccountShootView());
                    } catch (Throwable throwable) {
                        shootSuccess = false;
                        throwable.printStackTrace();
                    }
                    return new TempResult(shootSuccess, userInfo);
                })
                .transform(new ThreadTransform<>())
                .map(tempResult -> {
                    if (tempResult.shootSuccess) {
                        getView().showToast("账户信息已截屏. 如忘记密码,请前往相册查看!");
                    }
                    return tempResult.userInfo;
                })
                .work(this::onRegisterSuccess, e -> onRegisterFail(e));
        addWork(disposable);
    }

    @Override
    public void phoneRegister(String phone, String code, String codeSign, String timeout) {
        loading();
        IFusionDisposable disposable = ZgWorkApi.getPhoneRegisterWorker(phone, code, codeSign, timeout)
                .map(new RegisterResultParserMapper())
                .transform(new ThreadTransform<>())
                .work(result -> onRegisterSuccess(result, true), e -> onRegisterFail(e));
        addWork(disposable);
    }

    @Override
    public void phoneRealNameRegister(String phone, String code, String codeSign, String timeout, String name, String identity) {
        loading();
        IFusionDisposable disposable = ZgWorkApi.getPhoneRealNameRegisterWorker(phone, code, codeSign, timeout, name, identity)
                .map(new RegisterResultParserMapper())
                .transform(new ThreadTransform<>())
                .work(this::onRegisterSuccess, e -> onRegisterFail(e));
        addWork(disposable);
    }

    @Override
    public void quickRegister(String account, String password) {
        loading();
        IFusionDisposable disposable = ZgWorkApi.getQuickRegisterWorker(account, password)
                .map(new RegisterResultParserMapper())
                .map(userInfo -> {
                    // 执行图片信息截取操作
                    boolean shootSuccess;
                    try {
                        shootSuccess = CommonScreenShootUtil.shootView(getView().getAccountShootView());
                    } catch (Throwable throwable) {
                        shootSuccess = false;
                        throwable.printStackTrace();
                    }
                    return new TempResult(shootSuccess, userInfo);
                })
                .transform(new ThreadTransform<>())
                .map(tempResult -> {
                    if (tempResult.shootSuccess) {
                        getView().showToast("账户信息已截屏. 如忘记密码,请前往相册查看!");
                    }
                    return tempResult.userInfo;
                })
                .work(this::onRegisterSuccess, e -> onRegisterFail(e));
        addWork(disposable);
    }

    private void onRegisterSuccess(ZgUserInfo result) {
        // One-argument overload for the real-name and quick registrations, so no log is recorded
        // when the real-name page opens.
        onRegisterSuccess(result, false);
    }

    private void onRegisterSuccess(ZgUserInfo result, boolean needRecordLog) {
        // Type 2 marks a registration in the login log, while logins report 3.
        reportLoginLog(result.getUserId(), ILoginConstant.REPORT_LOGIN_TYPE.REGISTER_SUCCESS);
        // The user is cached before the real-name check so the later real-name and bind-phone
        // steps can read it.
        dismissLoading();
        // 缓存用户信息
        cacheUserInfo = result;
        // 检测实名状态
        if (checkAndShowRealName(result, ILoginConstant.REAL_NAME_TYPE.AFTER_REGISTER)) {
            // recordLog(8) runs only when registration lands on the real-name page and the caller
            // asked for it.
            if (needRecordLog) {
                recordLog(8);
            }
            return;
        }
        // Same finish as a login: the bind-phone prompt check, then loginSuccess.
        dispatchLoginSuccess(cacheUserInfo);
    }


    protected void onRegisterFail(Throwable error) {
        dismissLoading();
        // Only FusionAbstractCommonError carries a server message; other failures get the generic
        // retry text.
        if (error instanceof FusionAbstractCommonError) {
            ErrorBean errorBean = FusionThrowableErrorParse.parseError(error);
            getView().showToast(errorBean.getMsg());
        } else {
            getView().showToast("注册失败, 请重试");
        }
    }

    private static final class RegisterResultParserMapper implements IFusionFunction<FusionBaseResponse<ZgUserInfo>, ZgUserInfo> {

        @Override
        public ZgUserInfo apply(FusionBaseResponse<ZgUserInfo> result) throws Throwable {
            // Uses the register-specific error parser; a non-null ErrorBean is thrown as
            // FusionCommonError to reach onRegisterFail.
            ErrorBean errorBean = ZgUserErrorList.parseRegisterResult(result);
            if (errorBean != null) {
                throw new FusionCommonError(errorBean);
            }
            return result.getData();
        }
    }

    private static final class TempResult {
        /**
         * True only when CommonScreenShootUtil.shootView returned true without throwing.
         */
        final boolean shootSuccess;
        final ZgUserInfo userInfo;

        public TempResult(boolean shootSuccess, ZgUserInfo userInfo) {
            this.shootSuccess = shootSuccess;
            this.userInfo = userInfo;
        }
    }
}
