/*
 * Drives the zg login screens end to end under Robolectric, against a local StandInServer that
 * answers the SDK's requests. Each test starts a login through FusionSdk.loginWorker on a plain
 * game activity and captures the ZgLoginActivity intent it launches. It then builds that activity
 * and clicks, types and waits on the fragments it shows. The login's callbacks append to calls:
 * "ok" for a success and the failure code for a failure, so the list's size and order show how
 * many logins ended and how. setUp clears the init flags and the singletons' cached helper and
 * account list so each test starts like a fresh process.
 */
package com.zg.sdk.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvivan.sdkplugin.StandInStart;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.FusionSdk;
import com.zg.fusion.init.FusionInitializer;
import com.zg.sdk.bean.user.ZgUserAccountInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.user.ZgUserAccountModule;
import com.zg.sdk.user.ZgUserManager;
import com.zg.sdk.user.login.account.AccountLoginFragment;
import com.zg.sdk.user.login.auto.AutoLoginFragment;
import com.zg.sdk.user.login.bind.BindPhoneFragment;
import com.zg.sdk.user.login.choose.ChooseLoginTypeFragment;
import com.zg.sdk.user.login.phone.PhoneLoginFragment;
import com.zg.sdk.user.login.quick.QuickPhoneLoginFragment;
import com.zg.sdk.user.login.realname.RealNameFragment;
import com.zg.sdk.user.login.register.account.AccountRealNameRegisterFragment;
import com.zg.sdk.user.login.register.account.AccountRegisterFragment;
import com.zg.sdk.user.login.register.phone.PhoneRealNameRegisterFragment;
import com.zg.sdk.user.login.register.phone.PhoneRegisterFragment;
import com.zg.sdk.user.login.register.quick.QuickRegisterFragment;
import com.zg.sdk.utils.ZgSP;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jiguang.verifysdk.ui.AuthPageActivity;
import stub.server.StandInServer;

