/*
 * Login-type chooser: account login, phone login (one-tap when supported), quick register and
 * help. Back is not consumed, so it cancels the login.
 */
package com.zg.sdk.user.login.choose;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.user.login.BaseLoginFragment;

public class ChooseLoginTypeFragment extends BaseLoginFragment {

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_choose_login_type");
    }

    @Override
    protected void initView() {
        super.initView();
        // Account login opens its page on the host directly. Phone login and quick register go to
        // the presenter, which decides what to show next.
        findViewById(FusionResUtil.getInstance().getIdByName("btn_account_login")).setOnClickListener(v ->
                getLoginHost().showAccountLogin());
        findViewById(FusionResUtil.getInstance().getIdByName("btn_phone_login")).setOnClickListener(v ->
                getPresenter().handlePhoneLoginType());
        findViewById(FusionResUtil.getInstance().getIdByName("btn_quick_register")).setOnClickListener(v ->
                getPresenter().handleQuickRegisterType());
        // Help is opened by the host as well. The page keeps no state of its own, so each action
        // is a single forward call.
        findViewById(FusionResUtil.getInstance().getIdByName("tv_help")).setOnClickListener(v ->
                getLoginHost().showHelp());
    }
}
