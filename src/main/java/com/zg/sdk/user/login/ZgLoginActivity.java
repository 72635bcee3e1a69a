/*
 * Hosts the SDK's login, registration, real-name and phone-binding screens as fragments swapped
 * into one container, and acts as the view that AccountPresenter drives. A caller starts it
 * through start or showRealName with a tag, which survives recreation and goes with every outcome
 * sent to ZgLoginNotifyManager, so the caller can match enter, success, real-name success, cancel
 * and failure. onCreate checks SDK init first and, on failure, reports it without creating a
 * presenter; otherwise it notifies enter and hands the launch intent to the presenter, which then
 * calls the show methods. Each show method builds a new fragment, gives it the shared presenter,
 * and replaces the container; each terminal dispatch notifies and then finishes.
 */
package com.zg.sdk.user.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.global.FusionGlobalLifecycleManager;
import com.zg.common.base.utils.ZgNavigationBarUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.source.IFusionWorkDispatcher;
import com.zg.fusion.work.base.source.IFusionWorkGuide;
import com.zg.sdk.base.ZgBaseActivity;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserAccountInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.bean.user.login.ZgSendCodeResultInfo;
import com.zg.sdk.error.ZgErrorList;
import com.zg.sdk.error.user.ZgUserErrorList;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.ZgUserAccountModule;
import com.zg.sdk.user.login.account.AccountLoginFragment;
import com.zg.sdk.user.login.auto.AutoLoginFragment;
import com.zg.sdk.user.login.bind.BindPhoneFragment;
import com.zg.sdk.user.login.choose.ChooseLoginTypeFragment;
import com.zg.sdk.user.login.kefu.ZgDialogFactory;
import com.zg.sdk.user.login.phone.PhoneLoginFragment;
import com.zg.sdk.user.login.presenter.AccountPresenter;
import com.zg.sdk.user.login.quick.QuickPhoneLoginFragment;
import com.zg.sdk.user.login.realname.RealNameFragment;
import com.zg.sdk.user.login.register.account.AccountRealNameRegisterFragment;
import com.zg.sdk.user.login.register.account.AccountRegisterFragment;
import com.zg.sdk.user.login.register.phone.PhoneRealNameRegisterFragment;
import com.zg.sdk.user.login.register.phone.PhoneRegisterFragment;
import com.zg.sdk.user.login.register.quick.QuickRegisterFragment;
import com.zg.sdk.utils.ZgSP;

import java.util.List;

public class ZgLoginActivity extends ZgBaseActivity implements LoginContract.ILoginView {
    /**
     * Stays null when the init check in onCreate fails, which is why onDestroy, showFindBackPwd
     * and showHelp test it before use.
     */
    private AccountPresenter presenter;
    /**
     * Key for every ZgLoginNotifyManager call; read from the launch intent, or from saved state
     * when the intent has none.
     */
    private String requestTag;
    /**
     * Built lazily by getHelpDialog and then reused by both showHelp and showFindBackPwd.
     */
    private Dialog helpDialog;

    /**
     * Opens the activity in real-name mode; the enter type, user id and force flag travel as
     * intent extras and reach the presenter through presenter.start(getIntent()).
     */
    public static void showRealName(Activity activity, String tag, String userId, boolean force) {
        Intent intent = new Intent(activity, ZgLoginActivity.class);
        intent.putExtra("key_tag", tag);
        intent.putExtra(ILoginConstant.ARGS_KEY_ACT_ENTER_TYPE, ILoginConstant.LOGIN_ENTER_TYPE.TYPE_REAL_NAME);
        intent.putExtra("args_key_user_id", userId);
        intent.putExtra("args_key_force", force);
        activity.startActivity(intent);
    }

