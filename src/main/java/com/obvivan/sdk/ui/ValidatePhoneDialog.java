/*
 * Runs the phone-number step of the sign-up flow as one shared dialog. On creation it inflates one
 * of two layouts depending on the HH_PLATFORM setting and shows an optional base64 logo. It then
 * loads the SMS country-code list into a dropdown and makes the agreement text clickable. When
 * Next is tapped, it checks the agreement box and the input, prefixes non-86 country codes, and
 * calls Api.checkPhone. On success it passes the number to RegisterDialog and switches to flow
 * screen 2; Back returns to screen 1.
 */
package com.obvivan.sdk.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.bean.CountryCodeBean;
import com.obvivan.sdk.ui.adapter.SmsConfigAdapter;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ValidatePhoneDialog extends BaseDialog {
    EditText mEtPhone;
    View mTvNext;
    View mBtnBack;
    CheckBox mCbAgreeProtocol;
    TextView mTvProtocol;
    TextView mTvSmsConfig;

    /**
     * Holds a number to prefill; onCreate copies it into the input only once, when the dialog is
     * first created, so later setter calls don't change an already-built dialog.
     */
    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    private String mPhone;

    /**
     * The single shared instance; it lives until DestoryInstance clears it.
     */
    private static ValidatePhoneDialog sDialog;
    public Context mContext;
    String sdkPlatform;
    private PopupWindow smsConfigPopView;

    public ValidatePhoneDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanDialog"));
        mContext = context;
    }

    /**
     * Uses double-checked locking on BaseDialog.class, so only the first non-null context creates
     * the dialog. It returns null if no instance exists yet and the context is null.
     */
    public static ValidatePhoneDialog getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new ValidatePhoneDialog(context);
                }
            }
        }
        return sDialog;
    }
    /**
     * Hides the shared dialog but keeps the instance, so the next getInstance returns the same
     * object with its views and state.
     */
    public static void DismissInstance() {


        if (sDialog != null) {

            sDialog.dismiss();
        }

    }

    /**
     * Hides the dialog and drops the reference, so the next getInstance builds a new dialog with
     * the context it is given.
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
        // Only the value "jb" changes behaviour: the alternate layout, popup background and link
        // colour.
        sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        int originalLayoutId=ResourcesUtil.getLayoutId(mContext,"obvivan_dialog_validate_phone");
        View contentView= View.inflate(mContext, originalLayoutId, null);
        // The default layout is always inflated first; for "jb" it is replaced by the alternate
        // one before setContentView.
        if("jb".equals(sdkPlatform)){
           int newLayoutId=ResourcesUtil.getLayoutId(mContext,"obvivan_dialog_new_validate_phone");
            contentView= View.inflate(mContext, newLayoutId, null);
        }
        setContentView(contentView);
        ImageView ivLogo = contentView.findViewById(ResourceUtil.getId(mContext, "obvivan_iv_logo"));

        // loginLogo is read as a data URI: only the part after the first comma is decoded. A value
        // with no comma, bad base64 or unreadable image data ends in the catch block, which hides
        // the logo the same way an empty value does.
        try {
            if (!StringUtil.isEmpty(GfSDKConfig.loginLogo)) {
                //取出data URI中逗号后的base64内容
                String imgdata = GfSDKConfig.loginLogo.split(",")[1];
                //解码base64为byte二进制数组
                byte[] data = Base64.decode(imgdata,Base64.DEFAULT);
                ivLogo.setImageBitmap(
                        BitmapFactory.decodeByteArray(data, 0, data.length));

            } else {
                ivLogo.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ivLogo.setVisibility(View.INVISIBLE);
        }

        // initView must run before setListener, because the listeners are attached to the views it
        // looks up.
        initView();
        setListener();
    }

    private void setListener() {
        mTvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhone(v.getContext());
            }
        });


        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screen 1 is shown before this dialog is hidden, so the flow always has a dialog
                // on screen.
                ObvivanDialogManager.show(mContext, 1);
                DismissInstance();
            }
        });

        if (!StringUtil.isEmpty(mPhone)) {
            mEtPhone.setText(mPhone);
        }
    }

    /**
     * Looks up all views, then starts the asynchronous country-code request with a loading dialog.
     * That loading dialog is dismissed only in onResponse.
     */
    private void initView() {

        mEtPhone = findViewById(ResourceUtil.getId(mContext, "edit_phone"));
        mTvNext = findViewById(ResourceUtil.getId(mContext, "tv_next"));
        mBtnBack = findViewById(ResourceUtil.getId(mContext, "btn_back"));
        mCbAgreeProtocol = findViewById(ResourceUtil.getId(mContext, "cb_agree_protocol"));
        mTvProtocol = findViewById(ResourceUtil.getId(mContext, "tv_protocol"));
        mTvSmsConfig = findViewById(ResourceUtil.getId(mContext, "obvivan_sms_config_text"));
        LoadingDialog loading = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loading.show();
        Api.smsConfig(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Each key under "zones" becomes one CountryCodeBean. The key is what the dropdown
                // shows, and missing fields fall back to optString and optInt defaults ("" and 0).
                final ArrayList<CountryCodeBean> countryCodeBeans = new ArrayList<>();
                JSONObject data = null;

                data = jsonObject.optJSONObject("zones");


                Iterator zones = data.keys();
                while (zones.hasNext()) {
                    CountryCodeBean countryCodeBean = null;
                    String countryIdKey = (String) zones.next();
                    JSONObject zones_data = data.optJSONObject(countryIdKey);


                    countryCodeBean = new CountryCodeBean();
                    countryCodeBean.setCountryIdKey(countryIdKey);
                    String countryNameENG = zones_data.optString("english");
                    countryCodeBean.setCountryNameEng(countryNameENG);

                    String countryNameCn = zones_data.optString("chinese");
                    countryCodeBean.setCountryNameCn(countryNameCn);

                    String countryCode = zones_data.optString("code");
                    countryCodeBean.setCountryCode(countryCode);

                    countryCodeBean.setCountryNum(zones_data.optInt("num"));
                    countryCodeBean.setLength(zones_data.optInt("length"));
                    countryCodeBeans.add(countryCodeBean);

                }
                // With no zones, the popup is never built and the text view keeps whatever the
                // layout put there.
                if (countryCodeBeans.size() > 0) {
                    GFSDKPlugin
                            .getInstance()
                            .runOnMainThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {

                                            // Android views must be changed on the main thread, so
                                            // these updates go through runOnMainThread. The first
                                            // zone in the JSON key iteration order becomes the
                                            // default selection.
                                            initPopView(countryCodeBeans);
                                            mTvSmsConfig.setText(countryCodeBeans.get(0).getCountryIdKey());

                                            setTextViewWithPop(mTvSmsConfig, mTvSmsConfig, smsConfigPopView, mTvSmsConfig);

                                        }
                                    }
                            );

                }

            }

            @Override
            public void onResponse() {
                loading.dismiss();
            }
            @Override
            public void onFail() {
            }
        });
        setProtocolAndPrivacy();

    }
    //设置国家码弹出点击列表
    private void initPopView(ArrayList<CountryCodeBean> countryCodeBeans) {
        // Builds the dropdown list of country codes. The adapter is handed the popup field before
        // it is reassigned here, and setPopView then gives it the new popup.
        SmsConfigAdapter adapter = new SmsConfigAdapter(mContext,countryCodeBeans,mTvSmsConfig,smsConfigPopView);
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        if("jb".equals(sdkPlatform)){
            // The popup width matches the text view, and its height is three of its heights. For
            // example, a 40px-tall field gives a 120px popup. These are measured sizes at the
            // moment the zone list arrives.
            smsConfigPopView = new PopupWindow(listView, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight()*3, true);
            listView.setBackgroundResource(ResourcesUtil.getDrawableId(mContext,"obvivan_new_login_edittext_bg"));
        }else{
            smsConfigPopView = new PopupWindow(listView,mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight()*3, true);
        }
        // The popup is focusable and closes on an outside touch, so a tap elsewhere dismisses the
        // list without changing the selection.
        smsConfigPopView.setFocusable(true);
        smsConfigPopView.setOutsideTouchable(true);
        adapter.setPopView(smsConfigPopView);
        adapter.notifyDataSetChanged();

    }


    /**
     * Turns the two terms inside the agreement sentence into links that open WebViewDialog pages.
     * The span bounds come from indexOf plus each term's 4 characters.
     */
    private void setProtocolAndPrivacy() {
        // 设置可点击的协议链接及其字体颜色
        String text = "阅读并同意用户协议和隐私政策";
        final SpannableString spanStr = new SpannableString(text);


        //用户协议
        int protocolIndex = text.indexOf("用户协议");
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "用户协议", Api.PROTOCOL_URL).show();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Both links share the same styling: a platform-dependent colour, no underline and
                // no shadow.
                super.updateDrawState(ds);
                if("jb".equals(sdkPlatform)){
                    ds.setColor(Color.parseColor("#fd5a56"));
                }else{
                    ds.setColor(Color.parseColor("#FF8901"));
                }

                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, protocolIndex, protocolIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // "隐私政策" starts at index 10, so this span covers 10 to 14, ending at the end of the
        // sentence.
        int privacyIndex = text.indexOf("隐私政策");
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                new WebViewDialog(GFSDKPlugin.getInstance().getActivity(), "隐私政策", Api.PRIVACY_URL).show();
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                if("jb".equals(sdkPlatform)){
                    ds.setColor(Color.parseColor("#fd5a56"));
                }else{
                    ds.setColor(Color.parseColor("#FF8901"));
                }
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, privacyIndex, privacyIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvProtocol.setText(spanStr);
        //去掉点击时的高亮背景
        mTvProtocol.setHighlightColor(Color.TRANSPARENT);
        // Without LinkMovementMethod the ClickableSpans would draw but not react to taps.
        mTvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Returns false and shows a toast when the box is unchecked; it is checked first, so an empty
     * number is not reported until the box is ticked.
     */
    private boolean checkAgreeProtocol() {
        if (!mCbAgreeProtocol.isChecked()) {
            ToastUtil.showToast(mContext, "请阅读并同意用户协议与隐私政策");
            return false;
        }
        return true;
    }

    /**
     * Only rejects empty input; format and length are left to the server call.
     */
    private boolean checkInput(Context context) {
        if ((mEtPhone.getText().length()) == 0) {
            ToastUtil.showToast(context, "请输入手机号");
            return false;
        }
        return true;
    }

    // 验证手机号
    private void checkPhone(Context context) {
        if (checkAgreeProtocol() && checkInput(context)) {
            // Strips every "+" from the selected code; for example, "+852" becomes "852".
            String country_code = mTvSmsConfig.getText().toString().replace("+","");
            String phoneNum=mEtPhone.getText().toString();

            // China's code 86, or no code at all, leaves the number bare. Any other code is
            // prefixed with a plus: "852" with "12345678" becomes "852+12345678".
            if (!StringUtil.isEmpty(country_code)&&!"86".equals(country_code)){
                phoneNum=country_code+"+"+phoneNum;
            }


            LoadingDialog loading = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "手机号验证中...");
            loading.show();

            // The callback needs an effectively final copy, because phoneNum may be reassigned
            // above.
            final String finalPhoneNum = phoneNum;


            Api.checkPhone(phoneNum, new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The number is passed on with any country prefix, before screen 2 is shown
                    // and this dialog is hidden. If the request fails, onFail does nothing, so the
                    // dialog stays open.
                    RegisterDialog.getInstance(mContext).setmPhone(finalPhoneNum);
                    ObvivanDialogManager.show(mContext, 2);
                    DismissInstance();
                }

                @Override
                public void onSuccess(JSONArray jsonArray) {

                }

                @Override
                public void onResponse() {
                    loading.dismiss();
                }

                @Override
                public void onFail() {

                }
            });

        }
    }


}
