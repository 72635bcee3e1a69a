/*
 * Collects a name and ID number for real-name verification and submits them through the presenter.
 * initArgs reads the entry page, verification type, user id and force flag from the arguments,
 * which needs initView to have bound ivClose first. The force flag hides the close button. Submit
 * runs verifyRealName first and calls submitRealName only when it passes.
 */
package com.zg.sdk.user.login.realname;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.user.login.BaseLoginFragment;

public class RealNameFragment extends BaseLoginFragment {

    private View ivClose;
    private EditText etName;
    private EditText etNumber;
    private boolean force = false;

    // 从哪个页面进入实名认证
    private int enterType;
    // 实名认证类型
    private int realNameType;
    private String userId;

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_real_name");
    }

    @Override
    protected void initView() {
        super.initView();
        etName = findViewById(FusionResUtil.getInstance().getIdByName("et_name"));
        etNumber = findViewById(FusionResUtil.getInstance().getIdByName("et_id_number"));
        ivClose = findViewById(FusionResUtil.getInstance().getIdByName("iv_close"));
        View accountDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_account_dot"));
        View pwdDot = findViewById(FusionResUtil.getInstance().getIdByName("iv_pwd_dot"));
        // Each field shows its own dot while it has focus, marking which input is active.
        etName.setOnFocusChangeListener((v, hasFocus) -> {
            accountDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        });
        etNumber.setOnFocusChangeListener((v, hasFocus) -> {
            pwdDot.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        });
        ivClose.setOnClickListener(v -> {
            getPresenter().cancelRealName(enterType);
        });
        findViewById(FusionResUtil.getInstance().getIdByName("btn_commit")).setOnClickListener(v -> {
            String name = etName.getText().toString();
            String number = etNumber.getText().toString();
            if (!getPresenter().verifyRealName(name, number)) {
                return;
            }
            getPresenter().submitRealName(realNameType, name, number, userId, enterType);
        });
    }

    @Override
    protected void initData() {
        super.initData();
        initArgs();
    }

    private void initArgs() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // getInt returns 0 when a key is missing, so enterType and realNameType are 0 without
        // those keys.
        enterType = args.getInt("args_key_real_name_enter_type");
        realNameType = args.getInt("args_key_real_name_type");
        userId = args.getString("args_key_user_id");
        // force defaults to true, so the close button is hidden unless the caller passes false.
        // With no arguments at all the method returns early and the button keeps its layout
        // visibility.
        force = args.getBoolean("args_key_force", true);
        ivClose.setVisibility(force ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean handleBackPress() {
        // Back is always consumed, so the page can only be left by submitting or, when not forced,
        // through the close button.
        return true;
    }
}
