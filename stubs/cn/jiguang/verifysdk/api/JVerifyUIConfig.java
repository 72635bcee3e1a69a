/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) JVerifyUIConfig:
 * how the auth page looks, set through the Builder. A value of -1 for an offset or margin means
 * "not set" (the page centres or anchors to the other edge); -1 and -2 as sizes mean match parent
 * and wrap content. Nothing in the repo sets the nav bar, logo, slogan or check-dialog values, so
 * they keep their defaults.
 */
package cn.jiguang.verifysdk.api;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import cn.jiguang.verifysdk.model.CustomView;

import java.util.ArrayList;
import java.util.List;

public class JVerifyUIConfig {
    private String authBGGifPath = null;
    private String authBGImgPath = null;
    private String authBGVideoImgPath = null;
    private String authBGVideoPath = null;
    private boolean statusBarHidden = false;
    private boolean starusBarTransparent = false;
    private boolean statusBarColorWithNav = false;
    private boolean statusBarDarkMode = false;
    private boolean virtualButtonTransparent = false;
    private int virtualButtonColor = 0xFF000000;
    private boolean navBarDarkMode = false;
    private boolean virtualButtonHidden = false;
    private boolean dialogMode = false;
    private int dialogWidth = -1;
    private int dialogHeight = -1;
    private int dialogOffsetX = 0;
    private int dialogOffsetY = 0;
    private boolean dialogBottom = false;
    private float dimAmount = 0.5f;
    private int navColor = 0xFF3973FF;
    private String navText = "登录";
    private int navTextColor = 0xFFFFFFFF;
    private int navTextSize = 16;
    private boolean navTextBold = false;
    private boolean navTransparent = false;
    private boolean navHidden = false;
    private boolean navReturnBtnHidden = false;
    private String navReturnImgPath = "umcsdk_return_bg";
    private int navReturnBtnWidth = 25;
    private int navReturnBtnHeight = 25;
    private int navReturnBtnOffsetX = 12;
    private int navReturnBtnOffsetY = -1;
    private int navReturnBtnRightOffsetX = -1;
    private boolean logoHidden = false;
    private String logoResName = null;
    private int logoWidth = 70;
    private int logoHeight = 70;
    private int logoOffsetX = -1;
    private int logoOffsetY = 50;
    private int logoOffsetBottomY = -1;
    private int numberColor = 0xFF333333;
    private int numberSize = 18;
    private boolean numberTextBold = false;
    private int numberFieldWidth = -2;
    private int numberFieldHeight = -2;
    private int numberOffsetX = -1;
    private int numFieldOffsetY = 184;
    private int numberFieldOffsetBottomY = -1;
    private boolean sloganHidden = false;
    private int sloganTextColor = 0xFFA8A8A8;
    private int sloganTextSize = 10;
    private boolean sloganTextBold = false;
    private int sloganOffsetX = -1;
    private int sloganOffsetY = 224;
    private int sloganBottomOffsetY = -1;
    private String logBtnText = "本机号码一键登录";
    private int logBtnTextColor = 0xFFFFFFFF;
    private int logBtnTextSize = 16;
    private boolean logBtnTextBold = false;
    private int logBtnWidth = 300;
    private int logBtnHeight = 45;
    private int logBtnOffsetX = -1;
    private int logBtnOffsetY = 254;
    private int logBtnBottomOffsetY = -1;
    private String logBtnBackgroundPath = "umcsdk_login_btn_bg";
    private List<PrivacyBean> privacyBeanList = new ArrayList<>();
    private String privacyClauseStart = "登录即同意";
    private String privacyClauseEnd = "并授权获取本机号码";
    private int clauseBaseColor = 0xFFA8A8A8;
    private int clauseColor = 0xFF3973FF;
    private String checkedImgPath = "umcsdk_check_image";
    private String uncheckedImgPath = "umcsdk_uncheck_image";
    private boolean privacyState = false;
    private int privacyCheckboxSize = 13;
    private boolean privacyCheckboxHidden = false;
    private boolean privacyCheckboxInCenter = false;
    private int[] privacyCheckboxMargin = new int[]{0, 0, 0, 0};
    private int privacyTextSize = 10;
    private boolean privacyTextBold = false;
    private int privacyTextWidth = -1;
    private boolean privacyWithBookTitleMark = false;
    private boolean privacyUnderlineText = false;
    private boolean privacyTextGravityCenter = false;
    private int privacyOffsetX = -1;
    private int privacyOffsetY = 28;
    private int privacyTopOffsetY = -1;
    private int privacyMarginT = -1;
    private int privacyMarginB = -1;
    private int privacyMarginL = -1;
    private int privacyMarginR = -1;
    private boolean openPrivacyInBrowser = false;
    private boolean enablePrivacyCheckDialog = false;
    private int privacyCheckDialogContentTextSize = 12;
    private int privacyCheckDialogContentTextGravity = Gravity.CENTER;
    private boolean enableHintToast = false;
    private Toast hintToast = null;
    private View customLoadingView = null;
    private Animation loadingAnimation = null;
    private List<CustomView> customViews = new ArrayList<>();
    private List<CustomView> bottomViewList = new ArrayList<>();
    private View.OnClickListener jVerifyLoginBtClickListener = null;

