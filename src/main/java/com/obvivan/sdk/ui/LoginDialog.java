/*
 * Shows the account login form as one shared dialog and routes the user on to other screens
 * through ObvivanDialogManager. onCreate picks a layout by the HH_PLATFORM setting, binds views
 * and listeners, prefills the fields from the saved user list and the last-login cache, builds the
 * account drop-down popup and turns the agreement line into two links. Login checks for non-empty
 * input, blocks the button while Api.login runs, and on success reports the user to the SDK login
 * callback, stores the token and credentials, reloads the saved-user list, then may open a
 * phone-binding or identity screen before closing itself. Register, find-password and QR buttons
 * each open another screen and hide this one.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.obvivan.sdk.ui.adapter.LoginAdapter;
import com.obvivan.sdk.ui.view.welcomeToast;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.PreferenceUtils;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog {
    /**
     * 账号输入框
     */
    private EditText mEtUsername;
    /**
     * 密码输入框
     */
    private EditText mEtPassword;
    /**
     * 账号输入框下拉列表按钮
     */
    private ImageView account_iv_more;
    /**
     * 账号输入框删除按钮
     */
    private ImageView iv_account_delete;
    /**
     * 密码输入框删除按钮
     */
    private ImageView iv_password_delete;
    /**
     * 密码可见切换按钮
     */
    private ImageView iv_password_show;
    /**
     * 展开账号菜单的区域
     */
    private LinearLayout m_ll_userName;
    /**
     * 展开密码的区域
     */
    private LinearLayout m_ll_userPwd;
    /**
     * 账号菜单的列表适配器
     */
    private LoginAdapter accountDropDownAdapter;
    /**
     * 账号菜单的布局
     */
    private PopupWindow accountPopView;
    /**
     * 所有用户数据
     */
    private ArrayList<UserData> allUserList;
    /**
     * 登录，注册，找回密码按钮
     */
    View mTvLogin;
    View mTvRegister;
    View mTvFindPassword;
    TextView mTvProtocol;
    /**
     * 自动登录选项
     */
    CheckBox mCbAutologin;
    /**
     * One shared instance; DismissInstance hides it but keeps it, DestoryInstance also clears it
     * so the next getInstance builds a new dialog.
     */
    private static LoginDialog sDialog;
    /**
     * 密码可见状态
     */
    boolean isEyeChanged = false;
    public Context mContext;

    /**
     * Read once in onCreate; the layout choice, the eye toggle and the popup setup compare it with
     * "jb" to pick the alternate layout, drawables and popup height.
     */
    String sdkPlatform;

    public LoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    public static LoginDialog getInstance(Context context) {
        // Once an instance exists, the context argument is ignored and the cached dialog is
        // returned; a null context with no instance yet returns null.
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new LoginDialog(context);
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

    /**
     * findViewById returns null when the inflated layout has no view with this id, so initView and
     * setListener check it before use.
     */
    private ImageView iv_qrcode_login;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        int layoutId = ResourcesUtil.getLayoutId(mContext, "obvivan_dialog_login");
        View root = View.inflate(mContext, layoutId, null);

        // Any HH_PLATFORM value other than "jb", including the empty default, keeps the standard
        // login layout.
        if ("jb".equals(sdkPlatform)) {
            int layoutIdNew = ResourcesUtil.getLayoutId(mContext, "obvivan_dialog_new_login");
            root = View.inflate(mContext, layoutIdNew, null);
        }

        setContentView(root);

        ImageView ivLogo = root.findViewById(ResourceUtil.getId(mContext, "obvivan_iv_logo"));
        try {
            if (!StringUtil.isEmpty(GfSDKConfig.loginLogo)) {
                // Only the text after the first comma of loginLogo is decoded as Base64; a value
                // with no comma or bad data ends in the catch, which hides the logo.
                String base64Logo = GfSDKConfig.loginLogo.split(",")[1];
                byte[] bytes = Base64.decode(base64Logo, Base64.DEFAULT);
                ivLogo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } else {
                ivLogo.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ivLogo.setVisibility(View.INVISIBLE);
        }

        // initView must run before setListener and the calls after it, because they all use the
        // views it binds.
        initView();
        setListener();
        setEditTextWithDelete(mEtUsername, iv_account_delete);
        setEditTextWithDelete(mEtPassword, iv_password_delete);

        // The same saved-user list feeds both the field prefill and the drop-down adapter.
        ArrayList<UserData> userList = GfPlatform.getInstance().getmAllUsers();

        processLogic(userList);
        initPopView(userList);
        //当点击输入框或下拉按钮时，弹出列表
        setEditTextWithPop(mEtUsername, account_iv_more, accountPopView, m_ll_userName, iv_account_delete);
        //用户协议，隐私政策
        this.setProtocolAndPrivacy();
    }


    private void setListener() {
        mTvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(v.getContext());
            }
        });

        mTvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GfSDKConfig.isShowBindPhone picks which registration screen opens: screen 4
                // through register when set, screen 12 through noPhoneregister otherwise.
                if(GfSDKConfig.isShowBindPhone){
                    register();
                }else{
                    noPhoneregister();
                }
            }
        });

        mTvFindPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findPassword();
            }
        });

        // Auto-login starts checked when no preference is stored; each toggle is saved under
        // "autologin" and mirrored to UserDateCacheUtil at once.
        mCbAutologin.setChecked(PreferenceUtils.getInstance().getBoolean(mContext, "autologin", true));
        mCbAutologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.getInstance().setBoolean(mContext, "autologin", isChecked);
                UserDateCacheUtil.setCanAutoLogin(isChecked);
            }
        });
        iv_password_show.setOnClickListener(new View.OnClickListener() {
            //显示/隐藏密码
            @Override
            public void onClick(View v) {
                // isEyeChanged false means the password is masked: a click switches to plain text
                // with the open-eye icon, the next click masks it again; the "jb" branch differs
                // only in using the _new drawables.
                if ("jb".equals(sdkPlatform)) {
                    if (isEyeChanged) {
                        iv_password_show.setImageDrawable(mContext.getResources()
                                .getDrawable(ResourceUtil.getDrawableId(mContext, "obvivan_password_hide_new")));
                        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        iv_password_show.setImageDrawable(mContext.getResources()
                                .getDrawable(ResourceUtil.getDrawableId(mContext, "obvivan_password_show_new")));
                        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                } else {
                    if (isEyeChanged) {
                        iv_password_show.setImageDrawable(mContext.getResources()
                                .getDrawable(ResourceUtil.getDrawableId(mContext, "obvivan_password_hide")));
                        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        iv_password_show.setImageDrawable(mContext.getResources()
                                .getDrawable(ResourceUtil.getDrawableId(mContext, "obvivan_password_show")));
                        mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                }
                mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // The flag is flipped last, so the branches above read the state from before this
                // click.
                isEyeChanged = !isEyeChanged;
            }
        });

        if (iv_qrcode_login != null) {
            iv_qrcode_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens screen 11 through ObvivanDialogManager first, then hides this dialog
                    // while keeping its instance.
                    ObvivanDialogManager.show(mContext, 11);
                    LoginDialog.DismissInstance();
                }
            });
        }


    }

    /**
     * 初始化View控件
     */
    private void initView() {
        mEtUsername = findViewById(ResourceUtil.getId(mContext, "edit_username"));
        mEtPassword = findViewById(ResourceUtil.getId(mContext, "edit_password"));
        m_ll_userName = findViewById(ResourceUtil.getId(mContext, "obvivan_login_ll_username"));
        m_ll_userPwd = findViewById(ResourceUtil.getId(mContext, "obvivan_login_ll_password"));
        mCbAutologin = findViewById(ResourceUtil.getId(mContext, "cb_auto_login"));
        account_iv_more = findViewById(ResourceUtil.getId(mContext, "obvivan_login_iv_more"));
        iv_account_delete = findViewById(ResourceUtil.getId(mContext, "obvivan_iv_account_delete"));
        iv_password_delete = findViewById(ResourceUtil.getId(mContext, "obvivan_iv_password_delete"));
        iv_password_show = findViewById(ResourceUtil.getId(mContext, "obvivan_login_iv_eye"));
        iv_qrcode_login = findViewById(ResourceUtil.getId(mContext, "obvivan_qrcode_btn_close"));
        if (iv_qrcode_login != null) {
            iv_qrcode_login.setImageResource(ResourcesUtil.getDrawableId(mContext, "obvivan_logo_qrcode_open"));
        }

        mTvLogin = findViewById(ResourceUtil.getId(mContext, "tv_login"));
        mTvRegister = findViewById(ResourceUtil.getId(mContext, "tv_register"));
        mTvFindPassword = findViewById(ResourceUtil.getId(mContext, "tv_find_password"));
        mTvProtocol = findViewById(ResourceUtil.getId(mContext, "tv_protocol"));

    }


    /**
     * 通过传递的用户的账号数据列表进行相应处理 1.如果取出的上一次登录账号在用户列表中找到，则选用该用户登录, 2.如果列表里没有 将列表中第一个有密码的用户设置为
     * 默认
     */
    public void processLogic(ArrayList<UserData> list) {
        UserData lastLoginUserData = null;
        // With no saved users the drop-down arrow is hidden and both clear icons start invisible;
        // getFirstUserData then also returns null, so no field is prefilled from the list.
        if(null == list || (null !=list && list.size() < 1) ){
            account_iv_more.setVisibility(View.GONE);
            iv_account_delete.setVisibility(View.INVISIBLE);
            iv_password_delete.setVisibility(View.INVISIBLE);
        }


        // The match is an exact username comparison; example: cache holds "b" and the list is [a,
        // b], so b is chosen even if b has no password.
        String lastLoginNameString = UserDateCacheUtil.getLastLoginUser(mContext);
        if (null != list && list.size() > 0) {
            if (!StringUtil.isEmpty(lastLoginNameString)) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getUsername().equals(lastLoginNameString)) {
                        lastLoginUserData = list.get(i);
                        break;
                    }
                }
            }
        }
        // 若未设置上次登录的用户或登录的用户对应的用户信息不存在，则取列表里第一条有密码的用户.
        if (lastLoginUserData == null) {
            // Fallback when no last-login name is cached or no entry matches it.
            lastLoginUserData = getFirstUserData(list);
        }


        // 初始化界面数据
        if (lastLoginUserData != null && lastLoginUserData.getUsername() != null) {
            setTextByUserData(lastLoginUserData);
        }
    }

    /**
     * 设置账号框和密码框要显示的值 1.如果缓存中有上次登录的账号和密码，则优先使用
     * 2.否则根据传递进来的用户数据进行设置
     *
     */
    private void setTextByUserData(UserData userData) {
        // The cached last-login account and its cached password win over the userData argument
        // when both are non-empty; otherwise the username comes from userData, and the password
        // field is set only if userData has a password, so an entry without one leaves the field's
        // current text.
        String lastLoginAccount = UserDateCacheUtil.getLastLoginUser(mContext);
        String lastLoginPassword = UserDateCacheUtil
                .getPasswordByUsername(mContext, lastLoginAccount);

        if (!StringUtil.isEmpty(lastLoginAccount)
                && !StringUtil.isEmpty(lastLoginPassword)) {
            mEtUsername.setText(lastLoginAccount);
            mEtPassword.setText(lastLoginPassword);
        } else {
            mEtUsername.setText(userData.getUsername());
            String userPwd = null;
            if (!StringUtil.isEmpty(userData.getPassword())) {
                userPwd = userData.getPassword();
                if (!StringUtil.isEmpty(userPwd) && userPwd.length() > 0) {
                    mEtPassword.setText(userPwd);
                } else {
                    mEtPassword.setText("");
                }
            }
        }
    }

    /**
     * 在没有上次登录的用户名时，使用第一个有密码的用户作为登录用户
     */
    private UserData getFirstUserData(ArrayList<UserData> list) {
        // Returns the first entry with a non-empty password, skipping the rest; example: [a
        // without password, b, c] returns b, and a null list or one where every password is empty
        // returns null.
        UserData userData = null;
        if (list == null) {
            return null;
        }
        ArrayList<UserData> allUserList = new ArrayList<UserData>();
        for (UserData mUser : list) {
            if (StringUtil.isEmpty(mUser.getPassword())) {
            } else {
                if (userData == null) {
                    userData = mUser;
                }
                allUserList.add(mUser);
            }
        }
        return userData;
    }

    /**
     * 初始化弹出菜单
     */
    private void initPopView(ArrayList<UserData> allUserList) {
        // On first creation accountPopView is still null at this point, so the adapter first
        // receives null and gets the real popup through setPopView once it is built below.
        accountDropDownAdapter = new LoginAdapter(mContext, allUserList,
                mEtUsername, mEtPassword, account_iv_more, accountPopView);
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(accountDropDownAdapter);
        if ("jb".equals(sdkPlatform)) {
            // The popup is as wide as the username row and three row heights tall for "jb", two
            // otherwise, taken from the row's measured size at this point.
            accountPopView = new PopupWindow(listView,
                    m_ll_userName.getMeasuredWidth(), m_ll_userName.getMeasuredHeight() * 3, true);
            listView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_new_login_edittext_bg"));
        } else {
            accountPopView = new PopupWindow(listView,
                    m_ll_userName.getMeasuredWidth(), m_ll_userName.getMeasuredHeight() * 2, true);
        }
        accountPopView.setFocusable(true);
        accountPopView.setOutsideTouchable(true);
        // The adapter gets the popup only after it exists; notifyDataSetChanged then refreshes the
        // list with the full user set.
        accountDropDownAdapter.setPopView(accountPopView);
        accountDropDownAdapter.notifyDataSetChanged();

    }

    private void setProtocolAndPrivacy() {
        SpannableString spannableString = new SpannableString("阅读并同意用户协议和隐私政策");
        // The text before 用户协议 is five characters, so protocolIndex is 5 and the span covers 5 to
        // 9; 隐私政策 starts at 10 and covers 10 to 14, the end of the 14-character text. The +4 is
        // each term's length, so changing either term or the sentence needs the offsets kept in
        // step.
        int protocolIndex = "阅读并同意用户协议和隐私政策".indexOf("用户协议");

        spannableString.setSpan(new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {

                // Both links open a WebViewDialog on the plugin's current activity, with the URL
                // constants from Api.
                new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "用户协议", Api.PROTOCOL_URL).show();

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Links are drawn in a fixed blue with no underline or shadow, overriding the
                // default link style set by super.
                ds.setColor(Color.parseColor("#169BD5"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, protocolIndex, protocolIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int privacyIndex = "阅读并同意用户协议和隐私政策".indexOf("隐私政策");

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "隐私政策", Api.PRIVACY_URL).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#169BD5"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, privacyIndex, privacyIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvProtocol.setText(spannableString);
        // The transparent highlight hides the tap flash, and LinkMovementMethod is what lets the
        // ClickableSpans receive clicks inside the TextView.
        mTvProtocol.setHighlightColor(Color.TRANSPARENT);
        mTvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private boolean checkInput(Context context) {
        // Username is checked before password, so only the first missing value is prompted.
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

    private void login(Context context) {
        if (!checkInput(context)) {
            return;
        }
        String username = mEtUsername.getText().toString();
        String password = mEtPassword.getText().toString();

        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "登录中...");
        loadingDialog.show();
        // The login button stays unclickable until onResponse re-enables it, which blocks
        // duplicate requests from repeated taps.
        mTvLogin.setClickable(false);

        Api.login(username, password, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // UserInfo takes user_id and cp_token; optString gives an empty string for a
                // missing key instead of throwing.
                UserInfo userInfo = new UserInfo(data.optString("user_id"), data.optString("cp_token"));
                Logger.log("login success userId=" + userInfo.userId);
                ObviVanCallback<UserInfo> loginCallback = ObviVanSDK.getInstance().getLoginCallback();
                if (loginCallback != null) {
                    // A registered SDK login callback receives code 100 and the user before any
                    // local state below is saved.
                    loginCallback.callback(100, userInfo);
                }
                // The token is built from access_token, token_type and expired_at; a missing
                // expired_at becomes 0 through optLong.
                LoginToken loginToken = new LoginToken(data.optString("access_token"), data.optString("token_type"), data.optLong("expired_at"));
                UserManager.getInstance().onLoginSuccess(context, username, password, userInfo.userId, loginToken);
                UserDateCacheUtil.saveLoginUser(context, username, password, ObviVanSDK.getInstance().getSDKHost());
                welcomeToast.Show(context, username);
                // Auto-login is read back from preferences with default true, so the checkbox
                // state at login time decides it.
                boolean isLogin = PreferenceUtils.getInstance().getBoolean(context, "autologin", true);
                UserDateCacheUtil.setCanAutoLogin(isLogin);
                UserData userData = new UserData(username, password);
                // The account is written to the saved-user file and the platform's list is
                // reloaded from it, so the next login dialog offers it in prefill and in the
                // drop-down.
                AppUtil.saveDatatoFile(userData);
                GfPlatform.getInstance().setmAllUsers(AppUtil.getAllUserData(context));

                // With phone binding on and no phone in the response, the response is handed to
                // BinePhoneValidateCodeDialog and screen 7 opens, and the identity check is
                // skipped; otherwise, when identified is missing or 0 and GfSDKConfig.isLoginCert
                // is set, screen 3 opens. Example: binding on, phone present, identified 0,
                // isLoginCert true, so screen 3 opens.
                if(GfSDKConfig.isShowBindPhone){
                    String mobile = data.optString("phone");
                    if(StringUtil.isEmpty(mobile)){
                        BinePhoneValidateCodeDialog.setmLoginData(data);
                        ObvivanDialogManager.show(mContext, 7);
                    } else if (data.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
                        ObvivanDialogManager.show(GFSDKPlugin.getInstance().getActivity(), 3);
                    }
                }else{
                    if (data.optInt("identified", 0) == 0 && GfSDKConfig.isLoginCert) {
                        ObvivanDialogManager.show(GFSDKPlugin.getInstance().getActivity(), 3);
                    }
                }
                // Every success path ends here, hiding the login dialog after any follow-up screen
                // is requested.
                LoginDialog.DismissInstance();

            }

            @Override
            public void onSuccess(JSONArray data) {

            }

            // onFail has no body, so a failed login leaves the form open with its input.
            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {
                // Closes the loading dialog and makes the login button clickable again.
                loadingDialog.dismiss();
                mTvLogin.setClickable(true);
            }
        });
    }

    /**
     * Each navigation method opens its target screen first, here 4, then 6 and 12 below, and then
     * hides this dialog while keeping its instance for reuse.
     */
    private void register() {
        ObvivanDialogManager.show(mContext, 4);
        LoginDialog.DismissInstance();
    }


    private void findPassword() {
        ObvivanDialogManager.show(mContext, 6);
        LoginDialog.DismissInstance();
    }

    private void noPhoneregister() {
        ObvivanDialogManager.show(mContext, 12);
        LoginDialog.DismissInstance();
    }
}
