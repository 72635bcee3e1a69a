/*
 * Base of the login-method pages that the login-type chooser leads to (account, phone, one-tap).
 * An optional back button ("iv_back") acts as the back key, and the back key returns to the
 * chooser. initData touches no view, because the one-tap page inflates none.
 */
package com.zg.sdk.user.login;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zg.common.base.utils.initable.FusionResUtil;

public abstract class BaseSubLoginFragment extends BaseLoginFragment {

    @Override
    protected void initView() {
        super.initView();
        View back = findViewById(FusionResUtil.getInstance().getIdByName("iv_back"));
        if (back != null) {
            back.setOnClickListener(v -> {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public boolean handleBackPress() {
        getLoginHost().showLoginType();
        return true;
    }
}
