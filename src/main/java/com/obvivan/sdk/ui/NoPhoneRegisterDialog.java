/*
 * Runs a login-SDK dialog that creates an account without a phone number. On creation it asks the
 * server for a suggested username and password and fills them into the form. Pressing register
 * checks protocol consent and input, then calls the register API. On success it stores the
 * session, notifies the login callback and saves a snapshot of the dialog to the album, after
 * asking for storage permission where needed. One shared instance is kept in a static field, which
 * is cleared after the snapshot step ends.
 */
package com.obvivan.sdk.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvivan.GfPlatform;
import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.ObviVanSDK;
import com.obvivan.sdk.bean.LoginToken;
import com.obvivan.sdk.bean.UserInfo;
import com.obvivan.sdk.iface.ObviVanCallback;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.ScreenshotUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Layout, title colors and logo vary with the HH_PLATFORM config value read in onCreate.
 */
public class NoPhoneRegisterDialog extends BaseDialog {
    public Context mContext;

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    /**
     * Held only through its getter and setter here; nothing else in this dialog reads it.
     */
    private String mPhone;
    EditText mEtUsername;
    EditText mEtPassword;
    View mTvLogin;
    View mBtnBack;
    TextView mTvProtocol;
    CheckBox mCbAgreeProtocol;
    View mTvGoLogin;
    private int mTimeCount = 0;
    /**
     * Shared instance handed out by getInstance; cleared by DestoryInstance so the next call
     * builds a fresh dialog.
     */
    private static NoPhoneRegisterDialog sDialog;

    /**
     * Loaded in onCreate and read later by the protocol spans' draw callbacks, so the spans must
     * not draw before onCreate has run.
     */
    String sdkPlatform;


    public NoPhoneRegisterDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    /**
     * Double-checked creation locked on BaseDialog.class. Returns null only when no instance
     * exists yet and context is null. Once an instance exists, any later context argument is
     * ignored and the first one stays in mContext.
     */
    public static NoPhoneRegisterDialog getInstance(Context context) {
        if (sDialog == null){
            if (context == null){
                return null;
            }
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new NoPhoneRegisterDialog(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps sDialog, so getInstance later returns the same object with its
     * filled-in fields.
     */
    public static void DismissInstance(){
        if (sDialog != null){
            sDialog.dismiss();
        }
    }


    /**
     * Hides the dialog and drops the static reference so a new instance, with a new auto-register
     * request, is built next time.
     */
    public static void DestoryInstance(){
        if (sDialog != null){
            sDialog.dismiss();
            sDialog = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty default means neither platform branch matches "jb", so the standard layout and
        // colors are used.
        sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        int resId = ResourcesUtil.getLayoutId(mContext, "obvivan_dialog_nophone_register");
        loginView = View.inflate(mContext, resId, null);
        // The "jb" layout replaces the default one before setContentView. Both layouts must
        // contain the same view ids, because initView looks them up by name.
        if ("jb".equals(sdkPlatform)){
            int id = ResourcesUtil.getLayoutId(mContext, "obvivan_dialog_new_nophone_register");
            loginView = View.inflate(mContext, id, null);
        }
        setContentView(loginView);
        ImageView logo = loginView.findViewById(ResourceUtil.getId(mContext, "obvivan_iv_logo"));
        try {
            if (!StringUtil.isEmpty(GfSDKConfig.loginLogo)) {
                // The logo config is expected as a prefix, a comma and then Base64 data; only the
                // part after the first comma is decoded. A value with no comma throws on index 1
                // and ends in the catch below.
                byte[] bytes = Base64.decode(GfSDKConfig.loginLogo.split(",")[1], Base64.DEFAULT);
                logo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } else {
                // INVISIBLE rather than GONE keeps the logo's space in the layout.
                logo.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logo.setVisibility(View.INVISIBLE);
        }
        // Must follow setContentView, since initView finds its views in the content that was just
        // set.
        initView();
        setListener();
    }

    private void setListener() {

        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(v.getContext());
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            // Shows dialog type 1 through the manager and only dismisses this dialog, keeping the
            // instance for reuse.
            @Override
            public void onClick(View v) {
                //跳回登录界面
                ObvivanDialogManager.show(mContext, 1);
                DismissInstance();
            }
        });
        mTvGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObvivanDialogManager.show(mContext, 1);
                DismissInstance();
            }
        });

    }

