/*
 * Registers a new account with a generated user name, plus a generated password when the init
 * config asks for one, and hands both to the presenter's quickRegister. Tapping the button checks
 * the input and the agreement. It then either registers at once or first requests external storage
 * read/write permissions, and the permission result triggers the same registration whatever the
 * user chose. Back press shows the login type chooser when this is the only fragment in the
 * activity.
 */
package com.zg.sdk.user.login.register.quick;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.login.BaseLoginFragment;
import com.zg.sdk.user.login.ILoginConstant;
import com.zg.sdk.utils.ZgVerifyUtil;

import java.util.List;

public class QuickRegisterFragment extends BaseLoginFragment {

    private static final int CODE_REQ_PERMISSION_RW = 1001;

    private EditText etAccount;
    private EditText etPwd;

    @Override
    protected void initView() {
        super.initView();
        // recordLog is called with 2 each time the view is initialised.
        recordLog(ILoginConstant.RECORD_LOG_PAGE_TYPE.ACCOUNT_REGISTER);
        etAccount = findViewById(FusionResUtil.getInstance().getIdByName("et_account"));
        etPwd = findViewById(FusionResUtil.getInstance().getIdByName("et_pwd"));
        ImageView ivAccountDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_account_dot"));
        ImageView ivPwdDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_pwd_dot"));
        etAccount.setOnFocusChangeListener((v, hasFocus) -> {
            ivAccountDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        });
        etPwd.setOnFocusChangeListener((v, hasFocus) -> {
            ivPwdDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        });
        // Going to login only triggers the activity's back handling; nothing is registered.
        findViewById(FusionResUtil.getInstance().getIdByName("tv_go_login")).setOnClickListener(v -> {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        View btnLoginNow = findViewById(FusionResUtil.getInstance().getIdByName("btn_login_now"));
        btnLoginNow.setOnClickListener(v -> {
            registerWithPermission();
        });
    }

    private void registerWithPermission() {
        // Validation and the agreement check come first, so permissions are never requested for
        // input that would be rejected.
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();
        if (!getPresenter().verifyAccountRegister(account, pwd)) {
            return;
        }
        if (!checkAndToastAgreement()) {
            return;
        }
        // When shouldSkipRequestRWPermission returns true, registration runs immediately.
        // Otherwise it waits for onRequestPermissionsResult with request code 1001.
        if (shouldSkipRequestRWPermission()) {
            registerAfterPermission();
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_REQ_PERMISSION_RW);
        }
    }

    private void registerAfterPermission() {
        // The fields are read again here, so the values registered are the ones shown when this
        // runs, including after the permission dialog.
        String account = etAccount.getText().toString();
        String pwd = etPwd.getText().toString();
        getPresenter().quickRegister(account, pwd);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled here; any other code leaves registration untouched.
        if (requestCode == CODE_REQ_PERMISSION_RW) {
            // 这里不需要判断读写权限是否通过，授权与否都需执行快速注册操作
            registerAfterPermission();
            // 检查是否有权限被拒绝，不影响流程
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    break;
                }
            }
        }
    }


    @Override
    protected void initData() {
        super.initData();
        // The account field shows its text in capitals through AllCapTransformationMethod and
        // cannot take focus, so the generated name can't be edited.
        etAccount.setTransformationMethod(new AllCapTransformationMethod());
        etAccount.setFocusable(false);
        String account = ZgVerifyUtil.getRandomUserNameOrPassword();
        etAccount.setText(account);
        ZgInitConfigInfo initConfig = ZgInitManager.getInstance().getInitConfig();
        // Only a RegAutoPwdCfg of 1 pre-fills and locks the password. Any other value, or no init
        // config, leaves the password for the user to type.
        if (initConfig != null && initConfig.getRegAutoPwdCfg() == 1) {
            String pwd = ZgVerifyUtil.getRandomUserNameOrPassword();
            etPwd.setText(pwd);
            etPwd.setFocusable(false);
        }
    }

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_quick_register");
    }

    @Override
    public boolean handleBackPress() {
        FragmentManager manager = requireActivity().getSupportFragmentManager();
        List<Fragment> fragments = manager.getFragments();
        // With more than one fragment the base class handles back. With one or none, the login
        // type chooser is shown and the press is consumed.
        if (fragments.size() > 1) {
            return super.handleBackPress();
        } else {
            getLoginHost().showLoginType();
            return true;
        }
    }

}