    private JVerifyUIConfig() {
    }

    public String getAuthBGGifPath() { return authBGGifPath; }
    public String getAuthBGImgPath() { return authBGImgPath; }
    public String getAuthBGVideoImgPath() { return authBGVideoImgPath; }
    public String getAuthBGVideoPath() { return authBGVideoPath; }
    public boolean isStatusBarHidden() { return statusBarHidden; }
    public boolean isStarusBarTransparent() { return starusBarTransparent; }
    public boolean isStatusBarColorWithNav() { return statusBarColorWithNav; }
    public boolean isStatusBarDarkMode() { return statusBarDarkMode; }
    public boolean isVirtualButtonTransparent() { return virtualButtonTransparent; }
    public int getVirtualButtonColor() { return virtualButtonColor; }
    public boolean isNavBarDarkMode() { return navBarDarkMode; }
    public boolean isVirtualButtonHidden() { return virtualButtonHidden; }
    public boolean isDialogMode() { return dialogMode; }
    public int getDialogWidth() { return dialogWidth; }
    public int getDialogHeight() { return dialogHeight; }
    public int getDialogOffsetX() { return dialogOffsetX; }
    public int getDialogOffsetY() { return dialogOffsetY; }
    public boolean isDialogBottom() { return dialogBottom; }
    public float getDimAmount() { return dimAmount; }
    public int getNavColor() { return navColor; }
    public String getNavText() { return navText; }
    public int getNavTextColor() { return navTextColor; }
    public int getNavTextSize() { return navTextSize; }
    public boolean isNavTextBold() { return navTextBold; }
    public boolean isNavTransparent() { return navTransparent; }
    public boolean isNavHidden() { return navHidden; }
    public boolean isNavReturnBtnHidden() { return navReturnBtnHidden; }
    public String getNavReturnImgPath() { return navReturnImgPath; }
    public int getNavReturnBtnWidth() { return navReturnBtnWidth; }
    public int getNavReturnBtnHeight() { return navReturnBtnHeight; }
    public int getNavReturnBtnOffsetX() { return navReturnBtnOffsetX; }
    public int getNavReturnBtnOffsetY() { return navReturnBtnOffsetY; }
    public int getNavReturnBtnRightOffsetX() { return navReturnBtnRightOffsetX; }
    public boolean isLogoHidden() { return logoHidden; }
    public String getLogoResName() { return logoResName; }
    public int getLogoWidth() { return logoWidth; }
    public int getLogoHeight() { return logoHeight; }
    public int getLogoOffsetX() { return logoOffsetX; }
    public int getLogoOffsetY() { return logoOffsetY; }
    public int getLogoOffsetBottomY() { return logoOffsetBottomY; }
    public int getNumberColor() { return numberColor; }
    public int getNumberSize() { return numberSize; }
    public boolean isNumberTextBold() { return numberTextBold; }
    public int getNumberFieldWidth() { return numberFieldWidth; }
    public int getNumberFieldHeight() { return numberFieldHeight; }
    public int getNumberOffsetX() { return numberOffsetX; }
    public int getNumFieldOffsetY() { return numFieldOffsetY; }
    public int getNumberFieldOffsetBottomY() { return numberFieldOffsetBottomY; }
    public boolean isSloganHidden() { return sloganHidden; }
    public int getSloganTextColor() { return sloganTextColor; }
    public int getSloganTextSize() { return sloganTextSize; }
    public boolean isSloganTextBold() { return sloganTextBold; }
    public int getSloganOffsetX() { return sloganOffsetX; }
    public int getSloganOffsetY() { return sloganOffsetY; }
    public int getSloganBottomOffsetY() { return sloganBottomOffsetY; }
    public String getLogBtnText() { return logBtnText; }
    public int getLogBtnTextColor() { return logBtnTextColor; }
    public int getLogBtnTextSize() { return logBtnTextSize; }
    public boolean isLogBtnTextBold() { return logBtnTextBold; }
    public int getLogBtnWidth() { return logBtnWidth; }
    public int getLogBtnHeight() { return logBtnHeight; }
    public int getLogBtnOffsetX() { return logBtnOffsetX; }
    public int getLogBtnOffsetY() { return logBtnOffsetY; }
    public int getLogBtnBottomOffsetY() { return logBtnBottomOffsetY; }
    public String getLogBtnBackgroundPath() { return logBtnBackgroundPath; }
    public List<PrivacyBean> getPrivacyBeanList() { return privacyBeanList; }
    public String getPrivacyClauseStart() { return privacyClauseStart; }
    public String getPrivacyClauseEnd() { return privacyClauseEnd; }
    public int getClauseBaseColor() { return clauseBaseColor; }
    public int getClauseColor() { return clauseColor; }
    public String getCheckedImgPath() { return checkedImgPath; }
    public String getUncheckedImgPath() { return uncheckedImgPath; }
    public boolean isPrivacyState() { return privacyState; }
    public int getPrivacyCheckboxSize() { return privacyCheckboxSize; }
    public boolean isPrivacyCheckboxHidden() { return privacyCheckboxHidden; }
    public boolean isPrivacyCheckboxInCenter() { return privacyCheckboxInCenter; }
    public int[] getPrivacyCheckboxMargin() { return privacyCheckboxMargin; }
    public int getPrivacyTextSize() { return privacyTextSize; }
    public boolean isPrivacyTextBold() { return privacyTextBold; }
    public int getPrivacyTextWidth() { return privacyTextWidth; }
    public boolean isPrivacyWithBookTitleMark() { return privacyWithBookTitleMark; }
    public boolean isPrivacyUnderlineText() { return privacyUnderlineText; }
    public boolean isPrivacyTextGravityCenter() { return privacyTextGravityCenter; }
    public int getPrivacyOffsetX() { return privacyOffsetX; }
    public int getPrivacyOffsetY() { return privacyOffsetY; }
    public int getPrivacyTopOffsetY() { return privacyTopOffsetY; }
    public int getPrivacyMarginT() { return privacyMarginT; }
    public int getPrivacyMarginB() { return privacyMarginB; }
    public int getPrivacyMarginL() { return privacyMarginL; }
    public int getPrivacyMarginR() { return privacyMarginR; }
    public boolean isOpenPrivacyInBrowser() { return openPrivacyInBrowser; }
    public boolean isEnablePrivacyCheckDialog() { return enablePrivacyCheckDialog; }
    public int getPrivacyCheckDialogContentTextSize() { return privacyCheckDialogContentTextSize; }
    public int getPrivacyCheckDialogContentTextGravity() { return privacyCheckDialogContentTextGravity; }
    public boolean isEnableHintToast() { return enableHintToast; }
    public Toast getHintToast() { return hintToast; }
    public View getCustomLoadingView() { return customLoadingView; }
    public Animation getLoadingAnimation() { return loadingAnimation; }
    public List<CustomView> getCustomViews() { return customViews; }
    public List<CustomView> getBottomViewList() { return bottomViewList; }
    public View.OnClickListener getjVerifyLoginBtClickListener() { return jVerifyLoginBtClickListener; }

