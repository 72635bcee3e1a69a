/*
 * Shows a login dialog with a QR code and polls the server until that code is used to sign in.
 * getQrCode asks Api.qrcodeToSdk for a fresh key, draws it as a QR bitmap, and starts heartbeat.
 * heartbeat sends the key back every 3 seconds. A JSON success there is treated as a completed
 * login: the session is stored, the game's login callback runs, the float ball is updated, and the
 * dialog hands off to a follow-up dialog. One shared instance is kept in sDialog, and detaching
 * the window clears the handler, which ends the polling loop.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.zxing.encoding.EncodingHandler;
import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class QrcodeLoginDialog extends BaseDialog{
    private static String TAG = "QrcodeLoginDialog";
    /**
     * Set to true once a heartbeat poll returns a login, and reset to false in
     * onDetachedFromWindow.
     */
    public boolean isQrLogin = false;
    /**
     * Created on the main looper in onCreate. It also works as the on/off switch for polling,
     * because heartbeat only schedules its next run while this is non-null.
     */
    private Handler handler;
    ImageView mIvQrcodeClose;
    ImageView mIvQrcode;
    /**
     * Holds the last key returned by getQrCode. It stays "" until a request succeeds, and
     * onDetachedFromWindow clears it.
     */
    private String key = "";
    public Context mContext;
    private static QrcodeLoginDialog sDialog;

    public QrcodeLoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        this.mContext = context;
    }

    /**
     * Double-checked creation under the BaseDialog class lock. The context only matters for the
     * first call. A null context with no instance yet returns null.
     */
    public static QrcodeLoginDialog getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new QrcodeLoginDialog(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so a later getInstance returns the same dialog
     * object.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Clears the instance after hiding it, so the next getInstance builds a new dialog with the
     * caller's context.
     */
    public static void DestoryInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With the handler gone, heartbeat stops rescheduling itself. A run already posted still
        // executes once, then finds null and stops.
        handler = null;
        key = "";
        isQrLogin = false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        int layoutId = ResourcesUtil.getLayoutId(mContext, "obvivan_dialog_new_qrcode_login");
        View layout = View.inflate(mContext, layoutId, null);
        setContentView(layout);
        ImageView ivLogo = layout.findViewById(ResourceUtil.getId(mContext, "obvivan_iv_logo"));
        try {
            // loginLogo is read as "prefix,base64" and only the text after the first comma is
            // decoded. If there is no comma, split gives one element, the index throws, and the
            // catch below hides the logo.
            if (!StringUtil.isEmpty(GfSDKConfig.loginLogo)) {
                byte[] decodedData = Base64.decode(GfSDKConfig.loginLogo.split(",")[1], Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);
                ivLogo.setImageBitmap(bitmap);
            } else {
                ivLogo.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ivLogo.setVisibility(View.INVISIBLE);
        }
        // Logs out an existing session first, so that heartbeat's GfSDKConfig.isLogin check lets
        // the polling requests go out.
        if (GfSDKConfig.isLogin) {
            GFSDKPlugin.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
        }
        initView();
        setListener();
    }

    private void setListener() {
        mIvQrcodeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DestoryInstance();
                // Closing destroys this instance before asking ObvivanDialogManager for dialog 1.
                ObvivanDialogManager.show(mContext, 1);
            }
        });
        mIvQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the code requests a new key and redraws the QR image.
                getQrCode();
            }
        });
    }

    private void initView() {
        mIvQrcodeClose = findViewById(ResourceUtil.getId(mContext, "obvivan_qrcode_btn_close"));
        mIvQrcode = findViewById(ResourceUtil.getId(mContext, "iv_qrcode"));
        if (mIvQrcodeClose != null) {
            mIvQrcodeClose.setImageResource(ResourceUtil.getDrawableId(mContext, "obvivan_logo_qrcode_close"));
            mIvQrcodeClose.setVisibility(View.VISIBLE);
        }

        getQrCode();
    }

    private void getQrCode() {
        // An empty key asks the server to issue a new QR key. onFail is empty, so on failure the
        // image keeps its previous content.
        Api.qrcodeToSdk("", new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // Moves to the plugin activity's UI thread before writing the field and touching
                // the ImageView.
                GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        key = data.optString("key");
                        if (!StringUtil.isEmpty(key)) {
                            try {
                                // Encodes the key string itself at size 300. If encoding throws,
                                // it is logged and heartbeat is not started.
                                Bitmap qrcode = EncodingHandler.createQRCode(key, 300);
                                GfLogUtil.d(TAG, "qrcode = " + qrcode);
                                mIvQrcode.setImageBitmap(qrcode);
                                heartbeat(key);
                            } catch (Exception e) {
                                e.printStackTrace();
                                GfLogUtil.e(TAG, "qrcode error" + e.toString());
                            }
                        }
                    }
                });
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
    }

    private void heartbeat(String key) {
        Logger.log("GfSDKConfig.isLogin =" + GfSDKConfig.isLogin);
        // Skips the request once the user is logged in or the key is empty. Rescheduling further
        // down depends only on the handler.
        if (!GfSDKConfig.isLogin && !StringUtil.isEmpty(key)) {
            Api.qrcodeToSdk(key, new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    // A JSONObject success on a key poll means the QR code has been used to sign
                    // in.
                    isQrLogin = true;
                    UserInfo userInfo = new UserInfo(data.optString("user_id"), data.optString("cp_token"));
                    Logger.log("login success userId=" + userInfo.userId + ", isQrLogin =" + isQrLogin);
                    ObviVanCallback<UserInfo> loginCallback = ObviVanSDK.getInstance().getLoginCallback();
                    // The session store, the callback with code 100, and turning auto-login off
                    // all happen only when a login callback is registered.
                    if (loginCallback != null) {
                        LoginToken loginToken = new LoginToken(data.optString("access_token"), data.optString("token_type"),
                                data.optLong("expired_at"));
                        UserManager.getInstance().onLoginSuccess(mContext, "", "", userInfo.userId, loginToken);
                        loginCallback.callback(100, userInfo);
                        UserDateCacheUtil.setCanAutoLogin(false);
                    }

                    GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only when the SDK shows a float ball: it is hidden if UserManager
                            // reports logged out, and shown on the activity if logged in and not
                            // yet visible.
                            if (ObviVanSDK.getInstance().isShowFloatBall()) {
                                if (!UserManager.getInstance().isLogin()) {
                                    FloatBallManager.getInstance().hideFloat();
                                }

                                if (UserManager.getInstance().isLogin() && !FloatBallManager.getInstance().isShow()) {
                                    FloatBallManager.getInstance().showFloat(GFSDKPlugin.getInstance().getActivity());
                                }
                            }
                        }
                    });

                    // Hides this dialog and tears down the manager's dialogs before one follow-up
                    // dialog may be opened.
                    DismissInstance();
                    ObvivanDialogManager.onDestory();
                    // A missing phone takes priority. For example, phone "" with identified 0
                    // passes the login data to the bind-phone dialog and opens dialog 7. A phone
                    // plus identified 0 opens dialog 3 only when isLoginCert is set.
                    if(StringUtil.isEmpty(data.optString("phone"))){
                        BinePhoneValidateCodeDialog.getInstance(mContext);
                        BinePhoneValidateCodeDialog.setmLoginData(data);
                        ObvivanDialogManager.show(mContext, 7);
                    } else if (data.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
                        ObvivanDialogManager.show(mContext, 3);
                    }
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
        }

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable captures the method's key parameter, which shadows the field,
                    // so the loop keeps polling with the key it started with even after the field
                    // changes.
                    heartbeat(key);
                }
            }, 3000);
        }
    }
}
