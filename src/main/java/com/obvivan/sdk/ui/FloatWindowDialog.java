/*
 * Builds the SDK's floating menu dialog and exposes it as one shared instance. A column of tabs on
 * the left either loads a web page into a newly created WebView or shows one of several native
 * panels: profile, password change, phone binding and real-name identity. onCreate inflates the
 * layout and gathers the panels into lists, so hideAllView can blank every panel before a tab
 * shows one. It then wires the listeners, simulates a click on the user tab and refreshes the red
 * dots once an official token exists. Network results come back through Api.HttpCallback objects
 * that update views and the UserManager record, and refreshUserInfo copies that record into the
 * profile panel. Callers pass activity results and permission results in through the two public
 * forwarding methods, so the web helper and the image picker receive them.
 */
package com.obvivan.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.api.FileUpload;
import com.obvivan.sdk.bean.CountryCodeBean;
import com.obvivan.sdk.bean.UserBaseInfo;
import com.obvivan.sdk.common.EventHandler;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.ui.adapter.SmsConfigAdapter;
import com.obvivan.sdk.utils.CheckDoubleClick;
import com.obvivan.sdk.utils.EncryptUtils;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.NetworkUtils;
import com.obvivan.sdk.utils.PreferenceUtils;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.GmeApi;
import com.obvivan.sdkplugin.sdkimpl.api.OffcialApi;
import com.obvivan.sdkplugin.sdkimpl.imageloader.UrlImageViewHelper;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every resource id, including the theme, is looked up by name at runtime through ResourceUtil or
 * ResourcesUtil rather than through compile-time constants.
 */
public class FloatWindowDialog extends BaseDialog {

    /**
     * Used for resource lookups and for building dialogs and views. setWebViewLoading casts it to
     * Activity, so it must be an Activity context before any web tab is opened.
     */
    public Context mContext;

    /**
     * Read from PlatformConfig key "HH_PLATFORM" in onCreate. The value "jb" picks the alternate
     * layout there and is tested again in initPopView.
     */
    String sdkPlatform;

    //左侧菜单
    View mLayoutMessage;//消息
    View mLayoutGift;//福利
    View mLayoutSocial;//社区
    View mLayoutUser;//我的
    View mLayoutHelp;//客服

    /**
     * Root layout. The keyboard listener registers on it and reads the visible window frame
     * through it, and its height is the denominator of the keyboard height percentage.
     */
    View mLayoutContainer;//最底层布局
    /**
     * Its height is taken as the full screen height when the keyboard height is worked out in
     * onCreate.
     */
    View mLayoutContent;//内容最小区域

    ImageView mIvAvatar;//用户头像
    TextView mTvName;//用户昵称
    private View mLayoutSwitchAccount;//切换账号

    /**
     * Roots of the native and web panels. At most one is meant to be visible at a time: every
     * switch calls hideAllView before making a single root VISIBLE.
     */
    private View menuUserInfoView;
    private View menuUserChangePasswordView;
    private View menuUserBindPhoneView;
    private View menuUserIdentifyView;
    private View menuUserShareView;
    private View menuWebMessageView; //消息
    private View menuWebSocialView;
    private View menuWebGiftView; //福利
    private View menuWebHelpView;

    //消息小红点
    View mIvMessagePoint;
    //福利小红点
    View mIvGiftPoint;
    //客服小红点
    View mIvHelpPoint;

    //按钮
    private Button btnCreateRoom;
    Button btnExitRoom;
    Button btnDestoryRoom;
    Button btnJoinRoom;
    TextView btnManager;

    //创建房间
    CheckBox mEnableMicView;
    CheckBox mEnabelSpeakerView;
    EditText mRoomIdView;
    EditText mCreateRoomPswView;
    EditText mJoinRoomPswView;

    //房间内外布局
    LinearLayout mLayoutRommInside;
    LinearLayout mLayoutRommOutside;

    //分享
    LinearLayout mLayoutQQShare;
    LinearLayout mLayoutWechatShare;
    LinearLayout mLayoutWechatMomentsShare;
    View mSdkShareBtnBack;

    //试用房间时长，页面里有
    TextView mTvRemainingTime;

    //房间内IM
    TextView mLogMonitorView;
    ScrollView mLogHostView;

    //room_number栏
    TextView mTvRoomnumTitle;

    /**
     * Mirrors the message dot in refreshMessagePoint. Only some layouts contain it, so every use
     * checks for null.
     */
    View mIvUserPoint;

    /**
     * Touching this area closes and destroys the dialog. See the touch listener in onCreate.
     */
    View mSpace;//空白区域

    /**
     * Replaced with a new instance on every web tab switch by initWebView. The keyboard JavaScript
     * calls always target the most recently created one, even after a native panel has hidden it.
     */
    WebView mWebView;
    WebViewHelper mWebViewHelper;

    private LinearLayout mWebViewContainer;

    private TextView mTvSdkVersion;

    private TextView mTvVersion;

    //版本
    private View mLayoutVersion;

    /**
     * The four web tab panels, in the order message, social, gift, help. initWebView searches them
     * for the visible one that will host the WebView.
     */
    private List<View> webPanels = new ArrayList<>();
    /**
     * All nine panel roots. hideAllView walks this list, so a new panel must be added here or it
     * will stay visible when the user switches tabs.
     */
    private List<View> allViews = new ArrayList<>();

    /**
     * Shared instance. getInstance fills it, DismissInstance keeps it and DestoryInstance clears
     * it. After it is cleared, the next getInstance builds a new dialog whose onCreate runs again
     * from scratch.
     */
    private static FloatWindowDialog sDialog;