    public static class Builder {
        private final JVerifyUIConfig config = new JVerifyUIConfig();

        public Builder setAuthBGImgPath(String path) {
            config.authBGImgPath = path;
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            config.logoHidden = hidden;
            return this;
        }

        public Builder setNumberColor(int color) {
            config.numberColor = color;
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            config.numFieldOffsetY = offsetY;
            return this;
        }

        public Builder setNumberSize(Number size) {
            config.numberSize = size.intValue();
            return this;
        }

        public Builder setLogBtnText(String text) {
            config.logBtnText = text;
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            config.logBtnTextColor = color;
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            config.logBtnOffsetY = offsetY;
            return this;
        }

        public Builder setLogBtnWidth(int width) {
            config.logBtnWidth = width;
            return this;
        }

        public Builder setLogBtnHeight(int height) {
            config.logBtnHeight = height;
            return this;
        }

        public Builder setLogBtnImgPath(String path) {
            config.logBtnBackgroundPath = path;
            return this;
        }

        public Builder setPrivacyNameAndUrlBeanList(List<PrivacyBean> beans) {
            config.privacyBeanList = beans;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int clauseColor) {
            config.clauseBaseColor = baseColor;
            config.clauseColor = clauseColor;
            return this;
        }

        public Builder setUncheckedImgPath(String path) {
            config.uncheckedImgPath = path;
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            config.checkedImgPath = path;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            config.privacyState = checked;
            return this;
        }

