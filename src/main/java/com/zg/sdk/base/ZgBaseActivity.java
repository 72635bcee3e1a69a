/*
 * Base FragmentActivity implementing ZgBaseView, with a lazily created progress dialog for loading
 * states and a toast helper.
 */
package com.zg.sdk.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zg.common.base.dialog.ZgProgressDialog;
import com.zg.common.base.utils.FusionToastUtil;

public class ZgBaseActivity extends FragmentActivity implements ZgBaseView {

    /**
     * Created on the first showLoading and reused after that; stays null if loading was never
     * shown.
     */
    private ZgProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //region 加载弹窗相关

    @Override
    public void showLoading() {
        showLoading(null);
    }

    @Override
    public void showLoading(String msg) {
        // A null message falls back to the default loading text.
        getProgress().show(msg == null ? "加载中..." : msg);
    }

    @Override
    public void dismissLoading() {
        // The null check makes dismissLoading a no-op when showLoading was never called.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        FusionToastUtil.show(this, msg);
    }

    //endregion

    private ZgProgressDialog getProgress() {
        if (progress == null) {
            progress = new ZgProgressDialog(this);
        }
        return progress;
    }
}
