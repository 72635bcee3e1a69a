/*
 * Bind-phone page shown after login when the risk-tips config asks for it. The number gets an SMS
 * code (send type 3); bind sends user id, number, code and the send result's code sign and timeout
 * to the presenter. Mode 1 (not forced) shows a skip button that finishes the login unbound; mode
 * 2 (forced) hides it. Back is always consumed.
 */
package com.zg.sdk.user.login.bind;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zg.common.base.utils.FusionToastUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.bean.user.login.ZgSendCodeResultInfo;
import com.zg.sdk.user.login.BaseLoginFragment;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.user.login.LoginContract;
import com.zg.sdk.user.login.SmsCodeTimer;

public class BindPhoneFragment extends BaseLoginFragment implements LoginContract.SendCodeView {

    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;
    private View ivClose;
    /**
     * Result of the latest successful code send. Its code sign and timeout must go with the bind
     * request, so bind refuses to go on while it is null.
     */
    private ZgSendCodeResultInfo data;
    private SmsCodeTimer timer;
    /**
     * Read from the arguments in initData, and stays null when no arguments were given.
     */
    private String userId;

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_bind_phone");
    }

    @Override
    protected void initView() {
        super.initView();
        etPhone = findViewById(FusionResUtil.getInstance().getIdByName("et_phone"));
        etCode = findViewById(FusionResUtil.getInstance().getIdByName("et_code"));
        tvGetCode = findViewById(FusionResUtil.getInstance().getIdByName("tv_get_code"));
        ivClose = findViewById(FusionResUtil.getInstance().getIdByName("iv_close"));
        View ivAccountDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_account_dot"));
        View ivPwdDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_pwd_dot"));
        // Each input shows its dot only while focused. The phone field uses the account dot and
        // the code field uses the password dot.
        etPhone.setOnFocusChangeListener((v, hasFocus) -> ivAccountDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        etCode.setOnFocusChangeListener((v, hasFocus) -> ivPwdDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        // The presenter gets the trimmed number, and its answer comes back through sendCodeSuccess
        // or sendCodeFail.
        tvGetCode.setOnClickListener(v -> getPresenter().sendCodeForPhoneBind(etPhone.getText().toString().trim()));
        ivClose.setOnClickListener(v -> getPresenter().cancelBindPhone());
        findViewById(FusionResUtil.getInstance().getIdByName("btn_bind")).setOnClickListener(v -> bind());
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle args = getArguments();
        // Defaults to the forced mode, so without arguments the skip button stays hidden.
        int mode = ILoginConstant.LOGIN_RISK_TIP_MOD.FORCE_SHOW;
        if (args != null) {
            userId = args.getString(ILoginConstant.ARGS_KEY_USER_ID);
            mode = args.getInt(ILoginConstant.ARGS_KEY_BIND_PHONE_MODE, ILoginConstant.LOGIN_RISK_TIP_MOD.FORCE_SHOW);
        }
        // 1: 非强制, 可跳过; 2: 强制绑定
        ivClose.setVisibility(mode == ILoginConstant.LOGIN_RISK_TIP_MOD.NO_FORCE_SHOW ? View.VISIBLE : View.GONE);
    }

    private void bind() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        // The presenter shows the reason for a bad number or code itself, so this only has to
        // stop.
        if (!getPresenter().verifyPhoneAndSmsCode(phone, code)) {
            return;
        }
        // Input can be valid while no code was ever sent, for example a code typed before tapping
        // get-code. The bind call needs the send result, so it stops here.
        if (data == null) {
            FusionToastUtil.show(requireContext(), "获取验证码失败, 请重新获取");
            return;
        }
        getPresenter().bindPhone(userId, phone, code, data.getCodeSign(), data.getTimeout());
    }

    @Override
    public void sendCodeSuccess(ZgSendCodeResultInfo result) {
        this.data = result;
        // A resend replaces the timer. The old one is destroyed first, so two countdowns never
        // drive the same button.
        if (timer != null) {
            timer.destroy();
        }
        timer = new SmsCodeTimer(tvGetCode);
        timer.startTime();
    }

    @Override
    public void sendCodeFail(String errorCode, String errorMsg) {
        FusionToastUtil.show(requireContext(), errorMsg);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown together with the view, since the timer was built on the get-code
        // TextView.
        if (timer != null) {
            timer.destroy();
        }
    }

    @Override
    public boolean handleBackPress() {
        return true;
    }
}
