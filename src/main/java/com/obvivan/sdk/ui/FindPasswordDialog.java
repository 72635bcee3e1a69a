/*
 * Resets a password with an SMS code sent to the bound phone. It shares the area-code label and
 * the send-code countdown with the bind-phone dialog through CountryCodePicker. On success it
 * stores the username returned by the server with the new password in the local account caches,
 * then hands over to the login dialog (type 1). The back button also returns to that login dialog,
 * but it keeps this instance so the entered fields survive.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.GfPlatform;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 找回密码（code 6）：用绑定的手机号收短信验证码，设置新密码；成功后回到登录框。
 */
public class FindPasswordDialog extends BaseDialog {
    private static FindPasswordDialog sDialog;

    public Context mContext;
    private TextView mTvSmsConfig;
    private EditText mEtPhone;
    private EditText mEtCode;
    private EditText mEtPassword;
    private TextView mTvSendCode;
    private View mTvSubmit;

    public FindPasswordDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    /**
     * Returns null when no instance exists and context is null. The singleton stays bound to the
     * first context it was created with.
     */
    public static FindPasswordDialog getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new FindPasswordDialog(context);
                }
            }
        }
        return sDialog;
    }

    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Dismisses and forgets the instance, so the next getInstance builds a new dialog with empty
     * fields.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_find_password"));
        mTvSmsConfig = findViewById(ResourceUtil.getId(mContext, "obvivan_sms_config_text"));
        mEtPhone = findViewById(ResourceUtil.getId(mContext, "edit_phone"));
        mEtCode = findViewById(ResourceUtil.getId(mContext, "edit_code"));
        mEtPassword = findViewById(ResourceUtil.getId(mContext, "edit_password"));
        mTvSendCode = findViewById(ResourceUtil.getId(mContext, "tv_send_code"));
        mTvSubmit = findViewById(ResourceUtil.getId(mContext, "tv_submit"));
        View btnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));

        CountryCodePicker.load(this, mContext, mTvSmsConfig);
        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryCodePicker.sendCode(mContext, mTvSmsConfig, mEtPhone, mTvSendCode);
            }
        });
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login dialog is opened before this one is hidden. DismissInstance keeps the
                // instance, so the phone and code typed so far are still there if the user comes
                // back.
                ObvivanDialogManager.show(mContext, 1);
                DismissInstance();
            }
        });
    }

    /**
     * All three fields must be non-empty, checked in the order phone, code, password. The first
     * empty one gets a toast and stops the submit.
     */
    private void submit() {
        if (mEtPhone.length() == 0) {
            ToastUtil.showToast(mContext, "请输入手机号");
            return;
        }
        if (mEtCode.length() == 0) {
            ToastUtil.showToast(mContext, "请输入验证码");
            return;
        }
        if (mEtPassword.length() == 0) {
            ToastUtil.showToast(mContext, "请输入新密码");
            return;
        }
        // Uses the same number format as sendCode, so the server matches the number the code was
        // sent to.
        String phone = CountryCodePicker.phoneWithCode(mTvSmsConfig, mEtPhone.getText().toString());
        // Captured as final because the success callback runs later and needs the exact password
        // that was submitted, even if the field changes in the meantime.
        final String password = mEtPassword.getText().toString();
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "提交中...");
        loadingDialog.show();
        // The button is disabled during the request to stop a second submit. onResponse re-enables
        // it.
        mTvSubmit.setClickable(false);
        Api.findPassword(phone, mEtCode.getText().toString(), password, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // 服务器返回该手机号对应的账号：存下新密码，回到登录框时直接填好
                String username = data.optString("username");
                if (!StringUtil.isEmpty(username)) {
                    // The account is written to three places: the login-user cache under the SDK
                    // host, the user data file, and the platform's in-memory user list. The
                    // in-memory list is re-read from that file, so the new entry appears in it.
                    UserDateCacheUtil.saveLoginUser(mContext, username, password, ObviVanSDK.getInstance().getSDKHost());
                    AppUtil.saveDatatoFile(new UserData(username, password));
                    GfPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(mContext));
                }
                ToastUtil.showToast(mContext, "密码已重置，请使用新密码登录");
                // The reset dialog is destroyed before the login dialog opens, so a later reset
                // starts empty. It is never left hidden behind the login dialog.
                DestoryInstance();
                ObvivanDialogManager.show(mContext, 1);
            }

            @Override
            public void onSuccess(JSONArray data) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                // onFail is empty, so the loading dialog closes and the submit button comes back
                // here.
                loadingDialog.dismiss();
                mTvSubmit.setClickable(true);
            }
        });
    }
}
