/*
 * Registers a new account from a username, password, and SMS code tied to a phone number. The
 * phone is supplied through setmPhone before the dialog is shown. onCreate picks one of two
 * layouts from the HH_PLATFORM setting, shows or hides the logo, then binds the views and click
 * handlers. sendCode requests an SMS and runs a 60-second countdown on the send button. register
 * checks that all three fields are filled, calls Api.register, and on success stores the session
 * and credentials, notifies the login callback, and may open the certification dialog. The back
 * button returns the phone number to ValidatePhoneDialog.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.GfPlatform;
import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.utils.NetworkUtils;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterDialog extends BaseDialog {
    EditText mEtUsername;
    EditText mEtPassword;
    EditText mEtCode;
    TextView mTvSendCode;
    View mTvLogin;
    View mBtnBack;
    public Context mContext;
    private static RegisterDialog sDialog;
    /**
     * The phone the SMS code is sent to and that registration is bound to. The back button also
     * passes it back to ValidatePhoneDialog.
     */
    private String mPhone;
    /**
     * Seconds left before the send-code button is enabled again; 0 means idle.
     */
    private int mTimeCount = 0;

    public String getmPhone() {
        return mPhone;
    }
    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public RegisterDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        this.mContext = context;
    }

    /**
     * Same double-checked singleton as the other dialogs. The context only matters when the
     * instance is first created.
     */
    public static RegisterDialog getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new RegisterDialog(context);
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

    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String hhPlatform= PlatformConfig.getInstance().getData("HH_PLATFORM","");
        int layoutId = ResourcesUtil.getLayoutId(mContext,"obvivan_dialog_register");
        View layout = View.inflate(mContext, layoutId, null);
        // The default layout is inflated first and replaced only when the platform value equals
        // "jb", so any other value, including "", keeps the default.
        if ("jb".equals(hhPlatform)){
            layoutId = ResourcesUtil.getLayoutId(mContext,"obvivan_dialog_new_register");
            layout = View.inflate(mContext, layoutId, null);
        }
        setContentView(layout);
        ImageView ivLogo=layout.findViewById(ResourceUtil.getId(mContext, "obvivan_iv_logo"));
        try {
            if (!StringUtil.isEmpty(GfSDKConfig.loginLogo)) {
                // The text after the first comma of loginLogo is decoded as Base64. An empty logo,
                // or any exception during decoding, hides the logo.
                byte[] decodedData = Base64.decode(GfSDKConfig.loginLogo.split(",")[1], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);
                ivLogo.setImageBitmap(bitmap);
            }else{
                ivLogo.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ivLogo.setVisibility(View.INVISIBLE);
        }
        initView();
        setListener();
    }

    private void setListener() {
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's context is used for the toasts and the stored login.
                register(v.getContext());
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the phone back before showing dialog 4. This dialog is only dismissed, not
                // destroyed, so getInstance later returns the same object.
                ValidatePhoneDialog.getInstance(mContext).setmPhone(mPhone);
                ObvivanDialogManager.show(mContext, 4);
                DismissInstance();
            }
        });

        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode(mPhone);
            }
        });
    }

    private void initView() {
        mEtUsername=findViewById(ResourceUtil.getId(mContext, "edit_username"));
        mEtPassword=findViewById(ResourceUtil.getId(mContext, "edit_password"));
        mEtCode=findViewById(ResourceUtil.getId(mContext, "edit_code"));
        mTvSendCode=findViewById(ResourceUtil.getId(mContext, "tv_send_code"));
        mTvLogin=findViewById(ResourceUtil.getId(mContext, "tv_login"));
        mBtnBack=findViewById(ResourceUtil.getId(mContext, "btn_back"));
    }

    /**
     * Fields are checked in the order username, password, code. Only the first empty one shows a
     * toast, and the method returns false right away.
     */
    private boolean checkInput(Context context) {
        if (mEtUsername.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入用户名");
            return false;
        }

        if (mEtPassword.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入密码");
            return false;
        }

        if (mEtCode.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入验证码");
            return false;
        }

        return true;
    }

    private void sendCode(String phone) {
        // Without a network connection, only a toast is shown and the countdown does not start.
        if (!NetworkUtils.isNetConnected(mContext)) {
            ToastUtil.showToast(mContext, "当前没有可用的网络连接");
        } else {
            // The SMS callbacks are all empty, so the request's outcome does not change what
            // happens here.
            Api.sms(phone, new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {

                }
                @Override
                public void onSuccess(JSONArray data) {

                }
                @Override
                public void onFail() {

                }
                @Override
                public void onResponse() {

                }
            });
            // The countdown starts as soon as the request is issued, without waiting for its
            // result.
            mTimeCount = 60;
            updateTimeCount();
        }
    }

    /**
     * One tick per second, posted through the button itself. Starting from 60, the label shows 59
     * down to 0 while disabled. The next tick sees 0, re-enables the button and restores its
     * label, so the whole wait is about 60 seconds.
     */
    private void updateTimeCount() {
        // Stops the chain when the button was not found in the layout.
        if (mTvSendCode == null) {
            return;
        }

        if (mTimeCount == 0) {
            mTvSendCode.setEnabled(true);
            mTvSendCode.setText("发送验证码");
            return;
        }
        mTimeCount--;
        mTvSendCode.setText(String.format("重发(%s)", mTimeCount));
        mTvSendCode.setEnabled(false);
        mTvSendCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTimeCount();
            }
        }, 1000L);
    }

    private void register(Context context) {

        if (checkInput(context)) {
            String username=mEtUsername.getText().toString();
            String password=mEtPassword.getText().toString();
            String code = mEtCode.getText().toString();
            LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "注册中...");
            loadingDialog.show();
            // Blocks repeat submits while the request is in flight. onResponse makes the button
            // clickable again.
            mTvLogin.setClickable(false);

            Api.register(mPhone,code,username,password, new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    UserInfo userInfo = new UserInfo(data.optString("user_id"), data.optString("cp_token"));
                    LoginToken loginToken = new LoginToken(data.optString("access_token"), data.optString("token_type"),
                            data.optLong("expired_at"));
                    // Stores the session in UserManager, caches the credentials together with the
                    // SDK host, appends them to the saved user file, and reloads GfPlatform's user
                    // list from that file.
                    UserManager.getInstance().onLoginSuccess(context,username, password, userInfo.userId, loginToken);
                    UserDateCacheUtil.saveLoginUser(context,username, password,ObviVanSDK.getInstance().getSDKHost());
                    AppUtil.saveDatatoFile(new UserData(username,password));
                    GfPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(context));

                    // The manager's dialogs are torn down before the login callback, with code
                    // 100, runs.
                    ObvivanDialogManager.onDestory();
                    ObviVanCallback<UserInfo> loginCallback = ObviVanSDK.getInstance().getLoginCallback();
                    if (loginCallback != null) {
                        loginCallback.callback(100, userInfo);
                    }
                    // A missing identified value counts as 0, so dialog 3 opens whenever
                    // isLoginCert is set and the server gives no value of 1 or more.
                    if (data.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
                        ObvivanDialogManager.show(GFSDKPlugin.getInstance().getActivity(), 3);
                    }
                    DismissInstance();
                }

                @Override
                public void onSuccess(JSONArray data) {

                }
                @Override
                public void onFail() {

                }
                @Override
                public void onResponse() {
                    // Closes the loading dialog and makes the submit button clickable again.
                    loadingDialog.dismiss();
                    mTvLogin.setClickable(true);
                }
            });
        }
    }
}
