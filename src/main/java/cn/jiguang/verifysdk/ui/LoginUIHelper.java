/*
 * Builds the one-tap login screen for an Activity entirely in code, driven by a JVerifyUIConfig
 * looked up by ui id. initLoginUI styles the window's system bars and picks one background: a
 * video, else a GIF, else an image, else white. It then stacks the nav bar, logo, phone number,
 * operator slogan, login button with loading indicator, and a privacy row whose checkbox can gate
 * the login button. Views locate each other through fixed numeric ids (1001 to 1011) used in
 * RelativeLayout rules. The instance methods for loading, enabling and privacy prompts act on
 * views that exist only after initLoginUI has run.
 */
package cn.jiguang.verifysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.core.config.ConfigManager;
import cn.jiguang.verifysdk.model.CustomView;
import cn.jiguang.verifysdk.model.CustomViewListener;
import cn.jiguang.verifysdk.util.JLog;
import cn.jiguang.verifysdk.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginUIHelper {
    /**
     * Shown unchanged as the text of the number view (id 1005).
     */
    private String phoneNumber;
    /**
     * Chooses the slogan text and the built-in privacy clause that is put first in the clause
     * list.
     */
    private Operator operator;
    /**
     * The same listener is attached to the login button, to the nav bar back button and to the
     * privacy dialog's login action, so it receives clicks from all of them.
     */
    private View.OnClickListener loginClickListener;
    /**
     * Initial checkbox state. The wrapper click handler stores the box's new state here, but taps
     * on the clause-start span change the CheckBox directly without touching it.
     */
    private boolean privacyChecked;
    /**
     * Outer listener, called after the internal handler has updated the login button and the
     * checkbox image.
     */
    private CompoundButton.OnCheckedChangeListener privacyCheckListener;
    private JVerifyUIConfig config;
    /**
     * Created as a GifImageView so the GIF branch can cast it; everything else treats it as a
     * plain RelativeLayout.
     */
    private RelativeLayout rootLayout;
    /**
     * Stays null unless a background video path is configured, which makes stopVideo and
     * resumeVideo do nothing.
     */
    private VideoBackgroundView videoView;
    /**
     * Assigned in createContentLayout. showLoading, hideLoading and setLoginEnabled dereference it
     * without a check, so they must run only after initLoginUI has built the content.
     */
    private RelativeLayout loginButtonLayout;
    /**
     * Built only when the config has no custom loading view; a null value sends the loading
     * methods to the custom view instead.
     */
    private LoadingView loadingView;
    /**
     * Read when addCustomViews runs inside initLoginUI, so it must be set before that call to take
     * effect.
     */
    private CustomViewListener customViewListener;
    /**
     * When true, the login button is created disabled (setEnabled(!loginDisabled)), and checking the
     * box does not enable it. setLoginEnabled stores the inverse of its argument here.
     */
    private boolean loginDisabled;
    /**
     * Null until createPrivacyTextView runs. After that it holds the clause list with the operator
     * clause at index 0.
     */
    List<PrivacyBean> privacyBeanList;

    /**
     * Only stores the arguments and fetches the shared config for uiID from the ConfigManager
     * singleton; no views are created until initLoginUI.
     */
    public LoginUIHelper(Operator op, String number, boolean checked, int uiID, boolean disabled, View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener listener) {
        phoneNumber = number;
        operator = op;
        loginClickListener = clickListener;
        privacyChecked = checked;
        privacyCheckListener = listener;
        loginDisabled = disabled;
        config = ConfigManager.getInstance().getUIConfig(uiID);
    }

    public JVerifyUIConfig getConfig() {
        return config;
    }

    /**
     * Returns the list built by the most recent createPrivacyTextView call. When the config had a
     * non-empty list, this is that same list object with the operator clause inserted in place.
     */
    public List<PrivacyBean> getPrivacyBeans() {
        return privacyBeanList;
    }

    /**
     * Returns true once every view is built. It returns false only when a step after
     * setContentView throws, for example the logo's NotFoundException; background loading errors
     * are swallowed and replaced by a white background.
     */
    public boolean initLoginUI(Activity activity) {
        // 透明导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Added before applyWindowStyle, which clears this flag again on API 21+ when
            // virtual-button transparency is configured.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Parameter mapping differs from the getter names. isNavTransparent feeds
        // translucentStatusBar, isStatusBarColorWithNav feeds darkStatusBar, and
        // isStatusBarDarkMode feeds lightStatusBar. isVirtualButtonTransparent feeds
        // transparentNavigationBar, and getNavColor becomes the status bar colour.
        applyWindowStyle(activity.getWindow(), config.isStatusBarHidden(), config.isStarusBarTransparent(), config.isNavTransparent(), config.isStatusBarColorWithNav(), config.isDialogMode(),config.isStatusBarDarkMode(), config.isVirtualButtonTransparent(), config.getNavColor(), config.getVirtualButtonColor(),config.isNavBarDarkMode(),config.isVirtualButtonHidden());
        // 根布局
        rootLayout = new GifImageView(activity);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Once a video or GIF is chosen this is true, so the image branch below falls to its else
        // and paints the root white behind it.
        boolean hasVideo = false;
        //视频
        try {
            String videoPath = config.getAuthBGVideoPath();
            if (!TextUtils.isEmpty(videoPath)) {
                // Uses the application context for the video view, so it holds no reference to the
                // Activity.
                videoView = new VideoBackgroundView(activity.getApplicationContext());
                videoView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                playBackgroundVideo(videoView, activity.getApplicationContext(), videoPath, config.getAuthBGVideoImgPath());
                rootLayout.addView(videoView);
                hasVideo = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();

        }
        //gif
        try {
            String imagePath = config.getAuthBGGifPath();
            // The GIF is tried only without a video. hasVideo is set even when the GIF resource
            // lookup fails, so a bad GIF name still yields a white background rather than the
            // image.
            if (!hasVideo && !TextUtils.isEmpty(imagePath)) {
                try {
                    int id = ResourceUtils.getDrawableId(activity, imagePath);
                    ((GifImageView) rootLayout).setGifImage(id);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                hasVideo = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        //背景图片
        try {
            String imagePath = config.getAuthBGImgPath();
            if (!hasVideo && !TextUtils.isEmpty(imagePath)) {
                // A drawable loaded from the path wins. Otherwise the same string is treated as a
                // drawable resource name.
                Drawable drawable = ResourceUtils.loadDrawable(imagePath);
                if(drawable != null) {
                    rootLayout.setBackgroundDrawable(drawable);
                }else{
                    int background = ResourceUtils.getDrawableId(activity, imagePath);
                    rootLayout.setBackgroundResource(background);
                }
            } else {
                rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        } catch (Throwable e) {
            rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // The root becomes the content view before its children are added; the window attributes
        // set below apply to this already attached hierarchy.
        activity.setContentView(rootLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            rootLayout.setFitsSystemWindows(true);
        }

        rootLayout.setClipToPadding(true);

        // Bottom views are added first, so every later sibling draws above them.
        addBottomViews(rootLayout, config);

        // 添加导航条
        RelativeLayout navBar = null;
        try {
            // In dialog mode navBar stays null, so addNavCustomViews skips every view meant for
            // the nav bar.
            if (!config.isDialogMode()) {
                setFullScreenWindow(activity);
                // The login click listener doubles as the back button handler.
                navBar = createNavBar(activity, config, loginClickListener);
                rootLayout.addView(navBar);
            } else {
                setDialogLayout(activity, config);
            }

            RelativeLayout contentLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // 位于导航条(id 1002)下方
            contentParams.addRule(RelativeLayout.BELOW, 1002);
            contentLayout.setLayoutParams(contentParams);
            rootLayout.addView(contentLayout);

            addNavCustomViews(activity,navBar,config);

            // 添加logo
            contentLayout.addView(createLogoView(activity, config));

            // 添加内容区域
            contentLayout.addView(createContentLayout(activity, loginDisabled));

            // 添加隐私
            contentLayout.addView(createPrivacyLayout(activity, config, operator, new CompoundButton.OnCheckedChangeListener() {

                // Keeps the login button and checkbox image in step with the check state, then
                // forwards the event to the outer listener.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Context context = buttonView.getContext();
                    int resourceId = 0;
                    if (isChecked) {
                        // Enabling happens only without hint toast and without loginDisabled. With
                        // the hint toast on, the button stays enabled so an unchecked tap can show
                        // the hint.
                        if (!config.isEnableHintToast() && !loginDisabled) {
                            loginButtonLayout.setEnabled(true);
                        }
                        try {
                            String checkedImgPath = config.getCheckedImgPath();
                            Drawable drawable = ResourceUtils.loadDrawable(checkedImgPath);
                            // On API 16+ a loaded drawable is set directly. Otherwise the path is
                            // resolved as a resource id and applied after the if/else.
                            if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                buttonView.setBackground(drawable);
                            } else {
                                resourceId = ResourceUtils.getDrawableId(context, checkedImgPath);
                            }
                        } catch (Exception e) {
                            resourceId = ResourceUtils.getDrawableId(context, "umcsdk_check_image");
                        }
                        LevelLogger.log(6, "checkbox checked.");
                    } else {
                        // Disabling is skipped when a login-button click listener is configured,
                        // so that listener can still receive taps while unchecked.
                        if (!config.isEnableHintToast() && config.getjVerifyLoginBtClickListener() == null) {
                            loginButtonLayout.setEnabled(false);
                        }
                        try {
                            String uncheckedImgPath = config.getUncheckedImgPath();
                            Drawable drawable = ResourceUtils.loadDrawable(uncheckedImgPath);
                            if (drawable != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                buttonView.setBackground(drawable);
                            } else {
                                resourceId = ResourceUtils.getDrawableId(context, uncheckedImgPath);
                            }
                        } catch (Exception e) {
                            resourceId = ResourceUtils.getDrawableId(context, "umcsdk_uncheck_image");
                        }
                        LevelLogger.log(7, "checkbox unchecked.");
                    }
                    // Zero means the drawable was already set directly (or lookup yielded
                    // nothing), so no resource is applied.
                    if (resourceId != 0) {
                        buttonView.setBackgroundResource(resourceId);
                    }
                    if (privacyCheckListener != null) {
                        privacyCheckListener.onCheckedChanged(buttonView, isChecked);
                    }
                }
            }));

            // Custom and loading views go in last, so they draw above the logo, content and
            // privacy row.
            addCustomViews(contentLayout, config, customViewListener);
            addCustomLoadingView(contentLayout, config);
            return true;
        } catch (Throwable e) {
            JLog.error("LoginUIHelper", "UI资源加载异常 :" + e.getMessage());
        }
        return false;
    }

    /**
     * Only adds the immersive and hide-navigation flags, and only on API 23+. Passing false leaves
     * the current flags untouched.
     */
    public static void hideVirtualButtons(Window window, boolean isHide) {
        if (window != null) {
            if (isHide) {
                int flags = window.getDecorView().getSystemUiVisibility();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    flags |= (View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    window.getDecorView().setSystemUiVisibility(flags);
                }
            }
        }
    }

    /**
     * Order matters. Flags are cleared and set in sequence, and the visibility flags are re-read
     * before each later step because the transparent status bar branch overwrites them outright
     * rather than OR-ing.
     */
    public static void applyWindowStyle(Window window, boolean hideStatusBar, boolean transparentStatusBar, boolean translucentStatusBar, boolean darkStatusBar, boolean isDialogMode,boolean lightStatusBar, boolean transparentNavigationBar, int navigationBarColor,int virtualButtonColor,boolean lightNavigationBar,boolean hideVirtualButton) {
        // 状态栏
        if (hideStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // API 29+ lets a hidden-status-bar window extend into the display cutout along the
            // short edges.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Clearing the translucent status flag first gives the branches below a known starting
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The transparent branch runs when transparentStatusBar is true, or when translucent and
        // dark are both true outside dialog mode. Example: false, true, true, non-dialog takes the
        // else. Otherwise dark outside dialog mode uses navigationBarColor, not dark uses black,
        // and dark in dialog mode changes nothing.
        if (!transparentStatusBar && (!translucentStatusBar || !darkStatusBar || isDialogMode)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && darkStatusBar && !isDialogMode) {
                window.setStatusBarColor(navigationBarColor);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !darkStatusBar) {
                window.setStatusBarColor(Color.BLACK);
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //使用透明状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // This replaces all system UI visibility flags, so the content lays out behind the
                // status bar.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //设置透明状态栏,这样才能让 ContentView 向上
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // Re-read because the previous branch may have replaced the flags. The light-status-bar
        // bit is then set or cleared on API 23+.
        int flags = window.getDecorView().getSystemUiVisibility();
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }else if(!lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            window.getDecorView().setSystemUiVisibility(flags & (~ View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        }

        // Draws the navigation bar with virtualButtonColor and lets the layout extend behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && transparentNavigationBar) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(virtualButtonColor);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }

        flags = window.getDecorView().getSystemUiVisibility();
        if (lightNavigationBar) {
            // API 23 to 29 use the visibility flags; API 30+ goes through the
            // WindowInsetsController with APPEARANCE_LIGHT_NAVIGATION_BARS as the mask.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR | 0x80000000);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.getDecorView().getWindowInsetsController().setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        } else if(!lightNavigationBar) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.getDecorView().getWindowInsetsController().setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
            }
        }

        // Runs last so its flags are OR-ed onto everything set above.
        hideVirtualButtons(window, hideVirtualButton);
    }

    /**
     * Sizes the window as a dialog in dp. The x offset always applies; the y offset applies only
     * when centered, since bottom gravity ignores it. Example: width 300 at density 2 gives 600
     * px, while -1 and -2 pass through dipToPx as MATCH_PARENT and WRAP_CONTENT.
     */
    private void setDialogLayout(Activity activity, JVerifyUIConfig config) {
        Window win = activity.getWindow();
        if (win != null) {
            win.setDimAmount(config.getDimAmount());
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = dipToPx(activity.getApplicationContext(), config.getDialogWidth());
            params.height = dipToPx(activity.getApplicationContext(), config.getDialogHeight());
            params.x = dipToPx(activity, config.getDialogOffsetX());
            if (config.isDialogBottom()) {
                params.gravity = Gravity.BOTTOM;
            } else {
                params.gravity = Gravity.CENTER;
                params.y = dipToPx(activity, config.getDialogOffsetY());
            }
            win.setAttributes(params);
        }
    }

    /**
     * Removes the window background and resets size, offsets and gravity to a full-screen centered
     * window, undoing any dialog sizing.
     */
    private void setFullScreenWindow(Activity activity) {
        activity.getWindow().setBackgroundDrawable(null);
        Window win = activity.getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.x = 0;
            params.y = 0;
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
        }
    }

    /**
     * Builds a 49 dp bar pinned to the top with a back button (id 1001) and a centered title. The
     * bar gets id 1002, which other views name in their BELOW rules.
     */
    static RelativeLayout createNavBar(Context context, JVerifyUIConfig config, View.OnClickListener backPressedListener) {
        final RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dipToPx(context, 49));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layout.setLayoutParams(layoutParams);
        final ImageButton backButton = new ImageButton(context);
        int backBtnWidth = config.getNavReturnBtnWidth();
        int backBtnHeight = config.getNavReturnBtnHeight();
        int backBtnX = config.getNavReturnBtnOffsetX();
        int backBtnY = config.getNavReturnBtnOffsetY();
        int backBtnRightX = config.getNavReturnBtnRightOffsetX();

        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(dipToPx(context, backBtnWidth), dipToPx(context, backBtnHeight));
        // A y offset of -1 means vertically centered, with the top margin then forced to 0.
        if (config.getNavReturnBtnOffsetY() == -1) {
            backParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            backBtnY = 0;
        }
        // A right offset of -1 aligns left using the x offset. Any other value aligns right and
        // drops the x offset. Example: right offset 10, y 5 gives margins (0, 5dp, 10dp, 0) with
        // ALIGN_PARENT_RIGHT.
        if (config.getNavReturnBtnRightOffsetX() == -1) {
            backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            backBtnRightX = 0;
        } else {
            backParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            backBtnX = 0;
        }
        backParams.setMargins(dipToPx(context, backBtnX), dipToPx(context, backBtnY), dipToPx(context, backBtnRightX), 0);

        backButton.setLayoutParams(backParams);
        if (backPressedListener != null) {
            backButton.setOnClickListener(backPressedListener);
        }
        backButton.setId(1001);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        if (config.isNavReturnBtnHidden()) {
            backButton.setVisibility(View.GONE);
        }

        TextView titleTV = new TextView(context);

        RelativeLayout.LayoutParams navTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        navTitleParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        titleTV.setLayoutParams(navTitleParams);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getNavTextSize());
        titleTV.getPaint().setFakeBoldText(config.isNavTextBold());

        layout.addView(backButton);
        layout.addView(titleTV);
        layout.setId(1002);
        // Nav colour is applied first, then replaced by transparent below when isNavTransparent is
        // set.
        layout.setBackgroundColor(config.getNavColor());

        titleTV.setText(config.getNavText());
        titleTV.setTextColor(config.getNavTextColor());

        int backResourceId = 0;
        try {
            String navReturnImgPath = config.getNavReturnImgPath();
            // A loaded drawable becomes the button's background. A resource id found by name is
            // set as its image instead, drawn over the transparent background.
            Drawable backDrawable = ResourceUtils.loadDrawable(navReturnImgPath);
            if (backDrawable != null) {
                backButton.setBackgroundDrawable(backDrawable);
            } else {
                backResourceId = ResourceUtils.getDrawableId(context, navReturnImgPath);
            }
        } catch (Exception e) {
            backResourceId = ResourceUtils.getDrawableId(context, "umcsdk_return_bg");
        }
        if (backResourceId != 0) {
            backButton.setImageResource(backResourceId);
        }
        backButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (config.isNavTransparent()) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (config.isNavHidden()) {
            layout.setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * Horizontal and vertical placement each use -1 as "not set". An x other than -1 left-aligns
     * with that margin, otherwise the logo is centered. A bottom offset other than -1 anchors to
     * the parent bottom, otherwise the logo sits below the nav bar with the top offset. Example: x
     * -1, bottomY 80 gives centered, bottom margin 80 dp.
     */
    private ImageView createLogoView(Context context, JVerifyUIConfig config) {
        ImageView logoImageView = new ImageView(context);

        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(dipToPx(context, config.getLogoWidth()), dipToPx(context, config.getLogoHeight()));
        int logoX = config.getLogoOffsetX();
        int logoY = config.getLogoOffsetY();
        int logoBottomY = config.getLogoOffsetBottomY();
        if (config.getLogoOffsetX() != -1) {
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            logoX = 0;
        }
        if (config.getLogoOffsetBottomY() != -1) {
            logoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            logoY = 0;
        } else {
            logoParams.addRule(RelativeLayout.BELOW, 1002);
            logoBottomY = 0;
        }
        logoParams.setMargins(dipToPx(context, logoX), dipToPx(context, logoY), 0, dipToPx(context, logoBottomY));

        logoImageView.setLayoutParams(logoParams);
        logoImageView.setId(1003);
        // INVISIBLE rather than GONE, so the view keeps its measured size.
        if (config.isLogoHidden()) {
            logoImageView.setVisibility(View.INVISIBLE);
        } else {
            // The app icon is the default. A named resource overrides it, and if that fails the
            // name is tried as a loadable path.
            Drawable logo = ResourceUtils.getAppIcon(context);
            String logoImgName = config.getLogoResName();
            int logoResourceId = 0;
            if (!TextUtils.isEmpty(logoImgName)) {
                try {
                    logoResourceId = ResourceUtils.getDrawableId(context, logoImgName);
                    logo = context.getResources().getDrawable(logoResourceId);
                } catch (Throwable e) {
                    JLog.debug("LoginUIHelper", "logo Image :" + logoImgName + " not found, error is:" + e);
                    logo = ResourceUtils.loadDrawable(logoImgName);
                }
            }
            if (logoResourceId != 0) {
                logoImageView.setBackgroundResource(logoResourceId);
            } else if (logo != null) {
                logoImageView.setBackgroundDrawable(logo);
            } else {
                // This exception propagates to initLoginUI's catch, which makes it return false.
                throw new Resources.NotFoundException("app icon resource not found ");
            }
        }
        return logoImageView;
    }

    /**
     * Number, slogan and login button all use the zero-height footer (id 1011) as their bottom
     * anchor, so it is added last but relied on by all of them.
     */
    private RelativeLayout createContentLayout(Context context, boolean loginDisabled) {
        RelativeLayout contentLayout = new RelativeLayout(context);
        contentLayout.setId(1004);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        contentLayout.setLayoutParams(contentParams);

        TextView numberTV = createNumberView(context);
        contentLayout.addView(numberTV);

        TextView sloganTV = createSloganView(context, config, operator);
        contentLayout.addView(sloganTV);

        loginButtonLayout = createLoginButton(context, config, loginDisabled, loginClickListener);

        // The built-in loading view sits inside the login button only when no custom loading view
        // is configured.
        if (config.getCustomLoadingView() == null) {
            loadingView = createLoadingView(context);
            loginButtonLayout.addView(loadingView);
        }

        contentLayout.addView(loginButtonLayout);
        contentLayout.addView(createFooterLayout(context));
        return contentLayout;
    }

    /**
     * Zero-height view at the bottom of the content layout; siblings with a bottom offset align
     * their bottoms to it and then apply their bottom margin.
     */
    private RelativeLayout createFooterLayout(Context context) {
        RelativeLayout footerLayout = new RelativeLayout(context);
        footerLayout.setId(1011);
        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        footerLayout.setLayoutParams(footerParams);
        return footerLayout;
    }

    private TextView createNumberView(Context context) {
        TextView textView = new TextView(context);

        RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(dipToPx(context, config.getNumberFieldWidth()), dipToPx(context, config.getNumberFieldHeight()));
        int x = config.getNumberOffsetX();
        int y = config.getNumFieldOffsetY();
        int bottomY = config.getNumberFieldOffsetBottomY();
        // Same -1 convention as the logo: an offset of -1 centers or anchors to the other edge,
        // and the unused margin is zeroed.
        if (config.getNumberOffsetX() != -1) {
            numberParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            numberParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            x = 0;
        }

        if (config.getNumberFieldOffsetBottomY() != -1) {
            numberParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1011);
            y = 0;
        } else {
            numberParams.addRule(RelativeLayout.BELOW, 1002);
            bottomY = 0;
        }
        numberParams.setMargins(dipToPx(context, x), dipToPx(context, y), 0, dipToPx(context, bottomY));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getNumberSize());
        textView.setText(phoneNumber);
        textView.setId(1005);
        textView.setTextColor(config.getNumberColor());
        textView.setLayoutParams(numberParams);
        textView.getPaint().setFakeBoldText(config.isNumberTextBold());

        return textView;
    }

    private TextView createSloganView(Context context, JVerifyUIConfig config, Operator operator) {
        TextView sloganTV = new TextView(context);

        RelativeLayout.LayoutParams sloganParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int x = config.getSloganOffsetX();
        int y = config.getSloganOffsetY();
        int bottomY = config.getSloganBottomOffsetY();
        if (config.getSloganOffsetX() != -1) {
            sloganParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            sloganParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            x = 0;
        }

        // Unlike the number and button, the top case aligns to the parent top rather than below
        // the nav bar.
        if (config.getSloganBottomOffsetY() != -1) {
            sloganParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1011);
            y = 0;
        } else {
            sloganParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            bottomY = 0;
        }
        sloganParams.setMargins(dipToPx(context, x), dipToPx(context, y), 0, dipToPx(context, bottomY));
        sloganTV.setLayoutParams(sloganParams);
        sloganTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getSloganTextSize());
        sloganTV.setTextColor(config.getSloganTextColor());
        sloganTV.setId(1006);
        // TELECOM_ALT matches none of these branches and leaves the slogan empty.
        if (operator == Operator.UNICOM) {
            sloganTV.setText("中国联通提供认证服务");
        } else if (operator == Operator.TELECOM) {
            sloganTV.setText("天翼账号提供认证服务");
        } else if (operator == Operator.MOBILE) {
            sloganTV.setText("中国移动提供认证服务");
        }

        if (config.isSloganHidden()) {
            sloganTV.setVisibility(View.GONE);
        }
        sloganTV.getPaint().setFakeBoldText(config.isSloganTextBold());
        return sloganTV;
    }

    /**
     * Placement uses the same -1 convention as the number view. The background is resolved as
     * drawable first, then as resource name, and any failure uses the built-in button background.
     */
    private RelativeLayout createLoginButton(Context context, JVerifyUIConfig config, boolean loginDisabled, View.OnClickListener loginClickListener) {
        RelativeLayout loginButtonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams loginButtonParams = new RelativeLayout.LayoutParams(dipToPx(context, config.getLogBtnWidth()), dipToPx(context, config.getLogBtnHeight()));

        int x = config.getLogBtnOffsetX();
        int y = config.getLogBtnOffsetY();
        int bottomY = config.getLogBtnBottomOffsetY();
        if (config.getLogBtnOffsetX() != -1) {
            loginButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else {
            loginButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            x = 0;
        }

        if (config.getLogBtnBottomOffsetY() != -1) {
            loginButtonParams.addRule(RelativeLayout.ALIGN_BOTTOM, 1011);
            y = 0;
        } else {
            loginButtonParams.addRule(RelativeLayout.BELOW, 1002);
            bottomY = 0;
        }
        loginButtonParams.setMargins(dipToPx(context, x), dipToPx(context, y), 0, dipToPx(context, bottomY));
        loginButtonLayout.setLayoutParams(loginButtonParams);
        loginButtonLayout.setId(1007);

        RelativeLayout.LayoutParams loginButtonTxtParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loginButtonTxtParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView loginTV = new TextView(context);
        loginTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getLogBtnTextSize());
        loginTV.setLayoutParams(loginButtonTxtParam);
        loginTV.setText(config.getLogBtnText());
        loginTV.setTextColor(config.getLogBtnTextColor());
        loginTV.getPaint().setFakeBoldText(config.isLogBtnTextBold());
        loginButtonLayout.addView(loginTV);

        int resourceId = 0;
        try {
            String logBtnBackgroundPath = config.getLogBtnBackgroundPath();
            Drawable drawable = ResourceUtils.loadDrawable(logBtnBackgroundPath);
            if (drawable != null) {
                loginButtonLayout.setBackgroundDrawable(drawable);
            } else {
                resourceId = ResourceUtils.getDrawableId(context, logBtnBackgroundPath);
            }
        } catch (Throwable e) {
            resourceId = ResourceUtils.getDrawableId(context, "umcsdk_login_btn_bg");
        }
        if (resourceId != 0) {
            loginButtonLayout.setBackgroundResource(resourceId);
        }

        if (loginClickListener != null) {
            loginButtonLayout.setOnClickListener(loginClickListener);
        }

        // Initial state only. createCheckBox and the checkbox listener may change it later.
        loginButtonLayout.setEnabled(!loginDisabled);

        return loginButtonLayout;
    }

    /**
     * Hidden until show() is called; sits 12 dp from the right edge of the login button,
     * vertically centered.
     */
    private LoadingView createLoadingView(Context context) {
        LoadingView loadingView = new LoadingView(context);
        loadingView.setBackgroundResource(ResourceUtils.getDrawableId(context, "umcsdk_load_dot_white"));
        loadingView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_VERTICAL);
        loadingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        loadingParams.rightMargin = dipToPx(context, 12);
        loadingView.setLayoutParams(loadingParams);
        return loadingView;
    }

    /**
     * Horizontal row of checkbox wrapper and clause text, with id 1008. Vertical anchoring prefers
     * the newer margin settings over the older offsets.
     */
    private View createPrivacyLayout(Activity activity, JVerifyUIConfig config, Operator operator, CompoundButton.OnCheckedChangeListener listener) {
        LinearLayout privacyLayout = new LinearLayout(activity);
        if(config.isPrivacyTextGravityCenter()) {
            privacyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        privacyLayout.setId(1008);
        RelativeLayout.LayoutParams privacyLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int x = config.getPrivacyOffsetX();
        int y = config.getPrivacyOffsetY();
        int topY = config.getPrivacyTopOffsetY();
        // 上边距取 topY，下边距取 y
        int t,b,l,r;
        t=topY;b=y;l=x;r=0;
        // If either marginT or marginB is set, marginT wins. It aligns to the top with bottom 0;
        // otherwise marginB aligns to the bottom. Example: T -1, B 30 gives ALIGN_PARENT_BOTTOM
        // with a 30 dp bottom margin.
        if(config.getPrivacyMarginT() != -1 || config.getPrivacyMarginB() != -1) {
            if(config.getPrivacyMarginT() == -1){
                if(config.getPrivacyMarginB() != -1) {
                    b = config.getPrivacyMarginB();
                    privacyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    t = 0;
                }
            }else {
                t = config.getPrivacyMarginT();
                privacyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                b = 0;
            }
        }else {
            // Older path: topY of -1 anchors to the bottom with offsetY as bottom margin;
            // otherwise top-aligned with topY.
            if (config.getPrivacyTopOffsetY() == -1) {
                privacyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                t = 0;
            } else {
                privacyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                b = 0;
            }
        }
        // If either side margin is set, both are used as given. Otherwise an x of -1 gives no
        // horizontal margins, and any other x left-aligns with that value on both sides (20 gives
        // 20 dp left and right).
        if(config.getPrivacyMarginL() != -1 || config.getPrivacyMarginR() != -1) {
            l=config.getPrivacyMarginL();
            r=config.getPrivacyMarginR();
        }else {
            if (config.getPrivacyOffsetX() == -1) {
                l=0;
                r=0;
            } else {
                privacyLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                r=l;
            }
        }
        privacyLayoutParams.setMargins(dipToPx(activity, l), dipToPx(activity, t), dipToPx(activity, r), dipToPx(activity, b));
        privacyLayout.setLayoutParams(privacyLayoutParams);

        RelativeLayout.LayoutParams checkBoxParams = null;
        final CheckBox checkBox = createCheckBox(activity,config,listener);
        LinearLayout.LayoutParams checkBoxLP = new LinearLayout.LayoutParams(dipToPx(activity, config.getPrivacyCheckboxSize()), dipToPx(activity, config.getPrivacyCheckboxSize()));
        if (config.isPrivacyCheckboxInCenter()) {
            checkBoxLP.gravity = Gravity.CENTER_VERTICAL;
        }
        // The array is read as left, top, right, bottom, so it must hold at least four entries.
        int[] margins = config.getPrivacyCheckboxMargin();
        checkBoxLP.setMargins(dipToPx(activity, margins[0]), dipToPx(activity, margins[1]), dipToPx(activity, margins[2]), dipToPx(activity, margins[3]));
        checkBox.setLayoutParams(checkBoxLP);

        LinearLayout checkBoxWrapper = new LinearLayout(activity);
        // Blocking descendant focus lets taps on the wrapper reach its own click handler.
        checkBoxWrapper.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        checkBoxWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the checkbox's current state, which the clause text and the box
                // itself also change, then stores the new value back.
                boolean checked = !checkBox.isChecked();
                checkBox.setChecked(checked);
                privacyChecked = checked;
            }
        });
        checkBoxParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkBoxWrapper.setLayoutParams(checkBoxParams);
        checkBoxWrapper.addView(checkBox);

        privacyLayout.addView(checkBoxWrapper);

        TextView privacyTV = createPrivacyTextView(activity,config,operator,false);

        LinearLayout.LayoutParams privacyTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        privacyTextParams.gravity = Gravity.CENTER_VERTICAL;
        privacyTV.setLayoutParams(privacyTextParams);

        privacyLayout.addView(privacyTV);

        return privacyLayout;
    }

    /**
     * setChecked runs before the listener is attached, so the initial state does not fire it. The
     * empty ColorDrawable hides the default box, leaving only the background image, and the tag
     * lets buildPrivacySpan find this checkbox from the root view.
     */
    private CheckBox createCheckBox(Context context,JVerifyUIConfig config,CompoundButton.OnCheckedChangeListener listener) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setChecked(privacyChecked);
        checkBox.setOnCheckedChangeListener(listener);
        checkBox.setButtonDrawable(new ColorDrawable());
        checkBox.setTag("com.zg.fusion.cb.privacy");

        int resourceId = 0;
        try {
            if (privacyChecked) {
                String checkedImgPath = config.getCheckedImgPath();
                Drawable drawable = ResourceUtils.loadDrawable(checkedImgPath);
                if (drawable == null) {
                    resourceId = ResourceUtils.getDrawableId(context, checkedImgPath);
                } else {
                    checkBox.setBackgroundDrawable(drawable);
                }
            } else {
                String uncheckedImgPath = config.getUncheckedImgPath();
                Drawable drawable = ResourceUtils.loadDrawable(uncheckedImgPath);
                if (drawable == null) {
                    resourceId = ResourceUtils.getDrawableId(context, uncheckedImgPath);
                } else {
                    checkBox.setBackgroundDrawable(drawable);
                }
            }
        } catch (Exception e) {
            if (privacyChecked) {
                resourceId = ResourceUtils.getDrawableId(context, "umcsdk_check_image");
            } else {
                resourceId = ResourceUtils.getDrawableId(context, "umcsdk_uncheck_image");
            }
        }
        // Syncs the login button with the initial check state, overriding the loginDisabled value
        // from createLoginButton. This applies only with no hint toast, no check dialog and no
        // login-button listener. Example: unchecked with all three off leaves the button disabled.
        if (loginButtonLayout != null && !config.isEnableHintToast() && !config.isEnablePrivacyCheckDialog() && config.getjVerifyLoginBtClickListener() == null) {
            loginButtonLayout.setEnabled(privacyChecked);
        }
        if (resourceId != 0) {
            checkBox.setBackgroundResource(resourceId);
        }
        if (config.isPrivacyCheckboxHidden()) {
            checkBox.setVisibility(View.GONE);
            checkBox.setOnClickListener(null);
        }
        return checkBox;
    }

    /**
     * Builds the clause list and the clickable text. It runs once for the screen and again for
     * each privacy dialog, so the operator clause is inserted only if the first entry does not
     * already carry its name.
     */
    private TextView createPrivacyTextView(final Context context, JVerifyUIConfig config, Operator operator, boolean dialogMode){
        TextView privacyTV = new TextView(context);
        privacyTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, dialogMode ? config.getPrivacyCheckDialogContentTextSize() : config.getPrivacyTextSize());
        privacyTV.setTextColor(config.getClauseBaseColor());
        privacyTV.getPaint().setUnderlineText(config.isPrivacyUnderlineText());
        privacyTV.setId(1010);
        privacyTV.setPadding(5, 0, 5, 0);

        List<PrivacyBean> usedPrivacyBeanList = config.getPrivacyBeanList();
        // An empty or null config list is replaced by a new list. Otherwise the config's own list
        // is modified in place.
        if(usedPrivacyBeanList == null || usedPrivacyBeanList.isEmpty()) {
            usedPrivacyBeanList = new ArrayList<>();
        }
        PrivacyBean privacyBean = null;
        if (operator == Operator.TELECOM) {
            privacyBean = new PrivacyBean( "天翼账号服务与隐私协议" , "https://e.189.cn/sdk/agreement/detail.do?hidetop=true&appKey=", "");
        } else if (operator == Operator.UNICOM) {
            privacyBean = new PrivacyBean("联通统一认证服务条款", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true", "");
        } else if (operator == Operator.MOBILE) {
            privacyBean = new PrivacyBean("中国移动认证服务条款", "https://wap.cmpassport.com/resources/html/contract.html", "");
        } else if (operator == Operator.TELECOM_ALT) {
            privacyBean = new PrivacyBean( "天翼账号服务与隐私协议" , "https://e.189.cn/sdk/agreement/detail.do?hidetop=true&appKey=", "");
        }
        if(privacyBean != null) {
            if(usedPrivacyBeanList.size() >0) {
                PrivacyBean firstPrivacyBean = usedPrivacyBeanList.get(0);
                // A null first entry means the operator clause is not inserted at all.
                if(firstPrivacyBean != null) {
                    if(!privacyBean.getName().equals(firstPrivacyBean.getName())) {
                        usedPrivacyBeanList.add(0,privacyBean);
                    }
                }
            }else {
                usedPrivacyBeanList.add(0,privacyBean);
            }
        }
        privacyBeanList = usedPrivacyBeanList;
        StringBuilder stringBuilder = new StringBuilder()
                .append(config.getPrivacyClauseStart());
        // With book title marks on, each bean's text is overwritten as separator plus the name in
        // title marks. The beans keep that text afterwards.
        for (PrivacyBean bean : privacyBeanList) {
            if(config.isPrivacyWithBookTitleMark())
                bean.setText(bean.getSeparator() + "《" + bean.getName() + "》");
            stringBuilder.append(bean.getText());
        }
        String url = "";
        if(operator == Operator.UNICOM) {
            url = "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true";
        }else if (operator == Operator.TELECOM) {
            url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true&appKey=";
        }else if (operator == Operator.MOBILE) {
            url = "https://wap.cmpassport.com/resources/html/contract.html";
        }
        // Resulting string is start + each bean text + end. Example: start "S", texts "T1", "T2",
        // end "E" gives "ST1T2E", and buildPrivacySpan relies on exactly this layout for its
        // offsets.
        stringBuilder.append(config.getPrivacyClauseEnd());
        privacyTV.setText(buildPrivacySpan(config, operator, stringBuilder.toString(), url, context,privacyBeanList));
        privacyTV.setLineSpacing(8, 1);
        // Transparent highlight stops the tapped span from flashing a background colour.
        privacyTV.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        privacyTV.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTV.getPaint().setFakeBoldText(config.isPrivacyTextBold());
        if(!dialogMode) {
            if(config.isPrivacyTextGravityCenter())
                privacyTV.setGravity(Gravity.CENTER);
        }else {
            privacyTV.setGravity(config.getPrivacyCheckDialogContentTextGravity());
        }
        return privacyTV;
    }

    /**
     * Each view is detached from any earlier parent first, since a View with a parent cannot be
     * added again. Each view has its own try, so one failure does not stop the rest.
     */
    private void addBottomViews(final RelativeLayout layout, JVerifyUIConfig config) {
        List<CustomView> viewList = config.getBottomViewList();
        for (final CustomView customView : viewList) {
            try {
                final View v = customView.view;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        if (customView.clickCallback != null) {
                            customView.clickCallback.onClicked(layout.getContext(),v);
                        }
                    }
                });
                ViewParent parent = v.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(v);
                }
                layout.addView(v);
            } catch (Throwable t) {
                JLog.error("LoginUIHelper", "addBottomView error:" + t);
            }
        }
    }

    /**
     * Only views flagged inNavBar are added, and only when a nav bar exists. Their clicks go to
     * the view's own clickCallback.
     */
    private void addNavCustomViews(final Context context,RelativeLayout layout, JVerifyUIConfig config) {
        List<CustomView> viewList = config.getCustomViews();
        for (final CustomView customView : viewList) {
            try {
                final View v = customView.view;
                if(customView.inNavBar && layout != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            if (customView.clickCallback != null) {
                                customView.clickCallback.onClicked(context, v);
                            }
                        }
                    });
                    ViewParent parent = v.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(v);
                    }
                    layout.addView(v);
                }
            } catch (Throwable t) {
                JLog.error("LoginUIHelper", "addNavCustomView error:" + t);
            }
        }
    }

    /**
     * Handles the views not flagged inNavBar. Unlike the nav and bottom views, their clicks go to
     * customViewListener with the CustomView rather than to its clickCallback.
     */
    private static void addCustomViews(RelativeLayout layout, JVerifyUIConfig config, final CustomViewListener customViewListener) {
        List<CustomView> viewList = config.getCustomViews();
        for (final CustomView customView : viewList) {
            try {
                final View v = customView.view;
                if(!customView.inNavBar) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            if (customViewListener != null) {
                                customViewListener.onCustomViewClicked(customView);
                            }
                        }
                    });
                    ViewParent parent = v.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(v);
                    }
                    layout.addView(v);
                }
            } catch (Throwable t) {
                JLog.error("LoginUIHelper", "addCustomView error:" + t);
            }
        }
    }

    /**
     * The custom loading view starts hidden and is added last so it draws above the rest;
     * showLoading reveals it.
     */
    private static void addCustomLoadingView(RelativeLayout layout, JVerifyUIConfig config) {
        try {
            View view = config.getCustomLoadingView();
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                view.setVisibility(View.GONE);
                layout.addView(view);
            }
        } catch (Throwable t) {
            JLog.error("LoginUIHelper", "addContentCustomLoadingView error:" + t);
        }
    }

    /**
     * Empties the config's own lists in place. The config is shared by ui id, so later screens
     * built from the same id get no custom views.
     */
    public void clearCustomViews() {
        List<CustomView> viewList = config.getCustomViews();
        if(viewList != null) {
            viewList.clear();
        }

        List<CustomView> bottomViewList = config.getBottomViewList();
        if(bottomViewList != null) {
            bottomViewList.clear();
        }
    }

    public void setCustomViewListener(CustomViewListener listener) {
        customViewListener = listener;
    }

    /**
     * Uses the built-in loading view when it exists, else the config's custom view and optional
     * animation. The button is made unclickable either way so a second tap cannot start another
     * login.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.show();
        } else {
            View loadingView = config.getCustomLoadingView();
            Animation animation = config.getLoadingAnimation();
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                if (animation != null) {
                    loadingView.startAnimation(animation);
                }
            }
        }
        loginButtonLayout.setClickable(false);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.hide();
        } else {
            View loadingView = config.getCustomLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }
        }
        loginButtonLayout.setClickable(true);
    }

    /**
     * Storing the inverse keeps the checkbox handler from re-enabling a button that was explicitly
     * disabled.
     */
    public void setLoginEnabled(boolean enabled) {
        this.loginDisabled = !enabled;
        loginButtonLayout.setEnabled(enabled);
    }

    /**
     * Unlike hideLoading, clickability is restored only when some loading view exists.
     */
    public void resetLoading() {
        if (loadingView != null) {
            loadingView.hide();
            loginButtonLayout.setClickable(true);
        } else {
            View loadingView = config.getCustomLoadingView();
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
                loginButtonLayout.setClickable(true);
            }
        }
    }

    /**
     * Shows nothing unless the hint toast is enabled. A Toast supplied by the config wins over the
     * default text, which is shown through the application context.
     */
    public void showHintToast(Context context) {
        if (context != null) {
            if (config.isEnableHintToast() && config.getHintToast() == null) {
                Toast.makeText(context.getApplicationContext(), "请点击同意协议", Toast.LENGTH_SHORT).show();
            } else if (config.isEnableHintToast() && config.getHintToast() != null) {
                config.getHintToast().show();
            }
        }
    }

    /**
     * The dialog needs an Activity, so any other context falls back to the toast.
     */
    public void showPrivacyTip(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (config.isEnablePrivacyCheckDialog()) {
                    showPrivacyDialog((Activity) context);
                } else {
                    showHintToast(context);
                }
            } else {
                showHintToast(context);
            }
        }
    }

    /**
     * The theme is looked up by name, and zero or a lookup failure uses the default constructor.
     * The privacy text is rebuilt in dialog mode with 15 dp side padding. Always returns true.
     */
    public boolean showPrivacyDialog(Activity activity) {
        Context context = activity.getApplicationContext();
        LoginDialog loginDialog = null;
        int dialogTheme = 0;
        try {
            dialogTheme = ResourceUtils.getStyleId(context,"ActivityDialogStyle");
        } catch (Throwable t) { }
        if(dialogTheme > 0) {
            loginDialog = new LoginDialog(activity,dialogTheme);
        }else {
            loginDialog = new LoginDialog(activity);
        }
        // The dialog is created just above, so isShowing is false here in practice.
        if (loginDialog != null && !loginDialog.isShowing()) {
            TextView textView = createPrivacyTextView(activity, config, operator, true);
            textView.setPadding(dipToPx(context, 15f), 0, dipToPx(context, 15f), 0);
            LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentLP.gravity = Gravity.CENTER;
            textView.setLayoutParams(contentLP);
            loginDialog.setContent(textView);
            loginDialog.setLoginClickListener(loginClickListener);
            loginDialog.show(activity, config);
        }
        return true;
    }

    /**
     * Marks the clause start and each bean's text as clickable. Offsets come from string lengths,
     * so the bean texts must be exactly what createPrivacyTextView appended, in the same order.
     */
    private static SpannableString buildPrivacySpan(final JVerifyUIConfig config, Operator operator, String str, String url, final Context context,final List<PrivacyBean> privacyBeanList) {
        SpannableString ss = new SpannableString(str);
        // Tapping the clause start toggles the checkbox found by tag under the root view. It does
        // nothing if no CheckBox carries the tag.
        ClickableSpan baseSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                View rootView = widget.getRootView();
                if (rootView == null) {
                    return;
                }
                View privacyCheckBox = rootView.findViewWithTag("com.zg.fusion.cb.privacy");
                if (!(privacyCheckBox instanceof CheckBox)) {
                    return;
                }
                CheckBox checkBox = (CheckBox) privacyCheckBox;
                checkBox.setChecked(!checkBox.isChecked());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(config.getClauseBaseColor());
            }
        };
        ss.setSpan(baseSpan, 0, config.getPrivacyClauseStart().length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        int i = 0,privacySum=privacyBeanList.size();
        int lenth = config.getPrivacyClauseStart().length();
        // lenth tracks where the current bean's text starts. Each span skips the separator.
        // Example: start length 4, separator length 1, text length 8 gives a span over 5 to 12,
        // and the next bean starts at 12.
        for (;i<privacySum;i++) {
            final PrivacyBean privacyBean = privacyBeanList.get(i);
            final int index = i;
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // Either hands the clause URL to an ACTION_VIEW intent from the given context,
                    // or opens it in a translucent in-app dialog titled with the name stripped of
                    // punctuation.
                    if (config.isOpenPrivacyInBrowser()) {
                        Uri uri = Uri.parse(privacyBean.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    } else {
                        final PrivacyWebDialog dialog = new PrivacyWebDialog(context, android.R.style.Theme_Translucent_NoTitleBar);
                        // Returning false leaves key handling, including Back, to the dialog's
                        // defaults.
                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                return false;
                            }
                        });
                        if (!dialog.isShowing()) {
                            dialog.applyConfig(config, context);
                            dialog.loadPage(privacyBean.getUrl(), removeSpecialChars(privacyBean.getName()));
                            LevelLogger.log(3,"privacy " + index + " clicked.");
                        }
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(config.isPrivacyUnderlineText());
                    ds.setColor(config.getClauseColor());
                }
            };
            int separatorLength = 0;
            if(privacyBean.getSeparator() != null) {
                separatorLength = privacyBean.getSeparator().length();
            }
            int privacyLenth = privacyBean.getText().length();
            ss.setSpan(clickableSpan, lenth + separatorLength, lenth + privacyLenth, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            lenth += (privacyLenth);
        }
        return ss;
    }

    /**
     * Removes every character in the ASCII and full-width punctuation class, then trims. Example:
     * "(Terms)!" becomes "Terms".
     */
    public static String removeSpecialChars(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}:;\\\\[\\\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？']";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * -1 and -2 pass through unchanged so MATCH_PARENT and WRAP_CONTENT survive conversion.
     * Otherwise it rounds by adding 0.5 before truncation: 49 dp at density 2.75 is 134.75 + 0.5,
     * giving 135. If resources are unavailable, the dp value is returned unscaled.
     */
    public static int dipToPx(Context context, float dipValue) {
        if(dipValue == -1 || dipValue == -2){
            return (int) dipValue;
        }
        float scale = 0;
        try {
            scale = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return (int) (dipValue);
        }
        return (int) (dipValue * scale + 0.5f);
    }

    public void stopVideo(Activity activity) {
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    public void resumeVideo(Activity activity) {
        if(videoView != null) {
            videoView.start();
        }
    }

    /**
     * Sets the video, shows a placeholder until rendering starts, and starts playback. The
     * placeholder is a configured image, or the first frame when none is given or the image fails.
     * Errors are logged, and returning true from onError marks them handled.
     */
    public static void playBackgroundVideo(final VideoBackgroundView videoView, Context context, String uri, String defaultImg) {
        if (videoView == null || TextUtils.isEmpty(uri)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        try {
            Uri videoUri = Uri.parse(uri);
            videoView.setVideoURI(videoUri);
            videoView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(defaultImg)) {
                setVideoFrameBackground(videoView, appContext, uri, videoUri);
            } else {
                try {
                    Drawable drawable = ResourceUtils.loadDrawable(defaultImg);
                    if (drawable != null) {
                        videoView.setBackgroundDrawable(drawable);
                    } else {
                        videoView.setBackgroundResource(ResourceUtils.getDrawableId(appContext, defaultImg));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    setVideoFrameBackground(videoView, appContext, uri, videoUri);
                }
            }
            videoView.start();
            JLog.debug("LoginUIHelper", "videoView:" + videoView);

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    JLog.debug("LoginUIHelper", "onCompletion:mp:" + mp);
                    videoView.start();
                    //循环播放
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            JLog.debug("LoginUIHelper", "onCompletion onInfo:mp:" + mp + ",what:" + what + ",extra:" + extra);
                            return false;
                        }
                    });
                }
            });

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is turned on once prepared. The placeholder background is cleared
                    // when the first video frame renders, revealing the video.
                    mp.setLooping(true);
                    JLog.debug("LoginUIHelper", "onPrepared:mp:" + mp);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            JLog.debug("LoginUIHelper", "onPrepared onInfo:mp:" + mp + ",what:" + what + ",extra:" + extra);
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                videoView.setBackgroundColor(Color.TRANSPARENT);
                            }
                            return true;
                        }
                    });
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    JLog.warn("LoginUIHelper", "onError:mp:" + mp + ",what:" + what + ",extra:" + extra);
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Network URIs are skipped. For local ones the retriever is always released in finally, and a
     * null frame still produces an empty BitmapDrawable background.
     */
    private static void setVideoFrameBackground(VideoBackgroundView videoView, Context context, String frameUri, Uri videoUri) {
        try {
            if (frameUri.startsWith("http://") || frameUri.startsWith("https://")) {
                //网络视频无法截取视频帧
                return;
            }
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            Bitmap bitmap = null;
            try {
                // 在获取前，设置文件路径
                media.setDataSource(context, videoUri);
                // 获取视频帧
                bitmap = media.getFrameAtTime();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    media.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                videoView.setBackground(drawable);
            } else {
                videoView.setBackgroundDrawable(drawable);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * TELECOM_ALT gets the same privacy clause as TELECOM but no slogan text.
     */
    public enum Operator {
        UNICOM,
        TELECOM,
        MOBILE,
        TELECOM_ALT;
    }

    /**
     * Image view whose animation is loaded by resource name and runs at constant speed through a
     * linear interpolator. show restarts the animation each time, and hide clears it.
     */
    static class LoadingView extends ImageView {
        private Animation animation = null;

        public LoadingView(Context context) {
            super(context);
            initAnimation(context);
        }

        protected void initAnimation(Context context) {
            int resId = ResourceUtils.getAnimId(context, "umcsdk_anim_loading");
            animation = AnimationUtils.loadAnimation(context, resId);
            animation.setInterpolator(new LinearInterpolator());
        }

        public void show() {
            this.setVisibility(View.VISIBLE);
            this.startAnimation(animation);
        }

        public void hide() {
            setVisibility(View.GONE);
            clearAnimation();
        }
    }
}