    private void initView() {
        mEtUsername = findViewById(ResourceUtil.getId(mContext, "edit_username"));
        mEtPassword = findViewById(ResourceUtil.getId(mContext, "edit_password"));
        mTvLogin = findViewById(ResourceUtil.getId(mContext, "tv_login"));
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
        mTvProtocol = findViewById(ResourceUtil.getId(mContext, "tv_protocol"));
        mCbAgreeProtocol = findViewById(ResourceUtil.getId(mContext, "cb_agree_protocol"));
        mTvGoLogin = findViewById(ResourceUtil.getId(mContext, "tv_gologin"));
        setProtocolAndPrivacy();
        // Asks the server for generated credentials. The callback switches to the main thread
        // before touching the EditTexts. On failure the fields stay empty for manual entry.
        Api.getAutoRegister(new Api.HttpCallback() {
            @Override
            public void onResponse() {
            }

            @Override
            public void onSuccess(final JSONObject data) {
                ThreadUtil.executeOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // optString returns an empty string for a missing key, so a partial
                        // response leaves that field blank.
                        String username = data.optString("username");
                        String password = data.optString("password");
                        mEtUsername.setText(username);
                        mEtPassword.setText(password);
                    }
                });
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray list) {
            }
        });
    }

    /**
     * Only rejects empty fields; text made only of spaces passes. The username is checked first,
     * so only one toast appears at a time.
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

        return true;
    }

    //用户协议跳转以及高亮
    private void setProtocolAndPrivacy() {
        String text = "阅读并同意用户协议和隐私政策";
        SpannableString ss = new SpannableString(text);
        int protocolIndex = text.indexOf("用户协议");
        // The end index is the start plus the four characters of the title. In this text the
        // user-agreement title spans 5 to 9 and the privacy title spans 10 to 14.
        int protocolEnd = protocolIndex + 4;
        // Opens the user agreement in a WebViewDialog on the plugin's current activity, not on
        // mContext.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "用户协议", Api.PROTOCOL_URL).show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                if ("jb".equals(sdkPlatform)){
                    ds.setColor(Color.parseColor("#fd5a56"));
                } else {
                    ds.setColor(Color.parseColor("#FF8901"));
                }
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, protocolIndex, protocolEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same pattern as the first span. If either title were removed from text, indexOf would
        // give -1 and setSpan would be given a negative start.
        int privacyIndex = text.indexOf("隐私政策");
        int privacyEnd = privacyIndex + 4;
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "隐私政策", Api.PRIVACY_URL).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                if ("jb".equals(sdkPlatform)){
                    ds.setColor(Color.parseColor("#fd5a56"));
                } else {
                    ds.setColor(Color.parseColor("#FF8901"));
                }
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, privacyIndex, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProtocol.setText(ss);
        //解决clickSpan中点击事件触发背景闪现
        mTvProtocol.setHighlightColor(Color.TRANSPARENT);
        //必须使文本可点击
        mTvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checked before the input fields, so without consent the user sees only this toast.
     */
    private boolean checkAgreeProtocol() {

        if (!mCbAgreeProtocol.isChecked()) {
            ToastUtil.showToast(mContext, "请阅读并同意用户协议与隐私政策");
            return false;
        }
        return true;
    }


    private Bitmap bitmap;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    public final static int WRITE_EXTERNAL_STORAGE = 1002;
    /**
     * Root of the inflated layout; it is also the view captured as the credential snapshot after
     * registering.
     */
    View loginView;

    private void register(Context context) {
        // Short-circuit order means checkInput runs only once consent is given.
        if (!checkAgreeProtocol() || !checkInput(context)) {
            return;
        }

        final String username = mEtUsername.getText().toString();
        final String password = mEtPassword.getText().toString();
        final LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "注册中...");
        loadingDialog.show();
        // The button is disabled while the request runs to prevent a second submission; onResponse
        // restores it and closes the loading dialog.
        mTvLogin.setClickable(false);
        Api.registerInner(username, password, new Api.HttpCallback() {
            @Override
            public void onResponse() {
                loadingDialog.dismiss();
                mTvLogin.setClickable(true);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // Builds the user and token beans from the response, then records the login in
                // UserManager, the login-user cache, a file of saved users and the platform's full
                // user list, in that order. The list is re-read after saveDatatoFile so it
                // includes the new account.
                UserInfo userInfo = new UserInfo(data.optString("user_id"), data.optString("cp_token"));
                LoginToken loginToken = new LoginToken(data.optString("access_token"), data.optString("token_type"), data.optLong("expired_at"));
                UserManager.getInstance().onLoginSuccess(context, username, password, userInfo.userId, loginToken);
                UserDateCacheUtil.saveLoginUser(context, username, password, ObviVanSDK.getInstance().getSDKHost());
                UserData userData = new UserData(username, password);
                AppUtil.saveDatatoFile(userData);
                GfPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(context));
                ObviVanCallback<UserInfo> callback = ObviVanSDK.getInstance().getLoginCallback();
                if (callback != null) {
                    // Result code 100 is what this dialog reports to the game's login callback on
                    // a successful registration.
                    callback.callback(100, userInfo);
                }
                // A missing identified key counts as 0, so the type 3 dialog also opens when the
                // server omits the field and the config flag is on.
                if (data.optInt("identified",0) == 0 && GfSDKConfig.isLoginCert){
                    ObvivanDialogManager.show(GFSDKPlugin.getInstance().getActivity(), 3);
                }
                // Captures the form, which shows the username and password, as a bitmap from the
                // view's drawing cache.
                loginView.setDrawingCacheEnabled(true);
                bitmap = loginView.getDrawingCache();
                // From API 23 onward, storage access is a runtime permission. Without it the user
                // is warned and a request is sent, and saving moves to onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (GFSDKPlugin.getInstance().getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showMessageLong(mContext, "检测存储权限获取失败，请玩家妥善保管账号密码！");
                        GFSDKPlugin.getInstance().getActivity().requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
                    } else {
                        saveBitmap(context, bitmap);
                    }
                } else {
                    saveBitmap(context, bitmap);
                }
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onSuccess(JSONArray list) {

            }
        });
    }

    /**
     * Chooses the album-save routine by API level at Android 10. The toast is posted to the main
     * thread, and DestoryInstance runs whether or not saving worked.
     */
    private void saveBitmap(Context context, Bitmap bitmap) {
        boolean saved;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            saved = ScreenshotUtil.saveBitmapToAlbumAfterQ(context, bitmap);
        } else {
            saved = ScreenshotUtil.saveBitmapToAlbumBeforeQ(context, bitmap);
        }
        if (saved) {
            ThreadUtil.executeOnMain(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMessageLong(mContext, "账号密码已保存到相册");
                }
            });
        }
        DestoryInstance();
    }

    /**
     * Dialog has no permission callback of its own, so this runs only when a caller passes the
     * activity's result in. Only the first grant result is checked.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Reads the drawing cache again instead of the bitmap field. This relies on
                // drawing cache having been enabled in the success handler.
                Bitmap drawingCache = loginView.getDrawingCache();
                saveBitmap(mContext, drawingCache);
            } else {
                // When permission is refused, nothing is saved and the shared instance is torn
                // down as in saveBitmap.
                DestoryInstance();
            }
        }
    }
}