    /**
     * Uses the theme named "ObviVanFloatWindow", resolved by name from the given context.
     */
    public FloatWindowDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "ObviVanFloatWindow"));
        this.mContext = context;
    }

    public FloatWindowDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * The context matters only when the instance is first created; later calls return the existing
     * dialog even if they pass a different context. The result is null when no instance exists and
     * the context is null. The second null check inside the lock keeps two racing callers from
     * building two dialogs.
     */
    public static FloatWindowDialog getInstance(Context context) {
        if (sDialog == null && context != null) {
            synchronized (BaseDialog.class) {
                if (sDialog == null) {
                    sDialog = new FloatWindowDialog(context);
                }
            }
        }
        return sDialog;
    }

    /**
     * Hides the dialog but keeps the instance, so a later getInstance returns the same views and
     * state and onCreate does not run again.
     */
    public static void DismissInstance() {
        if (sDialog != null) {
            sDialog.dismiss();
        }
    }

    /**
     * Dismisses and forgets the instance, so the next getInstance inflates and wires everything
     * again, including new network requests.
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
        // The default layout is set first and replaced when the platform is "jb". Both layouts
        // must define the ids looked up below, because most of those views are used later without
        // a null check.
        setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_float_window"));
        sdkPlatform = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        if("jb".equals(sdkPlatform) ){
            setContentView(ResourceUtil.getLayoutId(mContext, "obvivan_dialog_new_float_window"));
        }

        // findViewById returns null for an id the inflated layout lacks. Only the test views,
        // mIvUserPoint, mIvNewMessagePoint and mLayoutNewMessage are null-checked afterwards.
        mIvAvatar = findViewById(ResourceUtil.getId(mContext, "iv_avatar"));
        mTvName = findViewById(ResourceUtil.getId(mContext, "tv_name"));
        mLayoutMessage = findViewById(ResourceUtil.getId(mContext, "layout_message"));
        mLayoutSocial = findViewById(ResourceUtil.getId(mContext, "layout_social"));
        mLayoutUser = findViewById(ResourceUtil.getId(mContext, "layout_user"));
        mLayoutHelp = findViewById(ResourceUtil.getId(mContext, "layout_help"));
        mLayoutGift = findViewById(ResourceUtil.getId(mContext, "layout_gift"));
        mLayoutContent = findViewById(ResourceUtil.getId(mContext, "layout_content"));
        mLayoutContainer = findViewById(ResourceUtil.getId(mContext, "layout_container"));

        mIvMessagePoint = findViewById(ResourceUtil.getId(mContext, "iv_message_point"));
        mIvGiftPoint = findViewById(ResourceUtil.getId(mContext, "iv_gift_point"));
        mIvHelpPoint = findViewById(ResourceUtil.getId(mContext, "iv_help_point"));
        mIvUserPoint = findViewById(ResourceUtil.getId(mContext, "iv_user_point"));
        mSpace = findViewById(ResourceUtil.getId(mContext, "space"));

        mLayoutTest = findViewById(ResourceUtil.getId(mContext, "layout_test"));
        mLayoutTestIm = findViewById(ResourceUtil.getId(mContext, "layout_im_test"));
        mLayoutTestBox = findViewById(ResourceUtil.getId(mContext, "layout_box_text"));

        menuWebMessageView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_message"));
        menuWebSocialView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_social"));
        menuWebGiftView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_gift"));
        menuWebHelpView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_help"));

        menuUserInfoView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_user_info"));
        menuUserChangePasswordView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_change_password"));
        menuUserBindPhoneView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_bind_phone"));
        menuUserIdentifyView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_identify"));
        menuUserShareView = findViewById(ResourceUtil.getId(mContext, "obvivan_float_menu_share"));

        // The order matters to initWebView, which takes the first visible entry. In practice only
        // one is visible, because hideAllView runs before each tab shows its panel.
        webPanels.add(menuWebMessageView);
        webPanels.add(menuWebSocialView);
        webPanels.add(menuWebGiftView);
        webPanels.add(menuWebHelpView);

        allViews.add(menuWebMessageView);
        allViews.add(menuWebSocialView);
        allViews.add(menuWebGiftView);
        allViews.add(menuWebHelpView);
        allViews.add(menuUserInfoView);
        allViews.add(menuUserChangePasswordView);
        allViews.add(menuUserBindPhoneView);
        allViews.add(menuUserIdentifyView);
        allViews.add(menuUserShareView);

        // These calls must come after the panel roots are found, because each calls findViewById
        // on a root. findMenuUserView and findMenuBindPhone also start network requests right
        // away.
        findMenuUserView();
        findMenuChangePassword();
        findMenuBindPhone();
        findMenuIdentify();

        //键盘显示监听
        mLayoutContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();//创建一个Rect，用来获取当前界面的大小
                mLayoutContainer.getWindowVisibleDisplayFrame(rect);//填充Rect
                // Example: content height 1080 and visible frame 0 to 600 give heightDiff 480. If
                // the container is also 1080 high, keyboardHeightPercent is about 0.444. With the
                // keyboard closed, the frame matches the content height, heightDiff is 0, and the
                // hide branch runs.
                float screenHeight = mLayoutContent.getHeight();
                float heightDiff = screenHeight - (rect.bottom - rect.top);//这就是键盘的高度
                // This is the top offset of the window's content view. It serves as the threshold:
                // differences no larger than it count as a closed keyboard.
                int statusBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();//获取状态栏高度（含通知栏）
                Log.d("ObviVanSDK", "screenHeight=" + screenHeight + ", heightDiff=" + heightDiff +
                        ", webViewHeight=" + mLayoutContainer.getHeight());
                // Only positive differences are stored, so the static values in
                // JavaScriptInterface keep the last keyboard size after the keyboard closes.
                if (heightDiff > 0) {
                    JavaScriptInterface.keyboardHeight = (int) heightDiff;
                    JavaScriptInterface.keyboardHeightPercent = heightDiff / mLayoutContainer.getHeight();
                }
                if (heightDiff <= statusBarHeight) {//键盘弹回去了
                    onHideKeyboard();
                } else {//键盘出来了
                    onShowKeyboard();
                }
            }
        });

        // The order is required. selectTab marks the tab, hideAllView clears every panel, and the
        // target panel is made visible before setWebViewLoading. initWebView attaches the WebView
        // to whichever web panel is visible at that moment.
        mLayoutMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuWebMessageView.setVisibility(View.VISIBLE);
                setWebViewLoading(Api.getFloatMessageUrl());
            }
        });
        //社区
        mLayoutSocial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuWebSocialView.setVisibility(View.VISIBLE);
                setWebViewLoading(Api.getFloatCommunityUrl());
            }
        });

        mLayoutGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuWebGiftView.setVisibility(View.VISIBLE);
                setWebViewLoading(Api.getFloatGiftUrl());
            }
        });

        mLayoutHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();
                menuWebHelpView.setVisibility(View.VISIBLE);
                setWebViewLoading(Api.getFloatHelpUrl());
                // The help tab also asks the server again whether its red dot should show.
                refreshServicePoint();
            }
        });

        // Shows only the native profile panel. No WebView is created, so mWebView still points at
        // the last web tab's view.
        mLayoutUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v);
                hideAllView();

                menuUserInfoView.setVisibility(View.VISIBLE);
            }
        });

        //点击空白区域关闭悬浮窗
        mSpace.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DestoryInstance();
                FloatBallManager.getInstance().refreshRedPoint();
                return true;
            }
        });
        //测试面板
        if(mLayoutTest != null){
            mLayoutTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callCodeDialog();
                }
            });
        }

        // Shares the command entry with the test row. A single tap does nothing, because
        // callCodeDialog reacts only to a fast double click.
        mIvAvatar.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callCodeDialog();
            }
        });

        if(mLayoutTestIm != null){
            mLayoutTestIm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GFSDKPlugin.getInstance().openIm();
                }
            });
        }

        if(mLayoutTestBox != null){
            mLayoutTestBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GFSDKPlugin.getInstance().openBox();
                }
            });
        }

        // Makes the user tab the default. It runs after all listeners are set, so it goes through
        // the same selectTab and hideAllView path as a real tap.
        mLayoutUser.performClick();

        // All dots start hidden and are shown only when a server response carries a non-zero
        // value.
        mIvMessagePoint.setVisibility(View.GONE);
        mIvGiftPoint.setVisibility(View.GONE);
        mIvHelpPoint.setVisibility(View.GONE);
        if(mIvUserPoint != null){
            mIvUserPoint.setVisibility(View.GONE);
        }
        if(mIvNewMessagePoint != null){
            mIvNewMessagePoint.setVisibility(View.GONE);
        }

        // With no official token, or an expired one, the dot refreshes wait for the exchange
        // callback. Otherwise they start at once.
        if (TextUtils.isEmpty(UserManager.getInstance().getOfficialToken()) ||
                UserManager.getInstance().isOfficailTokenExpire()) {
            exchangeOfficialToken();
        } else {
            refreshMessagePoint();
            refreshGiftPoint();
            refreshServicePoint();
        }
    }
    //测试面板：快速双击后输入指令
    private void callCodeDialog(){
        // Only a fast double click continues. The float window is then dismissed, but the instance
        // is kept, and a separate input dialog limited to 100 characters is shown.
        if(CheckDoubleClick.isFastDoubleClick()){
            DismissInstance();
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final EditText input = new EditText(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(layoutParams);

            InputFilter[] filters = new InputFilter[1];
            int maxLength = 100;
            filters[0] = new InputFilter.LengthFilter(maxLength);
            input.setFilters(filters);
            builder.setView(input);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    final String text = input.getText().toString();
                    // For any non-empty input, the dialog manager is shown with the value 8 and
                    // the float ball's dot is refreshed. The text is then compared
                    // case-sensitively to the fixed commands below, and unknown text triggers
                    // nothing more.
                    if(!StringUtil.isEmpty(text)){
                        ObvivanDialogManager.show(mContext, 8);
                        FloatBallManager.getInstance().refreshRedPoint();

                        if (text.equals("shichangxianzhi")){
                            // The tips dialogs are built on the plugin's current activity rather
                            // than on mContext, because the float window was dismissed just above.
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),"根据身份信息，您被纳入防沉迷系统，今日累计游戏时间已超过1小时，按照相关要求，您今日将无法继续体验游戏。请合理安排您的游戏时间，劳逸结合。", "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }else if (text.equals("bunengdenglu")){
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),"根据身份信息，您被纳入防沉迷系统，按照相关要求，非周五、周六、周日和法定节假日20时-21时期间您不能登录游戏。", "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }else if (text.equals("8suichongzhi")){
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),"根据身份信息，您被纳入防沉迷系统，按照相关要求，您不得充值。", "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }else if (text.equals("16suichongzhi")){
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),"根据身份信息，您被纳入防沉迷系统，按照相关要求，您单笔充值金额不得大于50元。", "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }else if (text.equals("18suichongzhi")){
                            new TipsDialog(GFSDKPlugin.getInstance().getActivity(),"根据身份信息，您被纳入防沉迷系统，按照相关要求，您单笔充值金额不得大于100元。", "好的", new TipsDialog.OnDialogSingleBtnClickListener() {
                                @Override
                                public void onPositiveButtonClick(Dialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }else if (text.equals("openim")){
                            GFSDKPlugin.getInstance().openIm();
                        }else if (text.equals("openbox")){
                            GFSDKPlugin.getInstance().openBox();
                        }else if (text.equals("opengme")){
                            GFSDKPlugin.getInstance().openGme();
                        }
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void exchangeOfficialToken() {
        // The three dot refreshes run only inside this callback. If the exchange never calls back,
        // the dots stay hidden.
        OffcialApi.exchangeOfficialToken(new OffcialApi.ExchangeTokenCallback() {
            @Override
            public void onExchangeToken(String officialToken) {
                refreshMessagePoint();
                refreshGiftPoint();
                refreshServicePoint();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //刷新消息小红点
        EventHandler.getInstance().register(JavaScriptInterface.EVENT_REFRESH_MESSAGE_POINT, new EventHandler.Callback() {
            @Override
            public void callback(int what, Object args) {
                refreshMessagePoint();
            }
        });
        //刷新福利小红点
        EventHandler.getInstance().register(JavaScriptInterface.EVENT_REFRESH_GIFT_POINT, new EventHandler.Callback() {
            @Override
            public void callback(int what, Object args) {
                refreshGiftPoint();
            }
        });
        //刷新客服小红点
        EventHandler.getInstance().register(JavaScriptInterface.EVENT_REFRESH_SERVICE_POINT, new EventHandler.Callback() {
            @Override
            public void callback(int what, Object args) {
                refreshServicePoint();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Clears the shared instance before the default back handling runs, so the next open
        // builds a fresh dialog. The float ball's dot is then refreshed to match.
        DestoryInstance();
        FloatBallManager.getInstance().refreshRedPoint();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventHandler.getInstance().unregister(JavaScriptInterface.EVENT_REFRESH_MESSAGE_POINT);
        EventHandler.getInstance().unregister(JavaScriptInterface.EVENT_REFRESH_GIFT_POINT);
        EventHandler.getInstance().unregister(JavaScriptInterface.EVENT_REFRESH_SERVICE_POINT);
    }

    private void refreshMessagePoint() {
        Logger.log("refreshMessagePoint");
        OffcialApi.getForumNotice(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // The response field "data" is read as an int. A missing field or 0 hides the
                    // dots and any other value shows them; for example {"data":3} shows them. The
                    // one value drives the message, user and new-message dots together.
                    int showRedPoint = data.optInt("data", 0);
                    if(mIvMessagePoint != null){
                        mIvMessagePoint.setVisibility((showRedPoint == 0) ? View.GONE : View.VISIBLE);
                    }
                    if(mIvUserPoint != null){
                        mIvUserPoint.setVisibility((showRedPoint == 0) ? View.GONE : View.VISIBLE);
                    }

                    if(mIvNewMessagePoint != null){
                        mIvNewMessagePoint.setVisibility((showRedPoint == 0) ? View.GONE : View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    private void refreshGiftPoint() {
        Logger.log("refreshGiftPoint");
        // The gift check is scoped by the payment agent and the game's unique name from the
        // plugin. The dot follows the same rule as the message dot: 0 or missing hides it.
        OffcialApi.getGiftNotice(GFSDKPlugin.getInstance().getPaymentAgent(),
                GFSDKPlugin.getInstance().getGameUniqueName(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int showRedPoint = data.optInt("data", 0);
                if(mIvGiftPoint != null){
                    mIvGiftPoint.setVisibility((showRedPoint == 0) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    private void refreshServicePoint() {
        Logger.log("refreshServicePoint");
        // Controls only the help tab's dot, using the same "data" rule: 0 hides it, anything else
        // shows it.
        OffcialApi.getServiceNotice(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                int showRedPoint = data.optInt("data", 0);
                if(mIvHelpPoint != null){
                    mIvHelpPoint.setVisibility((showRedPoint == 0) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    private void onHideKeyboard() {
        if (mWebView != null) {
            // Calls a page function through a javascript: URL, so the loaded page must define
            // getInputHeightReturn. Nothing happens before any web tab has created a WebView.
            mWebView.loadUrl("javascript:" + "getInputHeightReturn()");
            Logger.log("call js function getInputHeightReturn.");
        }
    }

    private void onShowKeyboard() {
        Logger.log("onKeyboardShow");
        if (mWebView != null) {
            // The float percentage is turned into text for the call, for example
            // getInputHeight(0.44444445), using the last positive value the layout listener
            // stored.
            mWebView.loadUrl("javascript:" + "getInputHeight(" + JavaScriptInterface.keyboardHeightPercent + ")");
            Logger.log("call js function getInputHeight with parameter " + JavaScriptInterface.keyboardHeightPercent);
        }
    }

    /**
     * Every tab is cleared first, so at most one stays selected. Passing 0 to
     * setBackgroundResource removes the highlight drawable from the others.
     */
    private void selectTab(View v) {
        mLayoutMessage.setSelected(false);
        mLayoutSocial.setSelected(false);
        mLayoutUser.setSelected(false);
        mLayoutHelp.setSelected(false);
        mLayoutGift.setSelected(false);
        mLayoutMessage.setBackgroundResource(0);
        mLayoutSocial.setBackgroundResource(0);
        mLayoutUser.setBackgroundResource(0);
        mLayoutHelp.setBackgroundResource(0);
        mLayoutGift.setBackgroundResource(0);
        v.setSelected(true);
        v.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_float_selector_float_bg"));
    }

    private void updateUserInfo() {
        // This reads the nested "info" object, unlike requestUserInfo, which reads top-level
        // fields. Nothing changes unless the object, the name label and the avatar view all exist.
        Api.getUserInfo(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject userInfo = data.optJSONObject("info");
                if (userInfo != null && mTvName != null && mIvAvatar != null) {
                    String nickname = userInfo.optString("nickname");
                    String phoneNumber = userInfo.optString("real_phone");
                    boolean hasRegisterPhone = !StringUtil.isEmpty(phoneNumber);
                    // Caches the nickname in preferences. showEditNameDialog later pre-fills its
                    // input from this value.
                    PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "nickname", nickname);
                    mTvName.setText(TextUtils.isEmpty(nickname) ? "未设置" : nickname);

                    String avatarUrl = userInfo.optString("avatar_url");
                    // An empty avatar URL keeps whatever image the view already shows.
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        UrlImageViewHelper.setUrlDrawable(mIvAvatar, avatarUrl);
                    }
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    /**
     * Called with the cropped image URI so the new avatar appears before the upload finishes.
     */
    public void setAvatar(Uri data) {
        if(mIvAvatar != null){
            mIvAvatar.setImageURI(data);
        }
    }

    /**
     * Both the label and the cached preference are updated only when the name label exists.
     */
    public void setNickname(String data) {

        if(mTvName != null){
            mTvName.setText(data);
            PreferenceUtils.getInstance().setString(GFSDKPlugin.getInstance().getApplicationContext(), "nickname", data);
        }
    }

    /**
     * The views below belong to the profile panel and are found inside menuUserInfoView by
     * findMenuUserView.
     */
    private View mLayoutNewMessage;

    private ImageView mIvNewMessagePoint;
    private ImageView mIvBindPhonePoint;

    private View mLayoutUploadAvatar;

    private View mLayoutEditName;

    private View mLayoutChangePassword;

    private View mLayoutBindPhone;

    private View mLayoutIdentify;

    private View mLayoutShare;

    private TextView mTvPhone;

    private TextView mTvIdentify;

    View mLayoutTest;
    View mLayoutTestIm;
    View mLayoutTestBox;

    private void findMenuUserView() {
        // All lookups are scoped to the profile panel root. Only mLayoutNewMessage is treated as
        // optional.
        mLayoutNewMessage = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_new_message"));
        mIvNewMessagePoint = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "iv_new_message_point"));
        mIvBindPhonePoint = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "iv_bind_phone_point"));
        mLayoutUploadAvatar = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_upload_avatar"));
        mLayoutEditName = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_edit_name"));
        mLayoutChangePassword = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_change_password"));
        mLayoutBindPhone = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_bind_phone"));
        mLayoutIdentify = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_identify"));
        mLayoutVersion = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_version"));
        mTvPhone = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "tv_phone"));
        mTvIdentify = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "tv_identify"));
        mTvVersion = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "tv_version"));
        mTvSdkVersion = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "tv_sdk_version"));
        mLayoutSwitchAccount = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_switch_account"));
        mLayoutShare = menuUserInfoView.findViewById(ResourceUtil.getId(mContext, "layout_share"));

        if (mLayoutNewMessage != null){
            mLayoutNewMessage.setVisibility(View.VISIBLE);
            mLayoutNewMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the message web panel without calling selectTab, so the left column
                    // stays highlighted on the user tab.
                    hideAllView();
                    menuWebMessageView.setVisibility(View.VISIBLE);
                    setWebViewLoading(Api.getFloatMessageUrl());
                }
            });
        }
        mLayoutUploadAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAvatar();
            }
        });
        mLayoutEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditNameDialog();
            }
        });
        mLayoutChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                menuUserChangePasswordView.setVisibility(View.VISIBLE);
            }
        });

        mLayoutBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                // requestUserInfo refreshes the shared user record on its own. The second request
                // below drives the loading dialog and opening the panel.
                requestUserInfo();

                LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
                loadingDialog.show();
                Api.getUserInfo(new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String id = data.optString("id");
                        String userName = data.optString("username");
                        String realPhone = data.optString("real_phone");
                        String realName = data.optString("real_name");
                        String idCardNumber = data.optString("id_card");
                        UserBaseInfo info = new UserBaseInfo(id, userName, realPhone, realName, idCardNumber);
                        // Stores the fresh record before findMenuBindPhone runs again. That call
                        // captures the bound phone at call time, so the panel and its submit logic
                        // reflect the latest data.
                        UserManager.getInstance().setUserBaseInfo(info);
                        refreshUserInfo();
                        findMenuBindPhone();
                        // The panel opens only on success. The loading dialog is dismissed in
                        // onResponse whatever the outcome.
                        menuUserBindPhoneView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onFail() {

                    }

                    @Override
                    public void onSuccess(JSONArray array) {

                    }
                });
            }
        });
        mLayoutIdentify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                menuUserIdentifyView.setVisibility(View.VISIBLE);
            }
        });
        mLayoutVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The request updates the panel once it returns. The immediate refreshUserInfo shows
        // whatever UserManager already holds. Because it runs after the identity row's listener is
        // set, its setClickable call takes effect; setOnClickListener turns clicking back on.
        requestUserInfo();
        refreshUserInfo();

        mLayoutSwitchAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("登出确认");
                builder.setMessage("是否确认登出游戏？");
                builder.setCancelable(true);
                // The positive button carries the cancel label and only closes the confirmation.
                // Logout is on the neutral button.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNeutralButton("登出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The shared instance is destroyed before logout, so the next open starts
                        // from a clean dialog.
                        DestoryInstance();
                        GFSDKPlugin.getInstance().logout(GFSDKPlugin.getInstance().getActivity());
                    }
                });
                builder.show();
            }
        });

        String plugins = PlatformConfig.getInstance().getData("PLUGIN", "");
        // The share row is hidden only when the PLUGIN config is non-empty and does not contain
        // the share plugin class name. An empty config leaves the row visible.
        if (!StringUtil.isEmpty(plugins)) {
            if (!plugins.contains("com.obvivan.sdk.ProxySdkShareSdkPlugin")) {//判断是否接入平台分享
                mLayoutShare.setVisibility(View.GONE);
            }
        }
        mLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                menuUserShareView.setVisibility(View.VISIBLE);
            }
        });

        updateUserInfo();

        // The field initializer creates the picker before onCreate runs, so it can be configured
        // here. Cropping is on, so the picked image reaches onCropImage.
        imagePicker.setTitle("设置头像");
        imagePicker.setCropImage(true);
    }

    EditText mEtOriginalPassword;

    EditText mEtNewPassword;

    EditText mEtConfirmPassword;

    View mTvChangePasswordSubmit;

    View mchangePasswordBtnBack;

    private void findMenuChangePassword() {
        mEtOriginalPassword = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "edit_original_password"));
        mEtNewPassword = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "edit_new_password"));
        mEtConfirmPassword = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "edit_confirm_password"));
        mTvChangePasswordSubmit = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "tv_change_password_submit"));
        mchangePasswordBtnBack = menuUserChangePasswordView.findViewById(ResourceUtil.getId(mContext, "btn_change_password_back"));

        // Submits only after every local check passes; each failed check shows its own toast.
        mTvChangePasswordSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkChangePasswordInput(mContext)) {
                    changePasswordsubmit();
                }
            }
        });

        mchangePasswordBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the profile panel through the user tab's own click handler, which
                // also reselects the tab.
                hideAllView();
                mLayoutUser.performClick();
            }
        });
    }

    TextView mTvOriginPhone;

    EditText mEtPhone;

    EditText mEtCode;

    EditText mEtOriginCode;

    TextView mTvSendCode;

    TextView mTvSendOriginCode;

    View mBtnBindPhoneBack;

    View mLayoutOriginPhone;

    /**
     * Runs once in onCreate and again each time the bind phone row is opened. Each run starts a
     * new smsConfig request with its own loading dialog and sets new listeners.
     */
    private void findMenuBindPhone() {
        String phone = "";
        UserBaseInfo info = UserManager.getInstance().getUserBaseInfo();
        if (info != null) {
            phone = info.phone;
        }
        mTvOriginPhone = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "tv_origin_phone"));
        mLayoutOriginPhone = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "layout_origin_code"));
        mEtOriginCode = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "edit_origin_code"));
        mTvSendOriginCode = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "tv_send_origin_code"));
        mEtPhone = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "edit_phone"));
        mTvBindPhoneSubmit = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "tv_bind_phone_submit"));
        mEtCode = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "edit_code"));
        mTvSendCode = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "tv_send_code"));
        // Unlike the other lookups here, the country label is searched from the dialog root rather
        // than from the panel.
        mTvSmsConfig = findViewById(ResourceUtil.getId(mContext, "obvivan_sms_config_text"));

        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "加载中...");
        loadingDialog.show();
        Api.smsConfig(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                final ArrayList<CountryCodeBean> countryList = new ArrayList<>();
                // Each key of "zones" becomes one CountryCodeBean holding its names, code, number
                // and length. The list follows the JSON object's key order, and the first entry
                // becomes the default label.
                JSONObject zones = data.optJSONObject("zones");
                Iterator<String> iterator = zones.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    JSONObject values = zones.optJSONObject(key);
                    CountryCodeBean countryCodeBean = new CountryCodeBean();
                    countryCodeBean.setCountryIdKey(key);
                    countryCodeBean.setCountryNameEng(values.optString("english"));
                    countryCodeBean.setCountryNameCn(values.optString("chinese"));
                    countryCodeBean.setCountryCode(values.optString("code"));
                    countryCodeBean.setCountryNum(values.optInt("num"));
                    countryCodeBean.setLength(values.optInt("length"));
                    countryList.add(countryCodeBean);
                }
                if (countryList.size() > 0) {
                    // View updates are posted to the main thread. Nothing happens when the zone
                    // list is empty, and the label keeps its previous text.
                    GFSDKPlugin.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            initPopView(countryList);
                            mTvSmsConfig.setText(countryList.get(0).getCountryIdKey());
                            setTextViewWithPop(mTvSmsConfig, mTvSmsConfig, smsConfigPopView, mTvSmsConfig);
                        }
                    });
                }
            }

            @Override
            public void onResponse() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });

        mTvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        // The bound phone is captured when the panel is built, so later clicks use that value
        // until findMenuBindPhone runs again.
        final String originPhone = phone;
        mTvSendOriginCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOriginCode(originPhone);
            }
        });

        mTvBindPhoneSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a phone is already bound, submit changes it, which also needs the code sent
                // to the old number. Otherwise it binds a first phone.
                if (!TextUtils.isEmpty(originPhone)) {
                    changePhone(originPhone);
                } else {
                    bindPhoneSubmit();
                }
            }
        });

        if (!TextUtils.isEmpty(phone)) {
            //分割“+”号
            if(phone.contains("+")){
                // Stored phones with a country prefix look like "852+61234567", the form sendCode
                // builds. The split gives "852" and "61234567", and the label shows "+852 " plus
                // the masked number. A value such as "852+" splits into one part and leaves the
                // label text unchanged.
                String[] phoneSplit = phone.split("\\+");
                if(phoneSplit.length > 1){
                    mTvOriginPhone.setText("已绑定手机号：" + "+" + phoneSplit[0] + " " + EncryptUtils.encryptNewPhone(phoneSplit[1], '*', false));
                }
            }else{
                mTvOriginPhone.setText("已绑定手机号：" + EncryptUtils.encryptPhone(phone, '*', false));
            }
            mTvOriginPhone.setVisibility(View.VISIBLE);
            mLayoutOriginPhone.setVisibility(View.VISIBLE);
        } else {
            mTvOriginPhone.setVisibility(View.GONE);
            mLayoutOriginPhone.setVisibility(View.GONE);
        }

        mBtnBindPhoneBack = menuUserBindPhoneView.findViewById(ResourceUtil.getId(mContext, "btn_bind_phone_back"));
        mBtnBindPhoneBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                mLayoutUser.performClick();
            }
        });
    }

    /**
     * Created in initPopView after the zone list arrives. It stays null until then.
     */
    private PopupWindow smsConfigPopView;

    TextView mTvSmsConfig;

    private void initPopView(ArrayList<CountryCodeBean> countryCodeBeanList) {
        // The adapter is built before smsConfigPopView is assigned on the first run, so it gets
        // the null field here. setPopView below gives it the real window.
        SmsConfigAdapter adapter = new SmsConfigAdapter(mContext, countryCodeBeanList, mTvSmsConfig, smsConfigPopView);
        ListView lv = new ListView(mContext);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        lv.setAdapter(adapter);
        if("jb".equals(sdkPlatform)) {
            // The popup matches the label's measured width and is three label heights tall.
            // Measured sizes are zero if the label has not been laid out yet.
            smsConfigPopView = new PopupWindow(lv, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
            lv.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_new_login_edittext_bg"));
        }else{
            smsConfigPopView = new PopupWindow(lv, mTvSmsConfig.getMeasuredWidth(), mTvSmsConfig.getMeasuredHeight() * 3, true);
            lv.setBackgroundResource(ResourcesUtil.getDrawableId(mContext, "obvivan_new_login_edittext_bg"));
        }

        smsConfigPopView.setFocusable(true);
        smsConfigPopView.setOutsideTouchable(true);
        adapter.setPopView(smsConfigPopView);
        adapter.notifyDataSetChanged();
    }

    EditText mEtName;

    EditText mEtIdentify;

    View mTvIdentifySubmit;

    View mBtnIdentifyBack;

    private void findMenuIdentify() {

        mEtName = menuUserIdentifyView.findViewById(ResourceUtil.getId(mContext, "edit_name"));
        mEtIdentify = menuUserIdentifyView.findViewById(ResourceUtil.getId(mContext, "edit_identify"));
        mTvIdentifySubmit = menuUserIdentifyView.findViewById(ResourceUtil.getId(mContext, "tv_identify_submit"));
        // Validation and the request both happen in identifySubmit.
        mTvIdentifySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                identifySubmit();
            }
        });
        mBtnIdentifyBack = menuUserIdentifyView.findViewById(ResourceUtil.getId(mContext, "btn_identify_back"));
        mBtnIdentifyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllView();
                mLayoutUser.performClick();
            }
        });
    }

    /**
     * 房间心跳，刷新剩余时长和房主按钮
     */
    private void inRoomGetInfo() {
        GmeApi.heartbeat(new Api.HttpCallback() {

            @Override
            public void onSuccess(JSONObject data) {
                GFSDKPlugin.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int remainingTime = data.optInt("remaining_time");
                        int isHomeowner = data.optInt("is_homeower");

                        mTvRemainingTime.setText("剩余时长(" + remainingTime / 60 + "分钟)");
                        //房主
                        if (isHomeowner == 1) {
                            btnDestoryRoom.setVisibility(View.VISIBLE);
                            btnManager.setVisibility(View.VISIBLE);
                        } else {
                            btnDestoryRoom.setVisibility(View.INVISIBLE);
                            btnManager.setVisibility(View.INVISIBLE);
                        }

                    }
                });
            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    private void appendLog2MonitorView(final String log) {
        String oldLog = mLogMonitorView.getText().toString();
        if (!oldLog.isEmpty()) {
            oldLog += "\n";
        }
        String newLog = oldLog + log;
        mLogMonitorView.setText(newLog);
        mLogHostView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    private void hideAllView() {
        // Panels become INVISIBLE rather than GONE, so they keep their layout space. Null entries
        // for views missing from the layout are skipped.
        for (View panel : allViews) {
            if (panel != null) {
                if (panel.getVisibility() == View.VISIBLE) {
                    panel.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void initWebView() {
        // A new WebView is made on every tab switch. The previous one is taken out of its
        // container and destroyed first.
        if (mWebView != null) {
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
        mWebView = null;
        mWebView = new WebView(mContext);
        mWebViewHelper = new WebViewHelper(mWebView) {
            @Override
            public void handleShowFileChooser() {
                super.handleShowFileChooser();
                // The file chooser opens on the plugin's current activity, and its result comes
                // back through onActivityResult on this dialog.
                mWebViewHelper.showFileChooser(GFSDKPlugin.getInstance().getActivity());
            }
        };
        mWebViewHelper.initWebView(GFSDKPlugin.getInstance().getActivity());

        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webViewParams);
        mWebView.setFocusableInTouchMode(true);
        mWebView.setFocusable(true);
        mWebView.setClickable(true);
        mWebView.setVisibility(View.VISIBLE);

        mWebViewContainer = null;
        // The host container is the "fl_menu_web" child of the first visible web panel, cast to
        // LinearLayout. If no web panel is visible, the WebView is created but never attached.
        for (View panel : webPanels) {
            if (panel.getVisibility() == View.VISIBLE) {
                mWebViewContainer = panel.findViewById(
                        ResourcesUtil.getViewID(mContext, "fl_menu_web"));
                break;
            }
        }
        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
            mWebViewContainer.addView(mWebView);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // AA in the colour is 170 of 255, which makes the white backdrop about 67 percent
                // opaque. It is applied only on API 26 and above.
                mWebViewContainer.setBackgroundColor(Color.parseColor("#AAFFFFFF"));//第一位是透明度
            }
        }
    }

    private void setWebViewLoading(final String url) {
        // The WebView is built on the calling thread. Only the URL load, including its token
        // check, is posted to the UI thread of mContext, which must be an Activity.
        initWebView();
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewHelper.loadUrlAndCheckToken(GFSDKPlugin.getInstance().getActivity(), url);
            }
        });
    }

    /**
     * Kept for the dialog's lifetime, because picker and crop results arrive later through the
     * forwarding methods at the bottom.
     */
    private ImagePicker imagePicker = new ImagePicker();

    private void chooseAvatar() {

        imagePicker.startChooser(GFSDKPlugin.getInstance().getActivity(), new ImagePicker.Callback() {
            // 设置裁剪参数
            @Override
            public void cropConfig(CropImage.ActivityBuilder builder) {
                // Asks for an oval, single-touch 1:1 crop sized to 200 by 200 pixels without
                // guidelines.
                builder
                        .setMultiTouchEnabled(false)
                        .setGuidelines(CropImageView.Guidelines.OFF)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .setRequestedSize(200, 200)
                        .setAspectRatio(1, 1);
            }

            @Override
            public void onPickImage(Uri imageUri) {
            }

            @Override
            public void onCropImage(Uri imageUri) {
                // The cropped image is shown locally first, then uploaded. Picking alone does
                // nothing here, because cropping follows.
                super.onCropImage(imageUri);
                setAvatar(imageUri);
                uploadAvatar(imageUri);
            }

            @Override
            public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
            }
        });
    }

    private void uploadAvatar(Uri imageUri) {
        // The URI's path is used as a local file path. A missing file shows a toast and nothing is
        // uploaded.
        File file = new File(imageUri.getPath());
        if (!file.exists()) {
            ToastUtil.showToast(GFSDKPlugin.getInstance().getActivity(), "图像不存在");
            return;
        }
        FileUpload.uploadAvatar(null, imageUri.getPath(), Api.getUploadAvatarUrl());
    }

    private void showEditNameDialog() {
        if (mContext != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final EditText input = new EditText(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(layoutParams);

            InputFilter[] filters = new InputFilter[1];
            // Nicknames are capped at 10 characters, and the input is pre-filled with the nickname
            // cached in preferences.
            int maxLength = 10;
            filters[0] = new InputFilter.LengthFilter(maxLength);
            input.setFilters(filters);
            input.setText(
                    PreferenceUtils.getInstance().getString(GFSDKPlugin.getInstance().getApplicationContext(), "nickname", ""));

            builder.setView(input);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String text = input.getText().toString();
                    // Same token rule as onCreate: a missing or expired official token is
                    // exchanged from the access token first, and the save runs in that callback.
                    if (TextUtils.isEmpty(UserManager.getInstance().getOfficialToken()) ||
                            UserManager.getInstance().isOfficailTokenExpire()) {
                        OffcialApi.exchangeOfficialTokenApi(UserManager.getInstance().getAccessToken(),
                                new OffcialApi.ExchangeTokenCallback() {
                            @Override
                            public void onExchangeToken(String officialToken) {
                                saveNickname(text);
                            }
                        });
                    } else {
                        saveNickname(text);
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }

    private void saveNickname(final String nickname) {
        // On success, setNickname updates both the label and the cached preference. Failures leave
        // both unchanged.
        OffcialApi.saveNickname(nickname, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.showToast(mContext, "修改昵称成功");
                setNickname(nickname);
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    public void requestUserInfo() {
        // Reads top-level fields, unlike updateUserInfo. The result replaces UserManager's user
        // record, which refreshUserInfo then displays.
        Api.getUserInfo(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                String id = data.optString("id");
                String userName = data.optString("username");
                String realPhone = data.optString("real_phone");
                String realName = data.optString("real_name");
                String idCardNumber = data.optString("id_card");
                UserBaseInfo info = new UserBaseInfo(id, userName, realPhone, realName, idCardNumber);
                UserManager.getInstance().setUserBaseInfo(info);
                refreshUserInfo();
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    public void refreshUserInfo() {
        // Returns without changes when no record is stored or when the phone label, identity label
        // or identity row is missing.
        UserBaseInfo info = UserManager.getInstance().getUserBaseInfo();
        if (info != null) {
            if (mTvPhone != null && mTvIdentify != null && mLayoutIdentify != null) {
                //分割“+”号
                if(info.phone.contains("+")){
                    String[] phoneSplit = info.phone.split("\\+");
                    if(phoneSplit.length > 1){
                        mTvPhone.setText("+" + phoneSplit[0] + " " + EncryptUtils.encryptNewPhone(phoneSplit[1], '*', false));
                    }
                }else{
                    mTvPhone.setText(EncryptUtils.encryptPhone(info.phone, '*', false));
                }

                // The bind phone dot is shown while no phone is stored and hidden once one exists.
                if (StringUtil.isEmpty(info.phone)) {
                    if (mIvBindPhonePoint != null) {
                        mIvBindPhonePoint.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mIvBindPhonePoint != null) {
                        mIvBindPhonePoint.setVisibility(View.GONE);
                    }
                }

                //以 real_name 判断是否已实名认证
                boolean hasAuth = !TextUtils.isEmpty(info.realName);
                mTvIdentify.setVisibility(hasAuth ? View.VISIBLE : View.GONE);
                mLayoutIdentify.setClickable(!hasAuth);
                mTvVersion.setText(GFSDKPlugin.getInstance().getVersion());
                mTvSdkVersion.setText(PlatformConfig.getInstance().getData("frame_version", ""));
            }
        }
    }

    private boolean checkChangePasswordInput(Context context) {
        if (mEtOriginalPassword == null || mEtNewPassword == null || mEtConfirmPassword == null) {
            return false;
        }

        // Checks run in order and stop at the first failure, each with its own toast. For example,
        // new "abc" with confirm "abd" passes the empty checks and fails the comparison, which
        // compares the two texts character by character.
        if (mEtOriginalPassword.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入原密码");
            return false;
        } else if (mEtNewPassword.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入新密码");
            return false;
        } else if (mEtConfirmPassword.getText().length() == 0) {
            ToastUtil.showToast(context, "请确认新密码");
            return false;
        } else if (!TextUtils.equals(mEtNewPassword.getText(), mEtConfirmPassword.getText())) {
            ToastUtil.showToast(context, "新密码和确认密码不一致");
            return false;
        }

        return true;
    }

    private void changePasswordsubmit() {
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "修改密码中...");
        loadingDialog.show();

        // The confirm field is sent as the new password; after checkChangePasswordInput it holds
        // the same text as the new password field.
        Api.changePassword(mEtOriginalPassword.getText().toString(), mEtConfirmPassword.getText().toString(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Activity activity = GFSDKPlugin.getInstance().getActivity();
                ToastUtil.showToast(activity, "修改密码成功");
                hideAllView();
                mLayoutUser.performClick();
            }

            @Override
            public void onResponse() {
                // onResponse closes the loading dialog on any outcome. Only success returns to the
                // profile panel.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    private void sendCode() {
        Context applicationContext = GFSDKPlugin.getInstance().getApplicationContext();
        String phone = mEtPhone.getText().toString();
        // Network and empty-phone checks come first, and their toasts use the application context.
        if (!NetworkUtils.isNetConnected(applicationContext)) {
            ToastUtil.showToast(applicationContext, "当前没有可用的网络连接");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(applicationContext, "请输入手机号");
            return;
        }
        // The country label's "+" is removed. An empty label or "86" sends the number as typed.
        // Any other prefix is joined with "+": label "+852" and phone "61234567" send
        // "852+61234567".
        String smsConfigText = mTvSmsConfig.getText().toString().replace("+", "");
        String tempPhone =  "";
        if(StringUtil.isEmpty(smsConfigText) || "86".equals(smsConfigText)){
           tempPhone = phone;
        }else {
            tempPhone = smsConfigText + "+" + phone;
        }
        Api.sms(tempPhone, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
        // The countdown starts right after the request is issued, whatever the server answers.
        mTimeCount = 60;
        updateTimeCount();
    }

    private int mTimeCount = 0;

    /**
     * Ticks once a second by posting itself to the button. Starting at 60, the button shows 重发(59)
     * down to 重发(0). The next tick sees 0, re-enables the button and restores its label, so it
     * stays disabled for about 60 seconds.
     */
    private void updateTimeCount() {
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
        }, 1000);
    }

    /**
     * A separate countdown for the old-number code button, so both codes can be requested
     * independently.
     */
    private int mOriginTimeCount = 0;

    private void sendOriginCode(String phone) {
        Context applicationContext = GFSDKPlugin.getInstance().getApplicationContext();
        if (!NetworkUtils.isNetConnected(applicationContext)) {
            ToastUtil.showToast(applicationContext, "当前没有可用的网络连接");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast(applicationContext, "请输入手机号");
            return;
        }
        // Sends the stored phone exactly as saved, including any "prefix+number" form, without
        // reading the country label.
        Api.sms(phone, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onResponse() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
        mOriginTimeCount = 60;
        updateOriginTimeCount();
    }

    private void updateOriginTimeCount() {
        if (mTvSendOriginCode == null) {
            return;
        }

        if (mOriginTimeCount == 0) {
            mTvSendOriginCode.setEnabled(true);
            mTvSendOriginCode.setText("发送验证码");
            return;
        }

        // Same once-a-second countdown as updateTimeCount, driving the old-number button.
        mOriginTimeCount--;

        mTvSendOriginCode.setText(String.format("重发(%s)", mOriginTimeCount));
        mTvSendOriginCode.setEnabled(false);
        mTvSendOriginCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateOriginTimeCount();
            }
        }, 1000);
    }

    private void changePhone(String phone) {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        // When a phone is already bound, the check also requires the code sent to the old number.
        if (!checkBindPhoneInput(phone)) {
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "绑定手机号中...");
        loadingDialog.show();

        // Builds the new number with the same prefix rule as sendCode, so the code request and the
        // bind request name the same number.
        String tempPhone = mEtPhone.getText().toString();
        String smsConfigText = mTvSmsConfig.getText().toString().replace("+", "");
        if(!StringUtil.isEmpty(smsConfigText) && !"86".equals(smsConfigText)){
            tempPhone = smsConfigText + "+" + tempPhone;
        }
        Api.bindPhone(tempPhone, mEtCode.getText().toString() , mEtOriginCode.getText().toString(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Activity activity = GFSDKPlugin.getInstance().getActivity();
                ToastUtil.showToast(activity, "绑定手机号成功");
                hideAllView();
                mLayoutUser.performClick();
                requestUserInfo();
            }

            @Override
            public void onResponse() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    View mTvBindPhoneSubmit;

    private void bindPhoneSubmit() {
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "绑定手机号中...");
        loadingDialog.show();

        // Applies the same prefix rule as sendCode, so a label of "+852" with "61234567" binds
        // "852+61234567".
        String smsConfigText = mTvSmsConfig.getText().toString().replace("+", "");
        String tempPhone = mEtPhone.getText().toString();

        if(!StringUtil.isEmpty(smsConfigText) && !"86".equals(smsConfigText)){
            tempPhone = smsConfigText + "+" + tempPhone;
        }
        Api.bindPhone(tempPhone, mEtCode.getText().toString(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Activity activity = GFSDKPlugin.getInstance().getActivity();
                ToastUtil.showToast(activity, "绑定手机号成功");
                // On success, returns to the profile panel and fetches the user record again, so
                // the masked phone and bind dot update.
                hideAllView();
                mLayoutUser.performClick();
                requestUserInfo();
            }

            @Override
            public void onResponse() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    private boolean checkBindPhoneInput(String originPhone) {
        if (mEtPhone == null || mEtCode == null) {
            return false;
        }

        // The old-number code is checked first, and only when a phone is already bound. Then the
        // new phone and its code must both be non-empty.
        if (!TextUtils.isEmpty(originPhone)) {
            if (mEtOriginCode.getText().length() == 0) {
                ToastUtil.showToast(mContext, "请输入验证码");
                return false;
            }
        }

        if (mEtPhone.getText().length() == 0) {
            ToastUtil.showToast(mContext, "请输入手机号");
            return false;
        } else if (mEtCode.getText().length() == 0) {
            ToastUtil.showToast(mContext, "请输入验证码");
            return false;
        }

        return true;
    }

    private void identifySubmit() {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        if (!identifyCheckInput(context)) {
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(GFSDKPlugin.getInstance().getActivity(), "实名认证中...");
        loadingDialog.show();
        // Sends the typed name and ID number. On success, it returns to the profile panel, and
        // onResponse closes the loading dialog on any outcome.
        Api.identify(mEtName.getText().toString(), mEtIdentify.getText().toString(), new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.showToast(context, "实名认证成功");
                hideAllView();
                mLayoutUser.performClick();
            }

            @Override
            public void onResponse() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFail() {

            }

            @Override
            public void onSuccess(JSONArray array) {

            }
        });
    }

    private boolean identifyCheckInput(Context context) {
        if (mEtName == null || mEtIdentify == null) {
            return false;
        }

        // Name is checked before ID number, and each empty field shows its own toast.
        if (mEtName.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入姓名");
            return false;
        } else if (mEtIdentify.getText().length() == 0) {
            ToastUtil.showToast(context, "请输入身份证号");
            return false;
        }

        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the web helper and the image picker receive every result. The web helper is skipped
        // until a web tab has created it.
        if (mWebViewHelper != null) {
            mWebViewHelper.onActivityResult(requestCode, resultCode, data);
        }

        if (imagePicker != null) {
            imagePicker.onActivityResult(GFSDKPlugin.getInstance().getActivity(), requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (imagePicker != null) {
            // Forwards permission results so the picker can continue a choice it started.
            imagePicker.onRequestPermissionsResult(GFSDKPlugin.getInstance().getActivity(),
                    requestCode, permissions, grantResults);
        }
    }
}
