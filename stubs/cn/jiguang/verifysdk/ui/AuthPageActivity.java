/*
 * Stand-in for the JVerification client SDK's (a one-tap phone sign-in service) auth page
 * activity. It does the host's part: it builds the page with the repo's LoginUIHelper from the
 * config registered under the login's ui id, shows the SIM's number masked, and answers the
 * login's VerifyListener once: 6000 with a token made from the carrier and the number when the
 * login button is tapped with the privacy box checked (unchecked: the helper's privacy tip shows
 * and nothing is answered), 6003 when the page cannot be built, 6002 when the page closes
 * without an answer (back, the nav back button, a custom view with finishFlag,
 * dismissLoginAuthActivity). Page events go to the login's AuthPageEventListener.
 */
package cn.jiguang.verifysdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jiguang.verifysdk.core.config.ConfigManager;
import cn.jiguang.verifysdk.model.CustomView;
import cn.jiguang.verifysdk.model.CustomViewListener;

import java.nio.charset.StandardCharsets;

public class AuthPageActivity extends Activity {
    /** The ids LoginUIHelper gives the nav bar back button and the login button. */
    private static final int ID_NAV_BACK = 1001;
    private static final int ID_LOGIN_BUTTON = 1007;
    private static final String PRIVACY_CHECKBOX_TAG = "com.zg.fusion.cb.privacy";

    /** The login in progress, from loginAuth until its page has closed. */
    private static Login current;

    private static class Login {
        int uiId;
        LoginSettings settings;
        VerifyListener listener;
        String number;
        String operator;
        boolean answered;
        AuthPageActivity page;

        void answer(int code, String content) {
            if (answered) {
                return;
            }
            answered = true;
            listener.onResult(code, content, operator);
        }

        void event(int cmd, String msg) {
            AuthPageEventListener eventListener = settings == null ? null : settings.getAuthPageEventListener();
            if (eventListener != null) {
                eventListener.onEvent(cmd, msg);
            }
        }
    }

    private Login login;
    private LoginUIHelper helper;

    public static void start(Context context, int uiId, LoginSettings settings, VerifyListener listener, String number, String operator) {
        if (current != null) {
            listener.onResult(6004, "login in progress", operator);
            return;
        }
        Login login = new Login();
        login.uiId = uiId;
        login.settings = settings;
        login.listener = listener;
        login.number = number;
        login.operator = operator;
        current = login;
        Intent intent = new Intent(context, AuthPageActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void dismiss() {
        Login login = current;
        if (login == null) {
            return;
        }
        if (login.page != null) {
            login.page.finish();
        } else {
            // The page has not come up yet: the login ends here.
            current = null;
            login.answer(6002, "user cancel login");
        }
    }

    /** Reports a page event (LevelLogger's levels are the event codes). */
    static void event(int cmd, String msg) {
        if (current != null) {
            current.event(cmd, msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login = current;
        if (login == null || login.page != null) {
            finish();
            return;
        }
        login.page = this;
        helper = new LoginUIHelper(operatorOf(login.operator), mask(login.number),
                ConfigManager.getInstance().getUIConfig(login.uiId).isPrivacyState(), login.uiId, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLoginClicked(v);
                    }
                }, null);
        helper.setCustomViewListener(new CustomViewListener() {
            @Override
            public void onCustomViewClicked(CustomView customView) {
                if (customView.clickCallback != null) {
                    customView.clickCallback.onClicked(AuthPageActivity.this, customView.view);
                }
                if (customView.finishFlag) {
                    finish();
                }
            }
        });
        if (!helper.initLoginUI(this)) {
            login.answer(6003, "load auth page failed");
            finish();
            return;
        }
        login.event(2, "login activity started.");
    }

    /**
     * The helper hands the same listener to the login button, the nav back button and the privacy
     * dialog's agree button.
     */
    private void onLoginClicked(View v) {
        if (v.getId() == ID_NAV_BACK) {
            finish();
            return;
        }
        CheckBox privacyBox = getWindow().getDecorView().findViewWithTag(PRIVACY_CHECKBOX_TAG);
        if (v.getId() != ID_LOGIN_BUTTON && privacyBox != null) {
            // Agreed in the privacy dialog.
            privacyBox.setChecked(true);
        }
        if (privacyBox != null && privacyBox.getVisibility() == View.VISIBLE && !privacyBox.isChecked()) {
            helper.showPrivacyTip(this);
            return;
        }
        login.event(8, "login button clicked.");
        helper.showLoading();
        String token = Base64.encodeToString((login.operator + ":" + login.number).getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        login.answer(6000, token);
        if (login.settings == null || login.settings.isAutoFinish()) {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isChangingConfigurations()) {
            close();
        } else if (login != null && login.page == this) {
            // A new page takes the login over.
            login.page = null;
        }
    }

    /** Ends the login of this page: a login not yet answered is cancelled. */
    private void close() {
        if (login == null || login.page != this) {
            return;
        }
        login.page = null;
        current = null;
        login.event(1, "login activity closed.");
        login.answer(6002, "user cancel login");
    }

    private static LoginUIHelper.Operator operatorOf(String operator) {
        switch (operator) {
            case "CM":
                return LoginUIHelper.Operator.MOBILE;
            case "CU":
                return LoginUIHelper.Operator.UNICOM;
            case "CT":
                return LoginUIHelper.Operator.TELECOM;
            default:
                return null;
        }
    }

    /** 13800138000 is shown as 138****8000. */
    private static String mask(String number) {
        if (number.length() < 8) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }
}
