/*
 * Binds a phone number to the logged-in account: it loads the area codes, sends an SMS code, then
 * submits the code through Api.bindPhone. Whether the user succeeds, taps back or presses the
 * system back key, the dialog ends in closeAndCheckIdentify. That method destroys the singleton
 * and uses the login data stored by setmLoginData once, to decide whether the identity check comes
 * next. The login flow must call setmLoginData before showing the dialog, or the identity check is
 * skipped.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录后绑定手机号（code 7）：选区号、填手机号、发短信验证码、提交 Api.bindPhone。
 * 绑定成功或跳过后，按登录返回的数据决定是否接着弹实名认证（identified == 0 且 isLoginCert）。
 */
public class BinePhoneValidateCodeDialog extends BaseDialog {
    /**
     * The one shared instance. It is created against the first non-null context passed to
     * getInstance and is cleared only by DestoryInstance.
     */
    private static BinePhoneValidateCodeDialog sDialog;
    /**
     * 登录接口返回的数据（含 identified），由登录流程在显示前设置。
     */
    private static JSONObject mLoginData;

    public Context mContext;
    private TextView mTvSmsConfig;
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvSendCode;
    private View mTvSubmit;

    public BinePhoneValidateCodeDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    public static BinePhoneValidateCodeDialog getInstance(Context context) {
        // With no instance yet and a null context, nothing is created and null is returned, so
        // callers must check the result. The lock is on BaseDialog.class, the same lock
        // FindPasswordDialog.getInstance takes.
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new BinePhoneValidateCodeDialog(context);
                }
            }
        }
        return sDialog;
    }

    public static void setmLoginData(JSONObject loginData) {
        mLoginData = loginData;
    }

    /**
     * Only hides the dialog, so the same instance and its entered text come back on the next show.
     * DestoryInstance below also drops the instance, so the next getInstance builds a fresh one.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_bind_phone"));
        mTvSmsConfig = findViewById(ResourceUtil.getId(mContext, "obvivan_sms_config_text"));
        mEtPhone = findViewById(ResourceUtil.getId(mContext, "edit_phone"));
        mEtCode = findViewById(ResourceUtil.getId(mContext, "edit_code"));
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
                bindPhone();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAndCheckIdentify();
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeAndCheckIdentify();
    }

    private void bindPhone() {
        // The phone and code fields are only checked for being non-empty here; any further
        // validation is left to the server.
        if (mEtPhone.length() == 0) {
            ToastUtil.showToast(mContext, "请输入手机号");
            return;
        }
        if (mEtCode.length() == 0) {
            ToastUtil.showToast(mContext, "请输入验证码");
            return;
        }
        // Builds the number the same way CountryCodePicker.sendCode does, so the bind request
        // names the same number the SMS was sent to.
        String phone = CountryCodePicker.phoneWithCode(mTvSmsConfig, mEtPhone.getText().toString());
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "绑定手机号中...");
        loadingDialog.show();
        // The submit button stays disabled while the request is in flight, which blocks duplicate
        // bind requests. Only onResponse turns it back on.
        mTvSubmit.setClickable(false);
        Api.bindPhone(phone, mEtCode.getText().toString(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.showToast(mContext, "绑定手机号成功");
                closeAndCheckIdentify();
            }

            @Override
            public void onSuccess(JSONArray data) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                // Nothing is handled in onFail, so this is the one place the loading dialog closes
                // and the button comes back after a request.
                loadingDialog.dismiss();
                mTvSubmit.setClickable(true);
            }
        });
    }

    /**
     * 关闭绑定框；登录数据表明未实名且要求实名时，接着弹实名认证。
     */
    private void closeAndCheckIdentify() {
        // Destroys rather than dismisses, so the next getInstance starts with empty fields.
        DestoryInstance();
        // The login data is read into a local and the static is cleared before the check, so one
        // login can open the identity dialog at most once. A second call finds null and does
        // nothing.
        JSONObject loginData = mLoginData;
        mLoginData = null;
        // optInt with a default of 0 means a missing "identified" field counts as not identified.
        // The dialog opens only when the isLoginCert setting is also on.
        if (loginData != null && loginData.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
            ObvivanDialogManager.show(GFSDKPlugin.getInstance().getActivity(), 3);
        }
    }
}