    /**
     * Puts only the tag in the intent, with no enter type, so the presenter decides the first
     * screen from an intent without one.
     */
    public static void start(Activity activity, String tag) {
        Intent intent = new Intent(activity, ZgLoginActivity.class);
        intent.putExtra("key_tag", tag);
        activity.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation bar again each time the window regains focus, for example after the
        // help dialog closes.
        if (hasFocus) {
            ZgNavigationBarUtil.hideNavigation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added, so this
        // must come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(FusionResUtil.getInstance().getLayoutByName("zg_sdk_act_login"));
        ZgNavigationBarUtil.hideNavigation(this);
        // The intent extra wins; saved state is used only when the extra is empty and there is a
        // saved bundle, for example after process recreation.
        requestTag = getIntent().getStringExtra("key_tag");
        if (TextUtils.isEmpty(requestTag) && null != savedInstanceState) {
            requestTag = savedInstanceState.getString("key_tag");
        }
        // Without a successful init, the failure is reported under the tag and the activity
        // finishes; no presenter is created and no enter event is sent.
        if (!ZgInitManager.getInstance().isInitSuccess()) {
            dispatchFail(ZgUserErrorList.ERROR_SDK_NOT_INIT_SUCCESS);
            return;
        }
        // Enter is sent before the presenter starts, so listeners see it before any outcome the
        // presenter triggers.
        dispatchEnter();
        presenter = new AccountPresenter();
        presenter.onAttach(this);
        presenter.start(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including the early finish after a failed init check; the
        // presenter is detached only if it was created.
        LoginLogRecordHelper.getInstance().sendLog();
        if (null != presenter) {
            presenter.onDetach();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the tag so a recreated activity whose intent lacks it can still report to the same
        // listener.
        outState.putString("key_tag", requestTag);
    }

    @Override
    public void showLoginType() {
        showView(ChooseLoginTypeFragment.class);
    }

    @Override
    public void showPhoneQuickLogin(int targetPage) {
        // The target page is passed as an argument for QuickPhoneLoginFragment to read.
        Bundle bundle = new Bundle();
        bundle.putInt("args_key_quick_login_failed_target_page", targetPage);
        showView(QuickPhoneLoginFragment.class, bundle);
    }

    @Override
    public void showRealName(int enterType, int realNameType, String userId, boolean isForce) {
        Bundle bundle = new Bundle();
        bundle.putString("args_key_user_id", userId);
        bundle.putInt("args_key_real_name_enter_type", enterType);
        bundle.putInt("args_key_real_name_type", realNameType);
        bundle.putBoolean("args_key_force", isForce);
        showView(RealNameFragment.class, bundle);
    }

    @Override
    public void showAutoLogin() {
        showView(AutoLoginFragment.class);
    }

    @Override
    public void showAccountLogin() {
        showView(AccountLoginFragment.class);
    }

    @Override
    public void showPhoneLogin() {
        showView(PhoneLoginFragment.class);
    }

    @Override
    public void showAccountRegister() {
        showView(AccountRegisterFragment.class);
    }

    @Override
    public void showPhoneRegister() {
        showView(PhoneRegisterFragment.class);
    }

    @Override
    public void showFindBackPwd() {
        // Help and find-back-password record different page types but open the same help dialog.
        if (presenter != null) {
            presenter.recordLog(ILoginConstant.RECORD_LOG_PAGE_TYPE.FIND_BACK_PWD);
        }
        getHelpDialog().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the global lifecycle manager so other listeners
        // registered there see them.
        FusionGlobalLifecycleManager.getInstance().dispatchOnConfigureChange(this, newConfig);
    }

    @Override
    public void showHelp() {
        if (presenter != null) {
            presenter.recordLog(ILoginConstant.RECORD_LOG_PAGE_TYPE.HELP);
        }
        getHelpDialog().show();
    }

    public Dialog getHelpDialog() {
        // Created once; the help URL is read from the init config at that moment, or an empty
        // string is used when there is no config.
        if (helpDialog == null) {
            ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
            helpDialog = ZgDialogFactory.getHelpDialog(this, initConfig != null ? initConfig.getHelpUrl() : "");
        }
        return helpDialog;
    }

    @Override
    public void showQuickRegister() {
        showView(QuickRegisterFragment.class);
    }

    @Override
    public void showAccountRealNameRegister() {
        showView(AccountRealNameRegisterFragment.class);
    }

    @Override
    public void showPhoneRealNameRegister() {
        showView(PhoneRealNameRegisterFragment.class);
    }

    @Override
    public void realNameSuccess(ZgRealNameResultInfo resultInfo) {
        dispatchRealNameSuccess(resultInfo);
    }

    @Override
    public void sendCodeSuccess(ZgSendCodeResultInfo resultInfo) {
        // Sends the result to each attached fragment that implements SendCodeView; with no
        // fragments attached it does nothing.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof LoginContract.SendCodeView) {
                ((LoginContract.SendCodeView) fragment).sendCodeSuccess(resultInfo);
            }
        }
    }

    @Override
    public void sendCodeFail(String code, String msg) {
        // Same fan-out as sendCodeSuccess, but for a failed send with its code and message.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment instanceof LoginContract.SendCodeView) {
                ((LoginContract.SendCodeView) fragment).sendCodeFail(code, msg);
            }
        }
    }

    @Override
    public void loginSuccess(ZgUserInfo userInfo) {
        // The first-load flag defaults to true when the key is missing, and it is cleared on the
        // first successful login.
        boolean isFirstLoad = ZgSP.getBoolean("key_app_first_load", true);
        if (isFirstLoad) {
            ZgSP.putBoolean("key_app_first_load", false);
        }
        //在子线程完成登录的账号密码记录
        saveAccountInfoAsync(userInfo);
        dispatchSuccess(userInfo);
    }

    /**
     * Saves name and password on the io scheduler without emitting anything to the source;
     * dispatchSuccess does not wait for it, so the activity may finish before the save completes.
     */
    private void saveAccountInfoAsync(final ZgUserInfo userInfo) {
        FusionWork.create(new IFusionWorkGuide<Boolean>() {
                    @Override
                    public void guideWork(IFusionWorkDispatcher<? super Boolean> source) throws Throwable {
                        ZgUserAccountInfo accountInfo = new ZgUserAccountInfo(userInfo.getName(), userInfo.getPassword());
                        ZgUserAccountModule.getInstance().saveAccountInfo(accountInfo);
                    }
                }).workOn(IFusionSchedulers.io)
                .work();
    }

    /**
     * Passes the presenter's code and message straight through; the activity then notifies and
     * finishes.
     */
    @Override
    public void loginFail(String code, String msg) {
        dispatchFail(code, msg);
    }

    @Override
    public void showBindPhone(String userId, int mode) {
        Bundle bundle = new Bundle();
        bundle.putString("args_key_user_id", userId);
        bundle.putInt("args_key_bind_phone_mode", mode);
        showView(BindPhoneFragment.class, bundle);
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the back press first through FragmentBackPressHelper; only
        // when nothing handles it is cancel dispatched and the activity finished.
        // AccountLoginFragment, for example, handles it by showing the login-type chooser.
        if (!FragmentBackPressHelper.handleBackPress(getSupportFragmentManager())) {
            dispatchCancel();
        }
    }

    @Override
    public void cancelLoginOrRealName() {
        dispatchCancel();
    }

    @Override
    public View getAccountShootView() {
        return getWindow().getDecorView();
    }

    private void dispatchEnter() {
        ZgLoginNotifyManager.getInstance().dispatchEnter(requestTag);
    }

    private void dispatchSuccess(ZgUserInfo userInfo) {
        ZgLoginNotifyManager.getInstance().dispatchFinish(requestTag, userInfo);
        finish();
    }

    private void dispatchRealNameSuccess(ZgRealNameResultInfo resultInfo) {
        ZgLoginNotifyManager.getInstance().dispatchRealNameSuccess(requestTag, resultInfo);
        finish();
    }

    private void dispatchCancel() {
        ZgLoginNotifyManager.getInstance().dispatchCancel(requestTag);
        finish();
    }

    private void dispatchFail(ErrorBean error) {
        // A null error is reported as ZgErrorList.ERROR_UNKNOWN, so listeners always receive a
        // code and a message.
        if (error == null) {
            error = ZgErrorList.ERROR_UNKNOWN;
        }
        dispatchFail(error.getCode(), error.getMsg());
    }

    private void dispatchFail(String code, String msg) {
        ZgLoginNotifyManager.getInstance().dispatchFailed(requestTag, code, msg);
        finish();
    }

    private int getContainerId() {
        // The container id is looked up by name at runtime instead of through an R constant, as
        // are all resources in this SDK.
        return FusionResUtil.getInstance().getIdByName("fl_container");
    }

    private void showView(Class<? extends BaseLoginFragment> fragmentClazz) {
        showView(fragmentClazz, null);
    }

    /**
     * Reflection needs a public no-argument constructor; if instantiation fails, the error is
     * printed and the current screen stays. commitAllowingStateLoss lets the swap run even after
     * state is saved, at the cost that the change can be lost if the activity is restored.
     */
    private void showView(Class<? extends BaseLoginFragment> fragmentClazz, Bundle bundle) {
        try {
            BaseLoginFragment fragmentTemp = fragmentClazz.newInstance();
            fragmentTemp.setPresenter(presenter);
            if (bundle != null) {
                fragmentTemp.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(getContainerId(), fragmentTemp)
                    .commitAllowingStateLoss();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}
