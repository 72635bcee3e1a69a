/*
 * Phone-number and SMS-code login screen inside the login host. "Get code" asks the presenter to
 * send an SMS code. The presenter answers through sendCodeSuccess, which stores the result and
 * starts the countdown, or through sendCodeFail, which shows a toast. Login validates the input,
 * the stored send result and the agreement, then either logs in directly or first requests storage
 * permissions. Login runs after the permission result comes back, using the stored code sign and
 * timeout. Agreement visibility follows an init-config flag.
 */
package com.zg.sdk.user.login.phone;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zg.common.base.utils.FusionToastUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.bean.user.login.ZgSendCodeResultInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.login.BaseSubLoginFragment;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.user.login.LoginContract;
import com.zg.sdk.user.login.SmsCodeTimer;

import java.util.Objects;

public class PhoneLoginFragment extends BaseSubLoginFragment implements LoginContract.SendCodeView {

    /**
     * Matched in onRequestPermissionsResult to tell this fragment's storage request apart from
     * others.
     */
    private static final int CODE_REQ_PERMISSION_RW = 1001;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;
    /**
     * Set only by sendCodeSuccess, and a new send replaces it. Login is refused while it is null
     * because its code sign and timeout go to phoneLogin.
     */
    private ZgSendCodeResultInfo data;
    private SmsCodeTimer timer;

    @Override
    protected void initView() {
        super.initView();
        recordLog(ILoginConstant.RECORD_LOG_PAGE_TYPE.PHONE_LOGIN);

        etPhone = findViewById(FusionResUtil.getInstance().getIdByName("et_phone"));
        etCode = findViewById(FusionResUtil.getInstance().getIdByName("et_code"));
        tvGetCode = findViewById(FusionResUtil.getInstance().getIdByName("tv_get_code"));

        View ivDotAccount = findViewById(FusionResUtil.getInstance().getIdByName("iv_account_dot"));
        //设置手机号输入框焦点监听
        etPhone.setOnFocusChangeListener((v, hasFocus) -> ivDotAccount.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        View ivDotPwd = findViewById(FusionResUtil.getInstance().getIdByName("iv_pwd_dot"));
        //设置验证码输入框焦点监听
        etCode.setOnFocusChangeListener((v, hasFocus) -> ivDotPwd.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));

        tvGetCode.setOnClickListener(view -> getCode());

        findViewById(FusionResUtil.getInstance().getIdByName("btn_login_now")).setOnClickListener(view -> loginWithPermission());

        findViewById(FusionResUtil.getInstance().getIdByName("tv_find_back_pwd")).setOnClickListener(view ->
                getLoginHost().showFindBackPwd());

        //手机号注册
        findViewById(FusionResUtil.getInstance().getIdByName("tv_phone_register")).setOnClickListener(view ->
                getPresenter().handlePhoneRegisterTypeWithQuickAuth());

        //账号密码登录
        findViewById(FusionResUtil.getInstance().getIdByName("tv_account_login")).setOnClickListener(view -> {
            getLoginHost().showAccountLogin();
        });
    }


    /**
     * Checks run in order: presenter validation of phone and code, a successful code send, and
     * then agreement acceptance. Only then does it log in directly or request permissions.
     */
    private void loginWithPermission() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (!getPresenter().verifyPhoneAndSmsCode(phone, code)) {
            return;
        }
        if (data == null) {
            FusionToastUtil.show(requireContext(), "获取验证码失败, 请重新获取");
            return;
        }
        if (!checkAndToastAgreement()) {
            return;
        }
        // When the check says to skip, login runs immediately and no permission callback is
        // involved.
        if (shouldSkipRequestRWPermission()) {
            loginAfterPermission();
            return;
        }
        String[] permissions = new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        requestPermissions(permissions, CODE_REQ_PERMISSION_RW);
    }

    private void loginAfterPermission() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // data was checked non-null in loginWithPermission, which is the only path that leads
        // here.
        getPresenter().phoneLogin(phone, code, Objects.requireNonNull(data).getCodeSign(), data.getTimeout());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CODE_REQ_PERMISSION_RW:
                // Login proceeds whatever the grant results are, so denying the permissions does
                // not block it.
                loginAfterPermission();
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void getCode() {
        // Passes the phone text as typed, without the trimming that login applies.
        getPresenter().sendCodeForPhoneLogin(etPhone.getText().toString());
    }

    @Override
    protected void initData() {
        super.initData();
        // 根据配置判断是否显示协议
        int visible = showProtocol() ? View.VISIBLE : View.GONE;
        // The agreement views are nullable fields of the base class, so each one is guarded
        // separately.
        if (cbAgreement != null) {
            cbAgreement.setVisibility(visible);
        }

        if (tvAgreementText != null) {
            tvAgreementText.setVisibility(visible);
        }
    }

    private boolean showProtocol() {
        ZgInitConfigInfo config = ZgInitManager.getInstance().getInitConfig();
        // A missing config counts as 0, so only a flag of exactly 1 shows the agreement. Any other
        // value hides it.
        int showProtocol = config != null ? config.getPhoneLoginShowUserAgreementProtocol() : ILoginConstant.PHONE_LOGIN_SHOW_PROTOCOL.NOT_SHOW;
        return showProtocol == ILoginConstant.PHONE_LOGIN_SHOW_PROTOCOL.SHOW;
    }

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_phone_login");
    }

    @Override
    public void sendCodeFail(String code, String msg) {
        FusionToastUtil.show(requireContext(), msg);
    }

    @Override
    public void sendCodeSuccess(ZgSendCodeResultInfo data) {
        this.data = data;
        // Each successful send restarts the countdown on the get-code button.
        startTimer();
    }

    private void startTimer() {
        // The previous timer is destroyed first, so two timers never drive tvGetCode at once.
        if (timer != null) {
            timer.destroy();
        }
        timer = new SmsCodeTimer(tvGetCode);
        timer.startTime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown when the view goes away, so the timer no longer works on the old
        // tvGetCode.
        if (timer != null) {
            timer.destroy();
        }
    }
}