        public Builder setPrivacyCheckboxSize(int size) {
            config.privacyCheckboxSize = size;
            return this;
        }

        public Builder setPrivacyCheckboxHidden(boolean hidden) {
            config.privacyCheckboxHidden = hidden;
            return this;
        }

        public Builder setPrivacyTextSize(int size) {
            config.privacyTextSize = size;
            return this;
        }

        public Builder setPrivacyTextWidth(int width) {
            config.privacyTextWidth = width;
            return this;
        }

        public Builder setPrivacyWithBookTitleMark(boolean withMark) {
            config.privacyWithBookTitleMark = withMark;
            return this;
        }

        public Builder setPrivacyTopOffsetY(int offsetY) {
            config.privacyTopOffsetY = offsetY;
            return this;
        }

        public Builder setPrivacyMarginL(int margin) {
            config.privacyMarginL = margin;
            return this;
        }

        public Builder setPrivacyMarginR(int margin) {
            config.privacyMarginR = margin;
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            config.sloganHidden = hidden;
            return this;
        }

        /**
         * Turns the auth page into a dialog of width x height dp, moved by the offsets (the y
         * offset only when not at the bottom).
         */
        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean isBottom) {
            config.dialogMode = true;
            config.dialogWidth = width;
            config.dialogHeight = height;
            config.dialogOffsetX = offsetX;
            config.dialogOffsetY = offsetY;
            config.dialogBottom = isBottom;
            return this;
        }

        public Builder setLoadingView(View view, Animation animation) {
            config.customLoadingView = view;
            config.loadingAnimation = animation;
            return this;
        }

        /**
         * The toast is shown instead of logging in while the privacy box is unchecked.
         */
        public Builder enableHintToast(boolean enable, Toast toast) {
            config.enableHintToast = enable;
            config.hintToast = toast;
            return this;
        }

        /**
         * Adds a view to the page's content; with finishFlag a tap also closes the page.
         */
        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            config.customViews.add(new CustomView(view, false, finishFlag, callback));
            return this;
        }

        public JVerifyUIConfig build() {
            return config;
        }
    }
}
