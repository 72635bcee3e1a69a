/*
 * Account register with real name: account, password, name and ID number, checked by the
 * presenter, then the agreement, then (by the init config) the storage permission that the account
 * screenshot needs. Back and "go login" return to the login-type chooser.
 */
package com.zg.sdk.user.login.register.account;

import android.Manifest;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.user.login.BaseLoginFragment;
import com.zg.sdk.user.login.ILoginConstant;

public class AccountRealNameRegisterFragment extends BaseLoginFragment {

    /**
     * Request code for the storage request, matched in onRequestPermissionsResult. Results with
     * any other code are ignored there.
     */
    private static final int CODE_REQ_PERMISSION_RW = 1001;

    private EditText etAccount;
    private EditText etPwd;
    private EditText etName;
    private EditText etIdNumber;

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_account_real_name_register");
    }

    @Override
    protected void initView() {
        super.initView();
        // Logged under the account register page type, the same type the plain account register
        // page uses.
        recordLog(ILoginConstant.RECORD_LOG_PAGE_TYPE.ACCOUNT_REGISTER);
        etAccount = findViewById(FusionResUtil.getInstance().getIdByName("et_account"));
        etPwd = findViewById(FusionResUtil.getInstance().getIdByName("et_pwd"));
        etName = findViewById(FusionResUtil.getInstance().getIdByName("et_name"));
        etIdNumber = findViewById(FusionResUtil.getInstance().getIdByName("et_id_number"));
        View ivAccountDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_account_dot"));
        View ivPwdDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_pwd_dot"));
        // Only the account and password fields show a focus dot; the name and ID fields have none.
        etAccount.setOnFocusChangeListener((v, hasFocus) -> ivAccountDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        etPwd.setOnFocusChangeListener((v, hasFocus) -> ivPwdDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE));
        findViewById(FusionResUtil.getInstance().getIdByName("tv_go_login")).setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Goes through the activity's back handling rather than calling the host directly.
                // It is skipped when the fragment is detached.
                activity.onBackPressed();
            }
        });
        findViewById(FusionResUtil.getInstance().getIdByName("btn_register")).setOnClickListener(v -> registerWithPermission());
    }

    private void registerWithPermission() {
        String account = etAccount.getText().toString().trim();
        // The password is not trimmed, so spaces reach the presenter's check as typed.
        String pwd = etPwd.getText().toString();
        String name = etName.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        // Order matters: the input rules come first, each with its own toast, then the agreement,
        // and only then the permission prompt. So no prompt appears for input that would be
        // rejected.
        if (!getPresenter().verifyAccountRealNameRegister(account, pwd, name, idNumber)) {
            return;
        }
        if (!checkAndToastAgreement()) {
            return;
        }
        // When the config allows skipping the request, registration starts at once with no prompt.
        if (shouldSkipRequestRWPermission()) {
            registerAfterPermission();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQ_PERMISSION_RW);
        }
    }

    private void registerAfterPermission() {
        // Values are read again from the fields rather than kept from the check, since the
        // permission answer arrives in a later callback.
        String account = etAccount.getText().toString().trim();
        String pwd = etPwd.getText().toString();
        String name = etName.getText().toString().trim();
        String idNumber = etIdNumber.getText().toString().trim();
        getPresenter().accountRealNameRegister(account, pwd, name, idNumber);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_REQ_PERMISSION_RW) {
            // 授权与否都执行注册
            registerAfterPermission();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Returns true to mark back as handled after switching to the chooser.
        getLoginHost().showLoginType();
        return true;
    }
}
