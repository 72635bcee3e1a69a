/*
 * Phone register: the number gets an SMS code (send type 2); the number, the code and the send
 * result's code sign and timeout go to the presenter's phoneRegister after the checks and the
 * agreement. Back and "go login" return to the login-type chooser.
 */
package com.zg.sdk.user.login.register.phone;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zg.common.base.utils.FusionToastUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.bean.user.login.ZgSendCodeResultInfo;
import com.zg.sdk.user.login.BaseLoginFragment;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.user.login.LoginContract;
import com.zg.sdk.user.login.SmsCodeTimer;

public class PhoneRegisterFragment extends BaseLoginFragment implements LoginContract.SendCodeView {

    /**
     * Two inputs read on submit; both are trimmed before any check.
     */
    private EditText etPhone;
    private EditText etCode;
    private TextView tvGetCode;
    /**
     * Result of the latest successful code send; it stays null until sendCodeSuccess runs, and
     * register refuses to submit without it, because its code sign and timeout go along with the
     * request.
     */
    private ZgSendCodeResultInfo data;
    /**
     * Countdown on the get-code button, replaced after each successful send and destroyed with the
     * view.
     */
    private SmsCodeTimer timer;

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_phone_register");
    }

    @Override
    protected void initView() {
        super.initView();
        recordLog(ILoginConstant.RECORD_LOG_PAGE_TYPE.PHONE_REGISTER);
        etPhone = findViewById(FusionResUtil.getInstance().getIdByName("et_phone"));
        etCode = findViewById(FusionResUtil.getInstance().getIdByName("et_code"));
        tvGetCode = findViewById(FusionResUtil.getInstance().getIdByName("tv_get_code"));
        View ivAccountDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_account_dot"));
        View ivPwdDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_pwd_dot"));
        // Each input shows its own marker view only while it has focus; INVISIBLE keeps the
        // marker's space, so the layout does not shift.
        etPhone.setOnFocusChangeListener((v, hasFocus) -> ivAccountDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        etCode.setOnFocusChangeListener((v, hasFocus) -> ivPwdDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        // The trimmed phone goes to the presenter, which checks it and sends the code;
        // sendCodeSuccess and sendCodeFail below are this fragment's callbacks for the outcome.
        tvGetCode.setOnClickListener(v -> getPresenter().sendCodeForPhoneRegister(etPhone.getText().toString().trim()));
        findViewById(FusionResUtil.getInstance().getIdByName("tv_go_login")).setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            // The fragment may already be detached when the click arrives, in which case
            // getActivity returns null.
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        findViewById(FusionResUtil.getInstance().getIdByName("btn_register")).setOnClickListener(v -> register());
    }

    /**
     * Checks run in a fixed order and the first failure stops the submit: input format through the
     * presenter, then a sent code, then the agreement. Only then is the registration request made
     * with the stored sign and timeout.
     */
    private void register() {
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (!getPresenter().verifyPhoneAndSmsCode(phone, code)) {
            return;
        }
        // A typed code alone is not enough: without a successful send there is no code sign to
        // pair with it, so the user is told to fetch a code again.
        if (data == null) {
            FusionToastUtil.show(requireContext(), "获取验证码失败, 请重新获取");
            return;
        }
        if (!checkAndToastAgreement()) {
            return;
        }
        getPresenter().phoneRegister(phone, code, data.getCodeSign(), data.getTimeout());
    }

    @Override
    public void sendCodeSuccess(ZgSendCodeResultInfo result) {
        // Stored before the timer starts, so a later register uses this send's sign and timeout
        // rather than those of an earlier send.
        this.data = result;
        // Any earlier countdown is destroyed first, so two timers never drive the same button.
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
        // The timer was built with the get-code button; destroying it here stops it from touching
        // a view that has been torn down.
        if (timer != null) {
            timer.destroy();
        }
    }

    @Override
    public boolean handleBackPress() {
        getLoginHost().showLoginType();
        return true;
    }
}
