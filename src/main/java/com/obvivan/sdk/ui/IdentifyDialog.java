/*
 * Shows a real-name verification form as one shared dialog: getInstance creates it once, and
 * onCreate picks one of two layouts by the HH_PLATFORM setting, decodes an optional logo, then
 * binds the fields and the buttons. Submit checks that both fields are non-empty, shows a loading
 * dialog and sends the name and ID number through Api.identify; success closes the shared dialog.
 * GfSDKConfig.isForceCert decides whether the user can leave the form, by hiding the back button
 * and by ignoring the system back key.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentifyDialog extends BaseDialog {

    /**
     * One shared instance; DismissInstance keeps it for reuse, while DestoryInstance clears it so
     * the next getInstance builds a new dialog with a new context.
     */
    private static IdentifyDialog sDialog;
    public Context mContext;
    EditText mEtName;
    EditText mEtIdentify;
    View mTvSubmit;
    View mBtnBack;

    public IdentifyDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    public IdentifyDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public static IdentifyDialog getInstance(Context context) {
        // Once an instance exists, the context argument is ignored and the existing dialog is
        // returned; a null context with no instance yet returns null.
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new IdentifyDialog(context);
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
        String sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        int layoutId = ResourcesUtil.getLayoutId(mContext, "obvivan_dialog_identify");
        View root = View.inflate(mContext, layoutId, null);
        // Any HH_PLATFORM value other than "jb", including the empty default, keeps the standard
        // layout; "jb" inflates the alternate layout in its place.
        if ("jb".equals(sdkPlatform)) {
            int layoutIdNew = ResourcesUtil.getLayoutId(mContext, "obvivan_dialog_new_identify");
            root = View.inflate(mContext, layoutIdNew, null);
        }
        setContentView(root);

        ImageView ivLogo = root.findViewById(ResourceUtil.getId(mContext, "obvivan_iv_logo"));
        try {
            if (!StringUtil.isEmpty(GfSDKConfig.loginLogo)) {
                // loginLogo is read as a prefix, a comma, then Base64 image data, and only the
                // part after the first comma is decoded; a value with no comma throws an index
                // exception, which the catch below turns into a hidden logo.
                String base64Logo = GfSDKConfig.loginLogo.split(",")[1];
                byte[] bytes = Base64.decode(base64Logo, Base64.DEFAULT);
                ivLogo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            } else {
                // INVISIBLE rather than GONE keeps the logo's space, so the rest of the layout
                // does not shift.
                ivLogo.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ivLogo.setVisibility(View.INVISIBLE);
        }

        initView();
        setListener();
    }

    protected void initView() {
        mEtName = findViewById(ResourceUtil.getId(mContext, "edit_name"));
        mEtIdentify = findViewById(ResourceUtil.getId(mContext, "edit_identify"));
        mTvSubmit = findViewById(ResourceUtil.getId(mContext, "tv_submit"));
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
        // With forced verification the back button is removed, so the form offers no close button
        // of its own until submit succeeds.
        mBtnBack.setVisibility(GfSDKConfig.isForceCert ? View.GONE : View.VISIBLE);
    }

    public void setListener() {
        mTvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DismissInstance();
            }
        });
    }

    private boolean checkInput(Context context) {
        // Returns false without any toast if the fields were not bound yet, that is before
        // onCreate ran.
        if (mEtName == null || mEtIdentify == null) {
            return false;
        }
        // Only emptiness is checked, name first; with both fields empty, only the name prompt is
        // shown.
        if (mEtName.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入姓名");
            return false;
        }
        if (mEtIdentify.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入身份证号");
            return false;
        }
        return true;
    }

    private void submit() {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        if (!checkInput(context)) {
            return;
        }
        // The loading dialog is attached to the plugin's current activity and is closed only in
        // onResponse; onFail and the array onSuccess have empty bodies, so a failed request leaves
        // the form open with its input.
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "实名认证中...");
        loadingDialog.show();
        Api.identify(mEtName.getText().toString(), mEtIdentify.getText().toString(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.showToast(context, "实名认证成功");
                // Success only hides the shared dialog; the cached instance stays for a later
                // getInstance.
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
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while verification is forced; otherwise the default handling closes
        // the dialog.
        if (!GfSDKConfig.isForceCert) {
            super.onBackPressed();
        }
    }
}
