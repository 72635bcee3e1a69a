/*
 * Wraps the JVerificationInterface one-tap phone-number login behind IJgAuthProxy. initApplication
 * starts the SDK and treats only code 8000 as success. isSupport and login both require a finished
 * init and an enabled verify check. login stores the caller's listener in one shared field,
 * installs the dialog-style auth page built by getPortraitConfig, then starts loginAuth. Page
 * events are forwarded while that field is set, and the first success, cancel or fail result
 * clears it, so each login reports one final outcome; destroy clears it too, so later callbacks
 * are dropped.
 */
package com.module.jpush.sdk.auth.proxy;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.zg.common.base.utils.FusionDebugSwitch;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.jg.auth.IJgAuthInitCallback;
import com.zg.sdk.jg.auth.IJgAuthLoginListener;
import com.zg.sdk.jg.auth.IJgAuthProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 极光一键登录实现
 *
 */
public class JgAuthProxyImpl implements IJgAuthProxy {

    private static final String TAG = "JgAuthProxyImpl";
    /**
     * The init callback reports success only for this code; any other code goes to onFail with the
     * code turned into a string.
     */
    public static final int CODE_INIT_SUCCESS = 8000;
    public static final int CODE_LOGIN_SUCCESS = 6000;
    /**
     * Only success (6000) and cancel (6002) are matched explicitly; every other login code,
     * including these, reaches dispatchFail unchanged.
     */
    public static final int CODE_LOGIN_FAILED = 6001;
    public static final int CODE_LOGIN_CANCELD = 6002;
    public static final int CODE_LOGIN_LOAD_UI_ERROR = 6003;
    public static final int CODE_LOGIN_IN_PROGRESS = 6004;
    public static final int CODE_LOGIN_TIME_OUT = 6006;

    /**
     * Listener of the login in progress, shared by all dispatch methods. A new login overwrites
     * it, so only one login can be tracked at a time; null means results are ignored.
     */
    private IJgAuthLoginListener listener;

