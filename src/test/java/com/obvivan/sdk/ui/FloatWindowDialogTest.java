/*
 * Exercises the float window dialog end to end under Robolectric, against a local HTTP server on
 * port 18080. Each test registers a fresh account over HTTP, logs the game in through GFSDKPlugin,
 * waits for the float ball, and taps it to get the showing FloatWindowDialog. The tests then click
 * tabs and buttons and type into fields. They poll with await, which sleeps and idles the main
 * looper, until the UI or the server reaches the expected state. The server runs once for the
 * whole class, and the static windows are closed both before and after every test. The field name
 * holds the account made by the latest open call.
 */
package com.obvivan.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.floatball.FloatMenuView;
import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.StandInStart;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The float window (dialog 8), opened by a tap on the float ball after the game's login (the stand-in's isl 1). */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowDialogTest {
    /**
     * Short alias for View.VISIBLE, used by the many visibility checks below.
     */
    private static final int V = View.VISIBLE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built anew for each test in setUp; the plugin logs in against it and tapBall searches its
     * window for the float ball.
     */
    private AppActivity act;
    /**
     * Set by open to a fresh username; tests compare it with the shown name and log in with it.
     */
    private String name;

    @BeforeClass
    public static void startServer() throws Exception {
        // The key-value pairs are handed to the server once for the whole class, so every test
        // here runs with isl 1 and is_show_bind_phone 0.
        StandInStart.server("isl", "1", "is_show_bind_phone", "0");
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        act = StandInStart.ownAccount();
        // These flags and both user managers are static, so values left by an earlier test would
        // carry into this one; resetting them makes each test start logged out.
        NoticeConfig.isNotice = false;
        GfSDKConfig.isLoginCert = false;
        UserManager.getInstance().logout();
        GFUserManager.getInstance().logout();
        // Closing here as well as in tearDown means each test starts with no float ball and no
        // dialogs, whatever ran before it.
        closeWindows();
    }

    /**
     * The float window, the account dialogs and the float ball are static: a window left showing
     * keeps its pending layouts and frames into the environment of the next test. They are closed
     * while this test's application is still there.
     */
    @After
    public void tearDown() {
        closeWindows();
        // Idling after the close runs whatever main-looper work the closes posted, while this
        // test's application still exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removes the float ball, drops the float window singleton, then destroys the dialogs held by
     * ObvivanDialogManager.
     */
    private static void closeWindows() {
        FloatBallManager.getInstance().destoryFloat();
        FloatWindowDialog.DestoryInstance();
        ObvivanDialogManager.onDestory();
    }

    /**
     * Opens the window and checks the user panel. It then checks that each of the four tabs shows
     * only its own panel and loads its URL with the token, that the JavaScript bridge refreshes
     * the red dots, and that a touch beside the window closes it.
     */
    @Test
    public void tabsRedDotsPageBridgeAndClose() throws Exception {
        FloatWindowDialog fw = open();
        View user = fw.findViewById(R.id.obvivan_float_menu_user_info);
        assertEquals(V, user.getVisibility());
        // The name may not be filled in when the dialog first shows, so it is polled rather than
        // asserted at once.
        await(() -> name.equals(text(fw, R.id.tv_name)));
        assertEquals(GFSDKPlugin.getInstance().getVersion(), text(fw, R.id.tv_version));
        // On a freshly registered account the bind-phone dot is expected to show and the identify
        // label to be gone.
        assertEquals(V, fw.findViewById(R.id.iv_bind_phone_point).getVisibility());
        assertEquals(View.GONE, fw.findViewById(R.id.tv_identify).getVisibility());
        // notices: 2 welcome gifts, no forum message, no service answer
        View gift = fw.findViewById(R.id.iv_gift_point);
        View message = fw.findViewById(R.id.iv_message_point);
        View help = fw.findViewById(R.id.iv_help_point);
        // The gift dot waits on the notice data; the message and help dots are only checked once
        // it has arrived.
        await(() -> gift.getVisibility() == V);
        assertNotEquals(V, message.getVisibility());
        assertNotEquals(V, help.getVisibility());

        // The three arrays are parallel: index i gives a tab, its panel and its page URL, all in
        // the same order.
        int[] tabs = {R.id.layout_message, R.id.layout_social, R.id.layout_gift, R.id.layout_help};
        int[] panels = {R.id.obvivan_float_menu_message, R.id.obvivan_float_menu_social,
                R.id.obvivan_float_menu_gift, R.id.obvivan_float_menu_help};
        String[] urls = {Api.getFloatMessageUrl(), Api.getFloatCommunityUrl(), Api.getFloatGiftUrl(), Api.getFloatHelpUrl()};
        WebView web = null;
        // After each tab click, the inner loop checks all four entries. For example, at i = 2
        // (gift) only the gift panel is visible and only the gift tab is selected.
        for (int i = 0; i < 4; i++) {
            fw.findViewById(tabs[i]).performClick();
            for (int j = 0; j < 4; j++) {
                assertEquals(i == j, fw.findViewById(panels[j]).getVisibility() == V);
                assertEquals(i == j, fw.findViewById(tabs[j]).isSelected());
            }
            // While any tab is open, the user info panel is hidden.
            assertNotEquals(V, user.getVisibility());
            // web keeps the WebView of the last tab (help, i = 3) for the bridge part below; w is
            // an effectively final copy that the lambda can capture.
            WebView w = web = find(fw.findViewById(panels[i]), WebView.class);
            // The expected load is the tab's page URL followed by ?token= and the user's official
            // token.
            String page = urls[i] + "?token=" + UserManager.getInstance().getOfficialToken();
            await(() -> page.equals(shadowOf(w).getLastLoadedUrl()));
        }

        // the page asks, through its bridge, for the dots to be refreshed (events 105/106/107)
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(web).getJavascriptInterface(JavaScriptInterface.NAME);
        // Each dot is set to the opposite of its expected result, so every refresh call has to
        // change it: gift goes from hidden to shown, and message and help go from shown to hidden.
        gift.setVisibility(View.GONE);
        message.setVisibility(V);
        help.setVisibility(V);
        js.refreshGiftPoint();
        js.refreshMessagePoint();
        js.refreshServicePoint();
        await(() -> gift.getVisibility() == V && message.getVisibility() == View.GONE && help.getVisibility() == View.GONE);

        // a touch beside the window closes it; closed, it no longer listens to the page
        fw.findViewById(R.id.space).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The ACTION_DOWN at (1, 1) on the space view counts as a touch outside the panel and
        // dismisses the window.
        assertFalse(fw.isShowing());
        // getInstance(null) returning null shows that closing the window also cleared the
        // singleton.
        assertNull(FloatWindowDialog.getInstance(null));
        gift.setVisibility(View.GONE);
        js.refreshGiftPoint();
        // The check is that nothing changes, so there is no condition to await; settle idles for a
        // fixed 20 rounds of 25 ms before gift is checked.
        settle();
        assertEquals(View.GONE, gift.getVisibility());
    }

    /**
     * The cases run in order against the same form. Each row holds the old, new and confirm
     * password and the toast expected after submit. The first five fail one check each, and the
     * last succeeds. After that the user panel is back and the server accepts newpass1.
     */
    @Test
    public void changePasswordChecksThenSaves() throws Exception {
        FloatWindowDialog fw = open();
        fw.findViewById(R.id.layout_change_password).performClick();
        assertEquals(V, fw.findViewById(R.id.obvivan_float_menu_change_password).getVisibility());
        String[][] cases = {{"", "", "", "请输入原密码"}, {"pass123", "", "", "请输入新密码"},
                {"pass123", "newpass1", "", "请确认新密码"}, {"pass123", "newpass1", "newpass2", "新密码和确认密码不一致"},
                {"wrong12", "newpass1", "newpass1", "原密码错误"}, {"pass123", "newpass1", "newpass1", "修改密码成功"}};
        for (String[] c : cases) {
            // All three fields are retyped every round so that no value from the previous case is
            // left behind.
            type(fw, R.id.edit_original_password, c[0]);
            type(fw, R.id.edit_new_password, c[1]);
            type(fw, R.id.edit_confirm_password, c[2]);
            fw.findViewById(R.id.tv_change_password_submit).performClick();
            await(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertEquals(V, fw.findViewById(R.id.obvivan_float_menu_user_info).getVisibility());
        assertNotEquals(V, fw.findViewById(R.id.obvivan_float_menu_change_password).getVisibility());
        assertTrue(logsIn(name, "newpass1"));
    }

    /**
     * Renames the user through the edit dialog, checks the new name survives a rebuilt window,
     * then switches account.
     */
    @Test
    public void nicknameThenSwitchAccount() throws Exception {
        FloatWindowDialog fw = open();
        await(() -> name.equals(text(fw, R.id.tv_name)));
        fw.findViewById(R.id.layout_edit_name).performClick();
        // The nickname editor is the latest dialog; its EditText is found by searching the
        // dialog's decor view.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = find(edit.getWindow().getDecorView(), EditText.class);
        assertEquals(name, input.getText().toString());
        input.setText("新的昵称一二三四五六七");
        // Eleven characters are typed and ten are kept, so the field caps the nickname at ten
        // characters.
        assertEquals("新的昵称一二三四五六", input.getText().toString());
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "修改昵称成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("新的昵称一二三四五六", text(fw, R.id.tv_name));
        // kept by the server: a new float window shows it
        FloatWindowDialog.DestoryInstance();
        FloatWindowDialog again = tapBall();
        await(() -> "新的昵称一二三四五六".equals(text(again, R.id.tv_name)));

        // The tap raises a confirm dialog whose neutral button is pressed. Afterwards the login
        // dialog shows, the float window and the ball are gone, and the user is logged out.
        again.findViewById(R.id.layout_switch_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> LoginDialog.getInstance(null) != null && LoginDialog.getInstance(null).isShowing());
        assertFalse(again.isShowing());
        assertNull(FloatWindowDialog.getInstance(null));
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(FloatBallManager.getInstance().isShow());
    }

    /**
     * Binds one phone number, then changes it to a second one. The phone numbers use the prefixes
     * 13 and 15 plus the remainder of nanoTime modulo 10^9, so each run uses new numbers. Finally
     * it checks that the server logs in with the second number and pass123.
     */
    @Test
    public void bindThenChangePhone() throws Exception {
        FloatWindowDialog fw = open();
        String first = "13" + System.nanoTime() % 1000000000L;
        String second = "15" + System.nanoTime() % 1000000000L;
        bindPhone(fw, first, null);
        // a phone is bound: changing it also takes a code sent to that one
        bindPhone(fw, second, first);
        assertTrue(logsIn(second, "pass123"));
    }

    /**
     * Fills in and submits the bind-phone panel. When bound is non-null, a phone is already bound,
     * and the extra code sent to that phone is also fetched and typed.
     */
    private void bindPhone(FloatWindowDialog fw, String phone, String bound) throws Exception {
        // Clearing old toasts makes sure the success toast awaited below comes from this bind and
        // not from the one before.
        ShadowToast.reset();
        fw.findViewById(R.id.layout_bind_phone).performClick();
        // The panel is ready once it is visible and its country code shows +86.
        await(() -> fw.findViewById(R.id.obvivan_float_menu_bind_phone).getVisibility() == V
                && "+86".equals(text(fw, R.id.obvivan_sms_config_text)));
        type(fw, R.id.edit_phone, phone);
        fw.findViewById(R.id.tv_send_code).performClick();
        // The code is read back from the server, which returns null until one has been sent to
        // that phone.
        await(() -> StandInServer.smsCode(phone) != null);
        // The origin-code row must show exactly when a phone is already bound.
        assertEquals(bound != null, fw.findViewById(R.id.layout_origin_code).getVisibility() == V);
        if (bound != null) {
            fw.findViewById(R.id.tv_send_origin_code).performClick();
            await(() -> StandInServer.smsCode(bound) != null);
            type(fw, R.id.edit_origin_code, StandInServer.smsCode(bound));
        }
        type(fw, R.id.edit_code, StandInServer.smsCode(phone));
        fw.findViewById(R.id.tv_bind_phone_submit).performClick();
        await(() -> "绑定手机号成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(V, fw.findViewById(R.id.obvivan_float_menu_user_info).getVisibility());
    }

    /**
     * Registers a new account by posting JSON to register-inner, expecting HTTP 200. It saves that
     * account as the last user with auto login on and lets two seconds of main-looper time pass.
     * It then logs the game in, waits for the ball and taps it.
     */
    private FloatWindowDialog open() throws Exception {
        name = "j" + System.nanoTime() % 1000000000L;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/sdk/user/register-inner").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"username\":\"" + name + "\",\"password\":\"pass123\"}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        UserDateCacheUtil.saveLoginUser(app, name, "pass123", GfSDKConfig.HH_SDK_HOST);
        UserDateCacheUtil.setCanAutoLogin(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GFSDKPlugin.getInstance().login(act);
        // The idleFor inside the condition advances the looper clock by 100 ms each round, which
        // the plain idle in await does not, so delayed tasks get to run.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return FloatBallManager.getInstance().isShow();
        });
        return tapBall();
    }

    /** Whether the stand-in lets this account in. */
    private static boolean logsIn(String username, String password) throws Exception {
        // Posts the credentials to the login path. The scanner's \A delimiter makes next() return
        // the whole body as one token, and the result is true when that body starts with
        // {"code":0.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/sdk/user/login").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"username\":\"" + username + "\",\"password\":\"" + password + "\"}").getBytes("UTF-8"));
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().startsWith("{\"code\":0");
    }

    /**
     * Finds the FloatMenuView in the activity's window; its parent row has two children. The other
     * child is at index 1 minus the menu's index (menu at 0 gives 1, menu at 1 gives 0), and that
     * child's first child is clicked as the ball.
     */
    private FloatWindowDialog tapBall() {
        View menu = find(act.getWindow().getDecorView(), FloatMenuView.class);
        ViewGroup row = (ViewGroup) menu.getParent();
        ((ViewGroup) row.getChildAt(1 - row.indexOfChild(menu))).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FloatWindowDialog.getInstance(null).isShowing());
        return FloatWindowDialog.getInstance(null);
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, in
     * pre-order; it returns null if there is none.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the text of the TextView with the given id in the dialog.
     */
    private static String text(FloatWindowDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Sets text straight into the field without key events, standing in for typing.
     */
    private static void type(FloatWindowDialog d, int id, String s) {
        ((TextView) d.findViewById(id)).setText(s);
    }

    /**
     * Takes about half a second: 20 rounds of a 25 ms real sleep, each followed by running the
     * main looper's queued tasks.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls up to 400 times, sleeping 25 ms each time so that background threads such as network
     * calls can progress, then idles the main looper. That gives about 10 seconds in all; the
     * final assert turns a timeout into a test failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
