/*
 * Auto login with the first saved account: shows the account and logs in with its saved password
 * after a short delay, unless the user switches account first. A failed auto login makes the
 * presenter open the account login page.
 */
package com.zg.sdk.user.login.auto;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.bean.user.ZgUserAccountInfo;
import com.zg.sdk.user.login.BaseLoginFragment;

import java.util.List;

public class AutoLoginFragment extends BaseLoginFragment {

    /**
     * 自动登录前的等待时间, 期间可切换账号
     */
    private static final long AUTO_LOGIN_DELAY = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable autoLoginTask = this::autoLogin;
    private ZgUserAccountInfo accountInfo;

    @Override
    protected int getLayoutResId() {
        return FusionResUtil.getInstance().getLayoutByName("zg_sdk_frag_auto_login");
    }

    @Override
    protected void initView() {
        super.initView();
        findViewById(FusionResUtil.getInstance().getIdByName("tv_switch_account")).setOnClickListener(v -> {
            handler.removeCallbacks(autoLoginTask);
            getLoginHost().showAccountLogin();
        });
    }

    @Override
    protected void initData() {
        super.initData();
        List<ZgUserAccountInfo> accountList = getPresenter().getCacheAccountList();
        if (accountList == null || accountList.isEmpty()) {
            getLoginHost().showLoginType();
            return;
        }
        accountInfo = accountList.get(0);
        TextView tvAccount = findViewById(FusionResUtil.getInstance().getIdByName("tv_account_name"));
        tvAccount.setText(accountInfo.getAccount());
        handler.postDelayed(autoLoginTask, AUTO_LOGIN_DELAY);
    }

    private void autoLogin() {
        if (accountInfo == null || !isAdded()) {
            return;
        }
        getPresenter().autoLogin(accountInfo.getAccount(), accountInfo.getPassword());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(autoLoginTask);
    }
}