    @Override
    public void initApplication(Application application, IJgAuthInitCallback<Void> callback) {
        logD("init application");
        JVerificationInterface.setDebugMode(FusionDebugSwitch.isShouLog());
        JVerificationInterface.init(application, 3000, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String result) {
                // The callback is null-checked in both branches, so init can run without anyone
                // waiting on it.
                if (code == CODE_INIT_SUCCESS) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(String.valueOf(code), result);
                    }
                }
                logD("autoLoginInit code：" + code + ",result:" + result);
            }
        });
    }

    @Override
    public boolean isSupport(Context context) {
        // Both conditions must hold; the && stops at the first false one.
        return JVerificationInterface.isInitSuccess() && JVerificationInterface.checkVerifyEnable(context);
    }

    @Override
    public void login(Context context, String agreementUrl, String privacyUrl, final IJgAuthLoginListener listener) {
        if (JVerificationInterface.checkVerifyEnable(context) && JVerificationInterface.isInitSuccess()) {
            // Stored before the SDK calls so that callbacks from this login find it. Any earlier
            // listener still waiting is replaced and will never get its result.
            this.listener = listener;
            //设置UI
            JVerificationInterface.setCustomUIWithConfig(getPortraitConfig(context, agreementUrl, privacyUrl));
            LoginSettings settings = new LoginSettings();
            // 设置自动关闭登录界面
            settings.setAutoFinish(true);
            // 设置超时时间,单位毫秒
            settings.setTimeout(6 * 1000);
            // 设置授权页面事件监听
            settings.setAuthPageEventListener(new AuthPageEventListener() {
                @Override
                public void onEvent(int cmd, String msg) {
                    FusionLog.d(TAG, "cmd:" + cmd + ",msg:" + msg);
                    // Events do not clear the listener, so several can arrive before the final
                    // result.
                    dispatchEvent(cmd, msg);
                }
            });
            JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
                @Override
                public void onResult(int code, String content, String operator) {
                    FusionLog.d(TAG, "code=" + code + " ,operator=" + operator);
                    // Maps the SDK result onto exactly one terminal callback: success, cancel, or
                    // failure with the raw code.
                    if (code == CODE_LOGIN_SUCCESS) {
                        dispatchSuccess(content, operator);
                    } else if (code == CODE_LOGIN_CANCELD) {
                        dispatchCancel();
                    } else {
                        dispatchFail(code);
                    }
                }
            });
            // Returns so that the fallback failure below is not also reported for a login that was
            // started.
            return;
        }
        // SDK not ready: reports -1 through the parameter, not the field, so a listener stored by
        // an earlier login is left as it was.
        if (listener != null) {
            listener.onFail(-1);
        }
    }

    private void dispatchEvent(int cmd, String msg){
        if(listener == null){
            return;
        }
        listener.onEvent(cmd, msg);
    }

    private void dispatchSuccess(String content, String operator){
        // The field is read and cleared before the call. A duplicate result then finds null and is
        // dropped, and a listener that starts a new login from inside onSuccess keeps its new
        // registration.
        IJgAuthLoginListener lis = this.listener;
        this.listener = null;
        if(lis == null){
            return;
        }
        lis.onSuccess(content, operator);
    }

    private void dispatchFail(int code){
        // Same read-then-clear order as dispatchSuccess, so a failure is delivered at most once.
        IJgAuthLoginListener lis = this.listener;
        this.listener = null;
        if(lis == null){
            return;
        }
        lis.onFail(code);
    }

    private void dispatchCancel(){
        // Same read-then-clear order as dispatchSuccess, so a cancel is delivered at most once.
        IJgAuthLoginListener lis = this.listener;
        this.listener = null;
        if(lis == null){
            return;
        }
        lis.onCancel();
    }

    @Override
    public void destroy() {
        // Results arriving after this find no listener and are ignored.
        this.listener = null;
    }

    /**
     * 获取竖屏UI配置
     *
     * @return UI配置
     */
    private JVerifyUIConfig getPortraitConfig(Context context, String agreementUrl, String userPrivacyUrl) {
        JVerifyUIConfig.Builder configBuilder = new JVerifyUIConfig.Builder();

        //自定义布局
        //切换其他登录方式按钮
        TextView switchNumberBtn = new TextView(context);
        switchNumberBtn.setText("切换其他手机号码");
        switchNumberBtn.setTextSize(10);
        switchNumberBtn.setTextColor(0xFF333333);
        switchNumberBtn.setGravity(Gravity.CENTER);
        // Drawables and animations are looked up by resource name at runtime, so each named
        // resource must exist in the package.
        switchNumberBtn.setBackgroundResource(FusionResUtil.getInstance().getDrawableId("jg_login_btn_bg"));
        // 设置按钮的宽高、居中
        RelativeLayout.LayoutParams switchNumberBtnLP = new RelativeLayout.LayoutParams(dip2px(context, 120), dip2px(context, 26));
        switchNumberBtnLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        switchNumberBtnLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        //自定义授权界面弹窗loading旋转效果
        ImageView loadImgView = new ImageView(context);
        loadImgView.setImageResource(FusionResUtil.getInstance().getDrawableId("umcsdk_load_dot_white"));
        RelativeLayout.LayoutParams layoutLoad = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutLoad.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadImgView.setLayoutParams(layoutLoad);
        Animation loadAnimation = AnimationUtils.loadAnimation(context, FusionResUtil.getInstance().getAnimId("umcsdk_anim_loading"));
        //设置按钮上下边距
        switchNumberBtnLP.setMargins(0, dip2px(context, 16), 0, dip2px(context, 16));
        //设置按钮布局参数
        switchNumberBtn.setLayoutParams(switchNumberBtnLP);
        List<PrivacyBean> privacyNameAndUrlBeanList = new ArrayList<>();
        //用户协议
        privacyNameAndUrlBeanList.add(new PrivacyBean("网络服务协议", agreementUrl, "和"));
        //隐私政策
        privacyNameAndUrlBeanList.add(new PrivacyBean("隐私政策", userPrivacyUrl, "和"));

        // Offsets, widths and sizes below are numbers handed to the builder. The auth page is a
        // 320 x 280 dialog with zero x and y offsets, and the privacy box starts unchecked, so the
        // hint toast below covers a login attempted without agreeing.
        configBuilder
                .setAuthBGImgPath("jg_login_bg") //设置授权页面背景图
                .setLogoHidden(true) //隐藏logo
                .setNumberColor(0xFF333333) //设置手机号码字体颜色

                .setNumFieldOffsetY(40)       //设置手机号码栏相对于屏幕y轴位移（单位dp）
                .setNumberSize(26) //设置手机号码字体大小

                .setLogBtnText("本机号码一键登录") //设置登录按钮文字
                .setLogBtnTextColor(Color.WHITE) //设置登录按钮文字颜色
                .setLogBtnOffsetY(100)
                .setLogBtnWidth(260)
                .setLogBtnHeight(40)
                .setLogBtnImgPath("jg_login_btn_normal") //设置登录按钮图片

                .setPrivacyNameAndUrlBeanList(privacyNameAndUrlBeanList)
                .setAppPrivacyColor(0xFF666666, 0xFF0085D0)
                .setUncheckedImgPath("zg_sdk_login_register_accept_agreement_false")
                .setCheckedImgPath("zg_sdk_login_register_accept_agreement_true")
                .setPrivacyState(false) //设置隐私条款默认是否勾选
                .setPrivacyCheckboxSize(12)
                .setPrivacyCheckboxHidden(false)//显示checkbox
                .setPrivacyTextSize(12)
                .setPrivacyTextWidth(280)//设置隐私文字一行宽度
                .setPrivacyWithBookTitleMark(true) //隐私条款名称添加《》书名号
                .setPrivacyTopOffsetY(160)
                .setPrivacyMarginL(30)
                .setPrivacyMarginR(20)

                .setSloganHidden(true)//隐藏标语

                .setDialogTheme(320, 280, 0, 0, false)//以Dialog弹窗形式弹出授权页面，x、y轴的偏移位置均为居中,isBottom：是否贴紧底部
                .setLoadingView(loadImgView, loadAnimation)//设置自定义 loading
                ;

        // 隐私条款未勾选提示
        configBuilder.enableHintToast(true, Toast.makeText(context, "请先同意用户协议哦", Toast.LENGTH_SHORT));
        //添加自定义按钮
        // 切换手机号码
        configBuilder.addCustomView(switchNumberBtn, false, new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context context, View view) {
                // The custom button only closes the auth page; this code starts no other flow from
                // it.
                JVerificationInterface.dismissLoginAuthActivity();
            }
        });
        return configBuilder.build();
    }

    /**
     * 判断隐私条款复选框是否未勾选
     *
     * @param view  根view
     * @return 存在未勾选的复选框时返回true
     */
    private boolean hasUncheckedPrivacyBox(View view) {
        // A null view is reported as having no unchecked box.
        if (view == null) {
            return false;
        }
        try {
            // 找到隐私选框所在的layout
            ViewGroup privacyLayout = view.getRootView().findViewById(1008);
            int count = privacyLayout.getChildCount();
            // Looks only two levels down, at the direct child groups and their children; a
            // CheckBox nested deeper is never seen.
            for (int i = 0; i < count; i++) {
                View child = privacyLayout.getChildAt(i);
                if (child instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) child;
                    int childCount = group.getChildCount();
                    for (int index = 0; index < childCount; index++) {
                        View grandChild = group.getChildAt(index);
                        if (grandChild instanceof CheckBox) {
                            CheckBox checkBox = (CheckBox) grandChild;
                            // Stops at the first unchecked box, so true means at least one is
                            // unchecked.
                            if (!checkBox.isChecked()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any failure is printed and treated as no unchecked box found.
            throwable.printStackTrace();
        }
        return false;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values. For example,
        // 26 dp at density 2.75 gives 71.5 + 0.5 = 72 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private void logD(String msg){
        FusionLog.d(TAG, msg);
    }
}