/**
 * The zg login screens as the game reaches them: FusionSdk.loginWorker → channel Zg →
 * ZgUserManager.login → ZgLoginHelper → ZgLoginActivity, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZgLoginActivityTest {
    /**
     * An 18-digit identity number used for every real-name form that must succeed;
     * LoginPresenterRulesTest accepts the same value locally.
     */
    private static final String ID = "110101199001011234";
    /**
     * JUnit builds a new instance per test, so this starts empty in each test; only the callbacks
     * wired in startLogin add to it.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The host activity the login is started from; its shadow records the intent that opens the
     * login screen.
     */
    private Activity game;
    /**
     * Set as a side effect inside startLogin's wait condition; open() rebuilds the login activity
     * from this same intent, so reopening continues the same pending login.
     */
    private Intent screen;
    /**
     * The login activity open() built most recently; frag, view, text, type and click all look
     * through it.
     */
    private ZgLoginActivity act;

    /**
     * The server is static and shared by every test, so it is stopped once after the class;
     * server() restarts it with new settings as needed.
     */
    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * server() runs first so the cleared init flags are already in place when FusionSdk.onCreate
     * and the next login run.
     */
    @Before
    public void setUp() throws Exception {
        // a fresh process: no login running, no accounts read yet; no SIM, so no one-tap login
        server();
        set(ZgUserManager.getInstance(), "loginHelper", null);
        set(ZgUserAccountModule.getInstance(), "accountList", null);
        // setup() takes the activity through create, start and resume, so the SDK gets a live
        // activity to launch screens from.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        FusionSdk.getInstance().onCreate(game);
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
    }

    @Test
    public void firstScreenFollowsSavedAccountsAndFirstLoad() {
        // With nothing saved, the chooser is the first screen.
        login();
        assertTrue(frag() instanceof ChooseLoginTypeFragment);
        ZgUserAccountModule.getInstance().saveAccountInfo(new ZgUserAccountInfo("saved001", "pass123"));
        // first load of the app: a saved account is not used
        assertTrue(open() instanceof ChooseLoginTypeFragment);
        ZgSP.putBoolean("key_app_first_load", false);
        assertTrue(open() instanceof AutoLoginFragment);
        assertEquals("saved001", text("tv_account_name"));
        // the newest account has no password: account login with it filled in
        ZgUserAccountModule.getInstance().saveAccountInfo(new ZgUserAccountInfo("saved002", ""));
        assertTrue(open() instanceof AccountLoginFragment);
        assertEquals("saved002", text("et_account"));
        // Opening and reopening screens alone never ends the login, so no callback has fired.
        assertEquals(0, calls.size());
    }

    @Test
    public void accountLoginShowsTheServersErrorThenLogsIn() throws Exception {
        // Creates a real-named account without a phone directly on the server, before any login
        // screen exists.
        String name = register();
        login();
        click("btn_account_login");
        type("et_account", name);
        type("et_pwd", "wrong99");
        click("btn_login_now");
        // The agreement is checked locally, before any request: the toast comes at once, with no
        // waitFor needed.
        assertEquals("请先同意用户协议哦", ShadowToast.getTextOfLatestToast());
        click("cb_agreement");
        click("btn_login_now");
        // The server's refusal arrives on a background reply, so the test polls for the toast and
        // the account page stays in place.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(frag() instanceof AccountLoginFragment);
        type("et_pwd", "pass123");
        click("btn_login_now");
        // verified, no phone: the bind-phone prompt (mode 1, skippable) comes once a day
        waitFor(() -> frag() instanceof BindPhoneFragment);
        click("iv_close");
        // Closing the skippable prompt completes the login with exactly one success callback.
        waitFor(() -> calls.size() == 1);
        assertEquals("[ok]", calls.toString());
        assertEquals(name, ZgUserManager.getInstance().getUserInfo().getName());
        // The account is saved asynchronously, and with the password that worked, not the wrong
        // one typed first.
        waitFor(() -> !ZgUserAccountModule.getInstance().getAccountList().isEmpty());
        assertEquals("pass123", ZgUserAccountModule.getInstance().getAccountList().get(0).getPassword());
    }

    @Test
    public void savedAccountListPicksAndDeletes() {
        // pick0002 is saved last and has no password, so the first screen is the account login
        // page.
        ZgUserAccountModule.getInstance().saveAccountInfo(new ZgUserAccountInfo("pick0001", "pw0001"));
        ZgUserAccountModule.getInstance().saveAccountInfo(new ZgUserAccountInfo("pick0002", ""));
        ZgSP.putBoolean("key_app_first_load", false);
        login();
        click("iv_select_account");
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(FusionResUtil.getInstance().getIdByName("rv_content"));
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 holds pick0001, the earlier save, so the list is newest first; picking it
        // fills both fields and closes the popup.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("pick0001 pw0001", text("et_account") + " " + text("et_pwd"));
        assertFalse(pop.isShowing());
        click("iv_select_account");
        // The popup is shown again but list is the same ListView; deleting pick0001, the account
        // currently filled in, also clears both fields.
        list.getAdapter().getView(1, null, list).findViewById(FusionResUtil.getInstance().getIdByName("iv_delete")).performClick();
        // the deleted account leaves the fields and the device
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("", text("et_account") + text("et_pwd"));
        waitFor(() -> ZgUserAccountModule.getInstance().getAccountList().size() == 1);
        assertEquals("pick0002", ZgUserAccountModule.getInstance().getAccountList().get(0).getAccount());
    }

    @Test
    public void helpAndFindPasswordShowTheKefuDialog() {
        // the init's kefu URL names the WeChat account
        login();
        click("tv_help");
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(((TextView) help.findViewById(FusionResUtil.getInstance().getIdByName("tv_wx_number"))).getText().toString().contains("zgkefu01"));
        // The connect button copies the account name to the clipboard, checked next.
        help.findViewById(FusionResUtil.getInstance().getIdByName("btn_connect_kefu")).performClick();
        ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("zgkefu01", clip.getPrimaryClip().getItemAt(0).getText().toString());
        help.dismiss();
        click("btn_account_login");
        click("tv_find_back_pwd");
        // The find-password link reshows the same Dialog instance that was dismissed, so the old
        // reference reports showing again.
        assertTrue(help.isShowing());
    }

    @Test
    public void phoneLoginWithTheSmsCode() {
        String phone = phone();
        login();
        click("btn_phone_login");
        assertTrue(frag() instanceof PhoneLoginFragment);
        type("et_phone", phone);
        click("tv_get_code");
        // The countdown text ending in 秒 shows that the send-code request was answered.
        waitFor(() -> text("tv_get_code").endsWith("秒"));
        // Picks a code that cannot match: if the server's code is 000000 it types 111111,
        // otherwise 000000.
        type("et_code", "000000".equals(StandInServer.smsCode(phone)) ? "111111" : "000000");
        click("cb_agreement");
        click("btn_login_now");
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type("et_code", StandInServer.smsCode(phone));
        click("btn_login_now");
        // a new, not real-named user: the forced real-name page, then done (the phone is bound)
        waitFor(() -> frag() instanceof RealNameFragment);
        realName();
        waitFor(() -> calls.size() == 1);
        assertEquals("[ok]", calls.toString());
        // A phone login leaves the phone set on the user, so no bind-phone page follows the
        // real-name page.
        assertEquals(phone, ZgUserManager.getInstance().getUserInfo().getPhone());
    }

    @Test
    public void accountRegisterLeadsToTheForcedRealNamePage() {
        // A prefix plus up to eight digits of nanoTime gives each run a name the server has not
        // seen.
        String name = "ar" + System.nanoTime() % 100000000;
        login();
        click("btn_account_login");
        click("tv_account_register");
        assertTrue(frag() instanceof AccountRegisterFragment);
        type("et_account", name);
        type("et_pwd", "pass123");
        click("cb_agreement");
        click("btn_register");
        waitFor(() -> frag() instanceof RealNameFragment);
        // forced: no close button, back stays here, the server's refusal is shown
        assertEquals(View.GONE, view("iv_close").getVisibility());
        // Back is pressed and the looper drained; the forced page neither pops nor lets the
        // activity finish.
        act.onBackPressed();
        idle();
        assertTrue(frag() instanceof RealNameFragment && !act.isFinishing());
        type("et_name", "张三");
        // An 18-digit number with month 13; the refusal arrives as a server toast and the page
        // stays for a second try.
        type("et_id_number", "110101199013011234");
        click("btn_commit");
        waitFor(() -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        realName();
        waitFor(() -> frag() instanceof BindPhoneFragment);
        click("iv_close");
        waitFor(() -> calls.size() == 1);
        assertEquals(name, ZgUserManager.getInstance().getUserInfo().getName());
        // After the commit the user info carries real-name status "1".
        assertEquals("1", ZgUserManager.getInstance().getUserInfo().getRealNameStatus());
    }

    @Test
    public void accountRealNameRegisterThenBindPhone() throws Exception {
        String name = "rr" + System.nanoTime() % 100000000;
        // Restarts the server with this setting and clears the init flags, so the next login
        // re-inits and reads it.
        server("reg_ui_cfg", "1");
        login();
        // with the real-name register UI, quick register is the account + real-name form
        click("btn_quick_register");
        assertTrue(frag() instanceof AccountRealNameRegisterFragment);
        type("et_account", name);
        type("et_pwd", "pass123");
        type("et_name", "张三");
        type("et_id_number", ID);
        click("cb_agreement");
        click("btn_register");
        waitFor(() -> frag() instanceof BindPhoneFragment);
        // Unlike the forced real-name page, the bind page shows its close button, yet back still
        // leaves it in place.
        assertEquals(View.VISIBLE, view("iv_close").getVisibility());
        act.onBackPressed();
        idle();
        assertTrue(frag() instanceof BindPhoneFragment);
        String phone = phone();
        type("et_phone", phone);
        click("tv_get_code");
        // Waits both for the server to store the code and for the countdown, so the code read next
        // is not null.
        waitFor(() -> StandInServer.smsCode(phone) != null && text("tv_get_code").endsWith("秒"));
        type("et_code", StandInServer.smsCode(phone));
        click("btn_bind");
        waitFor(() -> calls.size() == 1);
        ZgUserInfo user = ZgUserManager.getInstance().getUserInfo();
        assertEquals(name + " " + phone, user.getName() + " " + user.getPhone());
    }

    @Test
    public void phoneRegisterWithAndWithoutRealName() throws Exception {
        String phone = phone();
        login();
        click("btn_phone_login");
        click("tv_phone_register");
        assertTrue(frag() instanceof PhoneRegisterFragment);
        type("et_phone", phone);
        click("tv_get_code");
        waitFor(() -> StandInServer.smsCode(phone) != null && text("tv_get_code").endsWith("秒"));
        type("et_code", StandInServer.smsCode(phone));
        click("cb_agreement");
        click("btn_register");
        waitFor(() -> frag() instanceof RealNameFragment);
        realName();
        waitFor(() -> calls.size() == 1);
        assertEquals(phone, ZgUserManager.getInstance().getUserInfo().getPhone());

        // A second fresh number, so the second registration is not refused as a duplicate.
        String other = phone();
        server("reg_ui_cfg", "1");
        login();
        // the account just made is offered for auto login: switch, then phone login, register
        assertTrue(frag() instanceof AutoLoginFragment);
        click("tv_switch_account");
        click("tv_phone_login");
        click("tv_phone_register");
        assertTrue(frag() instanceof PhoneRealNameRegisterFragment);
        type("et_phone", other);
        click("tv_get_code");
        waitFor(() -> StandInServer.smsCode(other) != null && text("tv_get_code").endsWith("秒"));
        type("et_code", StandInServer.smsCode(other));
        type("et_name", "李四");
        type("et_id_number", ID);
        click("cb_agreement");
        click("btn_register");
        // real-named with a phone: no further page
        waitFor(() -> calls.size() == 2);
        assertEquals("[ok, ok]", calls.toString());
        assertEquals("1", ZgUserManager.getInstance().getUserInfo().getRealNameStatus());
    }

    @Test
    public void quickRegisterWithTheGeneratedAccount() {
        login();
        click("btn_quick_register");
        assertTrue(frag() instanceof QuickRegisterFragment);
        // the name as the screen shows it (in capitals)
        TextView account = (TextView) view("et_account");
        // Reads the text through the field's transformation method, so name is what is displayed
        // rather than the stored text.
        String name = account.getTransformationMethod().getTransformation(account.getText(), account).toString();
        String pwd = text("et_pwd");
        // The generated name and password are both at least six characters and the name field
        // cannot take focus.
        assertTrue(name.length() >= 6 && pwd.length() >= 6 && !view("et_account").isFocusable());
        click("cb_agreement");
        click("btn_login_now");
        waitFor(() -> frag() instanceof RealNameFragment);
        realName();
        waitFor(() -> frag() instanceof BindPhoneFragment);
        click("iv_close");
        waitFor(() -> calls.size() == 1);
        ZgUserInfo user = ZgUserManager.getInstance().getUserInfo();
        // The server keeps the name exactly as the screen displays it.
        assertEquals(name + " " + pwd, user.getName() + " " + user.getPassword());
        // typed in by hand, the shown name logs in
        login();
        click("tv_switch_account");
        // Three seconds of main-looper time pass so delayed work posted by the auto-login page
        // runs before typing.
        later(3);
        type("et_account", name);
        type("et_pwd", pwd);
        click("cb_agreement");
        click("btn_login_now");
        waitFor(() -> calls.size() == 2);
        assertEquals("[ok, ok]", calls.toString());
    }

    @Test
    public void autoLoginWithTheSavedAccountOrSwitchAccount() throws Exception {
        String name = register();
        ZgSP.putBoolean("key_app_first_load", false);
        // Saves the registered name with a wrong password as the newest account, so auto login is
        // tried with it.
        ZgUserAccountModule.getInstance().saveAccountInfo(new ZgUserAccountInfo(name, "stale99"));
        login();
        assertTrue(frag() instanceof AutoLoginFragment);
        // a refused auto login leaves the user on the account login page
        later(3);
        waitFor(() -> frag() instanceof AccountLoginFragment);
        // The refusal toast is the server's message for a wrong password.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());

        ZgUserAccountModule.getInstance().saveAccountInfo(new ZgUserAccountInfo(name, "pass123"));
        // Rebuilds the login activity from the same intent; with the right password saved last, it
        // opens on auto login again.
        open();
        click("tv_switch_account");
        // Switching account before the three seconds run out stops the auto login: the account
        // page shows and no callback fires.
        later(3);
        assertTrue(frag() instanceof AccountLoginFragment);
        assertEquals(0, calls.size());

        open();
        // Left alone for three seconds, auto login goes through with the right password and
        // reaches the bind prompt.
        later(3);
        waitFor(() -> frag() instanceof BindPhoneFragment);
        click("iv_close");
        waitFor(() -> calls.size() == 1);
        assertEquals(name, ZgUserManager.getInstance().getUserInfo().getName());
    }

    @Test
    public void backLeadsToTheChooserAndThereCancelsTheLogin() {
        login();
        String[][] ways = {{"btn_account_login"}, {"btn_phone_login"}, {"btn_quick_register"},
                {"btn_account_login", "tv_account_register"}, {"btn_phone_login", "tv_phone_register"}};
        // Each way is a button sequence from the chooser; one back press must return to the
        // chooser, and the last button's name labels a failure.
        for (String[] way : ways) {
            for (String button : way) {
                click(button);
            }
            assertFalse(frag() instanceof ChooseLoginTypeFragment);
            act.onBackPressed();
            idle();
            assertTrue(way[way.length - 1], frag() instanceof ChooseLoginTypeFragment);
        }
        click("btn_quick_register");
        // Quick register's go-to-login link also returns to the chooser.
        click("tv_go_login");
        assertTrue(frag() instanceof ChooseLoginTypeFragment);
        assertEquals(0, calls.size());
        // Back on the chooser ends the login with the cancel code and finishes the activity.
        act.onBackPressed();
        waitFor(() -> calls.size() == 1);
        assertEquals("[ZG_USER_LOGIN_CANCEL]", calls.toString());
        assertTrue(act.isFinishing());
    }

    @Test
    public void theScreenOpenedBeforeTheInitEndsTheLoginThatOpenedIt() throws Exception {
        startLogin();
        set(ZgInitManager.getInstance(), "initSuc", false);
        // Built without assigning act; the test only watches the failure reported to the login
        // that opened it.
        Robolectric.buildActivity(ZgLoginActivity.class, screen).setup();
        waitFor(() -> calls.size() == 1);
        assertEquals("[ZG_USER_100001]", calls.toString());
    }

    @Test
    public void oneTapLoginWhenTheSimAllowsIt() throws Exception {
        // Set before startLogin so this login can offer one-tap login.
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        startLogin();
        // The controller is built but not yet created, so the line number and operator are on the
        // activity's TelephonyManager before setup() runs onCreate.
        ActivityController<ZgLoginActivity> c = Robolectric.buildActivity(ZgLoginActivity.class, screen);
        TelephonyManager tm = (TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13800138000");
        shadowOf(tm).setSimOperator("46000");
        act = c.setup().get();
        waitFor(() -> frag() instanceof QuickPhoneLoginFragment);
        // The login activity starts the auth page itself; the test builds it from that intent.
        Intent auth = shadowOf(act).getNextStartedActivity();
        assertEquals(AuthPageActivity.class.getName(), auth.getComponent().getClassName());
        AuthPageActivity page = Robolectric.buildActivity(AuthPageActivity.class, auth).setup().get();
        // no light navigation bar is asked for: its buttons stay light on a dark bar
        assertEquals(0, page.getWindow().getDecorView().getWindowInsetsController().getSystemBarsAppearance()
                & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        View login = page.findViewById(1007);
        // Pressed before the privacy box is ticked: the agreement toast appears and the quick
        // phone page stays.
        login.performClick();
        idle();
        assertEquals("请先同意用户协议哦", ShadowToast.getTextOfLatestToast());
        assertTrue(frag() instanceof QuickPhoneLoginFragment);
        ((View) page.getWindow().getDecorView().findViewWithTag("com.zg.fusion.cb.privacy").getParent()).performClick();
        login.performClick();
        waitFor(() -> frag() instanceof RealNameFragment);
        realName();
        waitFor(() -> frag() instanceof BindPhoneFragment);
        click("iv_close");
        waitFor(() -> calls.size() == 1);
        // the server made the account from the token: the carrier and number of the SIM
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString("CM:13800138000".getBytes());
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(token.getBytes())));
        assertEquals("qk" + md5.substring(0, 10), ZgUserManager.getInstance().getUserInfo().getName());
    }

    // ------------------------------------------------------------------ helpers

    private void startLogin() {
        // Success appends "ok"; failure appends only its code, and the message is dropped.
        FusionSdk.getInstance().loginWorker(game).onSuccess(i -> calls.add("ok")).onFailed((c, m) -> calls.add(c)).work();
        int n = calls.size();
        // Waits until the login screen has been started or a callback has arrived; the next
        // assertion then fails at once on an early failure instead of polling for a screen that
        // never comes.
        waitFor(() -> (screen = shadowOf(game).getNextStartedActivity()) != null || calls.size() > n);
        assertEquals(n, calls.size());
        assertEquals(ZgLoginActivity.class.getName(), screen.getComponent().getClassName());
    }

    private void login() {
        startLogin();
        open();
    }

    /** Builds the login activity the login started (again) and waits for its first screen. */
    private Fragment open() {
        // Each call builds a new activity; the previous act is not destroyed, only replaced as the
        // one the helpers look through.
        act = Robolectric.buildActivity(ZgLoginActivity.class, screen).setup().get();
        waitFor(() -> frag() != null);
        return frag();
    }

    private Fragment frag() {
        // Returns the fragment in the container, or null before the first screen has been added.
        return act.getSupportFragmentManager().findFragmentById(FusionResUtil.getInstance().getIdByName("fl_container"));
    }

    private View view(String name) {
        // Ids are looked up by resource name through FusionResUtil, and the view is then searched
        // in the current act.
        return act.findViewById(FusionResUtil.getInstance().getIdByName(name));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void type(String name, String text) {
        ((TextView) view(name)).setText(text);
    }

    /**
     * Fails with the view's name if it is absent, then drains the main looper so the click's
     * posted work runs; network replies still need waitFor.
     */
    private void click(String name) {
        assertNotNull(name, view(name));
        view(name).performClick();
        idle();
    }

    private void realName() {
        type("et_name", "张三");
        type("et_id_number", ID);
        click("btn_commit");
    }

    /** The stand-in started with these settings; the app reads them at its next init, as a fresh process. */
    private static void server(String... settings) throws Exception {
        // Clearing both initSuc flags makes the next login init again and read the new server
        // settings.
        StandInStart.server(settings);
        set(FusionInitializer.getInstance(), "initSuc", false);
        set(ZgInitManager.getInstance(), "initSuc", false);
    }

    private static String phone() {
        // "139" plus nanoTime modulo 10^8, zero-padded to eight digits: a remainder of 12345 gives
        // 13900012345, always 11 digits.
        return "139" + String.format("%08d", System.nanoTime() % 100000000);
    }

    /** A real-named account without a phone, registered on the server; its password is pass123. */
    private static String register() throws Exception {
        // The real name is URL-encoded as UTF-8 in the form body; only HTTP 200 is checked, not
        // the reply's content.
        String name = "lg" + System.nanoTime() % 100000000;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/sdkapi/?ct=user&ac=register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("uname=" + name + "&password=pass123&real_name=" + URLEncoder.encode("张三", "UTF-8")
                + "&id_card=" + ID).getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        return name;
    }

    private static void later(int seconds) {
        // Advances the main looper's clock, running messages that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void idle() {
        // Runs only what is already due on the main looper; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier cond) {
        // Polls up to 400 times, 25 ms apart, about ten seconds, draining the main looper after
        // each sleep so replies posted from background threads are delivered.
        for (int i = 0; !cond.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField searches only the target's runtime class, so the field must be declared
        // there and not in a superclass.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
