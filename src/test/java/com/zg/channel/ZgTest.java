/*
 * Drives the zg channel as a game reaches it through FusionSdk, under Robolectric and against
 * StandInServer: init, the pay page, the float view, logout and exit, and the anti-addiction
 * limits. The fusion and zg singletons keep their state between tests, so setUp restarts the
 * server, resets their private init, user and agreement fields by reflection, logs out silently,
 * builds a plain Activity and installs a global logout listener. Every worker is wrapped by track,
 * which writes "name ok" or "name fail code" into calls, and the tests read outcomes from that
 * list after waitFor drains the main looper. register and post call the server's sdkapi directly,
 * and login hands an account to the login screen's notifier as if the user had signed in there.
 */
package com.zg.channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvivan.sdkplugin.StandInStart;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.business.worker.IFusionBusinessWorker;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.CommonSp;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.FusionSdk;
import com.zg.fusion.init.FusionInitializer;
import com.zg.fusion.user.FusionUserManager;
import com.zg.sdk.bean.user.ZgUserAccountInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.init.ZgInitConfigManager;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.pay.ZgPayActivity;
import com.zg.sdk.user.ZgUserAccountModule;
import com.zg.sdk.user.ZgUserManager;
import com.zg.sdk.user.center.ZgUserCenterManager;
import com.zg.sdk.user.login.ZgLoginActivity;
import com.zg.sdk.user.login.ZgLoginNotifyManager;
import com.zg.sdk.user.login.kefu.ZgKefuHelper;
import com.zg.sdk.utils.ZgFileUtil;
import com.zg.sdk.utils.ZgSP;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * The zg channel's jobs as the game reaches them through FusionSdk (channel Zg → ZgSdkImpl),
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZgTest {
    private static final String BASE = "http://127.0.0.1:18080";
    /**
     * ID card number that register sends for an adult, real-named account.
     */
    private static final String ADULT = "110101199001011234";
    private final FusionSdk sdk = FusionSdk.getInstance();
    /**
     * Outcomes in the order they arrive: "name ok", "name fail code" from track, and "global
     * reason code" from the logout listener.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity act;

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // the singletons outlive a test: start each one as a fresh process would
        StandInStart.server();
        set(FusionInitializer.getInstance(), "initSuc", false);
        set(ZgInitManager.getInstance(), "initSuc", false);
        set(FusionUserManager.getInstance(), "userInfo", null);
        set(sdk, "agreementAccepted", false);
        // Ends any session left by an earlier test; the null arguments mean no result is reported
        // for it.
        ZgUserManager.getInstance().logoutSilent(null, null);
        act = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.onCreate(act);
        // Records forced logouts, such as anti-addiction limits, that reach the game outside any
        // worker's callback.
        sdk.setGlobalLogoutListener((reason, code, note) -> calls.add("global " + reason + " " + code));
    }

    @Test
    public void initLoadsConfigKefuLogoAccountsAndPushTags() throws Exception {
        // what an earlier launch left: the device id and a saved account that memory does not hold yet
        CommonSp.putString("key_common_params_utma", "u1");
        // One saved account in the preferences while the in-memory list is emptied, so init has to
        // load it from storage.
        ZgSP.putString("key_zg_user_account_list", FusionGsonUtil.toJson(Arrays.asList(new ZgUserAccountInfo("acc01", "pw"))));
        set(ZgUserAccountModule.getInstance(), "accountList", new ArrayList<>());
        // track adds the result callbacks and work() starts the job; the outcome arrives later in
        // calls.
        track(sdk.initWorker(act), "init").work();
        waitFor(() -> calls.contains("init ok"));
        assertEquals("weixin://zgkefu01", ZgKefuHelper.getKefuUrl());
        // pay_url_new from the init config points at the server's /page/pay.
        assertEquals(BASE + "/page/pay", ZgInitManager.getInstance().getInitConfig().getPayUrlNew());
        // The init config is also saved locally, which the offline fallback test depends on.
        assertEquals("weixin://zgkefu01", ZgInitConfigManager.getFromLocal().getKefuUrl());
        waitFor(() -> ZgUserAccountModule.getInstance().getAccountList().size() == 1);
        assertEquals("acc01", ZgUserAccountModule.getInstance().getAccountList().get(0).getAccount());
        // the float view's logo is downloaded and moved in place
        File logo = ZgFileUtil.getLightLogoPath();
        // The logo is downloaded to a temp file and then moved; the first four bytes are the PNG
        // signature, and the temp file must be gone.
        waitFor(logo::exists);
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(logo.toPath()), 4));
        assertFalse(ZgFileUtil.getLightLogoPathTemp().exists());
        // push: the device id is the alias, it and the game and plan ids are the tags, the plan the channel
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
        assertEquals("u1", push.getString("alias", null));
        // The tags are the device id, the game id and the plan id; the alias is the device id.
        assertEquals(new HashSet<>(Arrays.asList("u1", "2001", "plan0")), push.getStringSet("tags", null));
        assertEquals("plan0", push.getString("channel", null));
    }

    @Test
    public void initFallsBackToTheSavedConfigOnlyWhenThereIsOne() throws Exception {
        // A successful online init leaves the config saved for the offline run.
        track(sdk.initWorker(act), "online").work();
        // remove both waits for the entry and takes it out, so the list is empty for the size
        // checks below.
        waitFor(() -> calls.remove("online ok"));
        set(FusionInitializer.getInstance(), "initSuc", false);
        set(ZgInitManager.getInstance(), "initSuc", false);
        StandInServer.stop();
        try {
            // With the server down the worker reports failure, yet zg's own init has already
            // succeeded from the saved config.
            track(sdk.initWorker(act), "offline").work();
            waitFor(() -> calls.size() == 1);
            assertTrue(calls.get(0).startsWith("offline fail"));
            // zg init went on with the saved config (the fusion layer's own request fails after it)
            assertTrue(ZgInitManager.getInstance().isInitSuccess());
            assertEquals("weixin://zgkefu01", ZgInitManager.getInstance().getInitConfig().getKefuUrl());
            set(FusionInitializer.getInstance(), "initSuc", false);
            set(ZgInitManager.getInstance(), "initSuc", false);
            // Clearing the saved config removes the fallback, so the third init fails at the zg
            // layer too.
            ZgSP.putString("key_zg_init_config", null);
            track(sdk.initWorker(act), "nothing").work();
            waitFor(() -> calls.size() == 2);
            assertTrue(calls.get(1).startsWith("nothing fail"));
            assertFalse(ZgInitManager.getInstance().isInitSuccess());
        } finally {
            // Restarts the server even if an assertion failed, since later tests and stopServer
            // rely on it.
            StandInServer.start(18080);
        }
    }

    @Test
    public void payOpensTheZgPageAndReportsTheUnpaidOrderAsNotPaid() throws Exception {
        login(register(ADULT));
        track(sdk.payWorker(act, payInfo(6)), "pay").work();
        // The pay worker starts ZgPayActivity, whose intent carries the page address.
        Intent intent = waitForStart(ZgPayActivity.class);
        // new pay: the init config's pay_url_new with the encrypted order and a time stamp
        assertTrue(intent.getStringExtra("KEY_PAY_URL").matches(BASE + "/page/pay\\?p=[^&]+&ts=\\d+"));
        ZgPayActivity page = Robolectric.buildActivity(ZgPayActivity.class, intent).setup().get();
        // Calls the page's script bridge methods directly, as the page's buttons would; Services
        // opens a dialog.
        js(page, "Services");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        js(page, "payClick");
        js(page, "PayConfirm");
        // the page checks the order (unpaid) and hands over; the helper keeps checking until it gives up
        waitFor(page::isFinishing);
        // Once the page has finished the order is still unpaid, but the helper has not given up
        // yet, so nothing is reported.
        assertTrue(calls.isEmpty());
        // Five seconds of looper time let the checks run out, and the worker then fails with
        // ZG_PAY_100003.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> calls.contains("pay fail ZG_PAY_100003"));
    }

    @Test
    public void floatViewShowsWhileLoggedInAndLogoutAndExitEndTheSession() throws Exception {
        sdk.onResume(act);
        // Before login, resume creates no float view.
        assertEquals(null, get(get(ZgUserCenterManager.getInstance(), "floatViewHelper"), "floatView"));
        ZgUserInfo user = register(ADULT);
        login(user);
        sdk.onResume(act);
        View ball = (View) get(get(ZgUserCenterManager.getInstance(), "floatViewHelper"), "floatView");
        assertNotNull(ball.getParent());
        // resumed again without a pause in between: the ball that shows stays the one
        sdk.onResume(act);
        assertNotNull(ball.getParent());
        // a tap opens the user center in the browser, on the stand-in's page of the logged-in account
        ComponentName browser = new ComponentName("web.browser", "web.browser.Main");
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addDataScheme("http");
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(browser, http);
        ball.performClick();
        String center = shadowOf(act).getNextStartedActivity().getDataString();
        // The user center address carries the logged-in account's uid and a token.
        assertTrue(center.startsWith(BASE + "/page/user_center?uid=" + user.getUserId() + "&token="));
        // Fetching the page shows the account's name, proving the server knows which account the
        // token belongs to.
        assertTrue(new Scanner(new URL(center).openStream(), "UTF-8").useDelimiter("\\A").next().contains("账号: " + user.getName()));
        sdk.onPause(act);
        // Pause removes the ball from its parent, and resume puts it back while logged in.
        assertEquals(null, ball.getParent());
        sdk.onResume(act);
        assertNotNull(ball.getParent());
        track(sdk.logoutWorker(act), "logout").work();
        waitFor(() -> calls.contains("logout ok"));
        assertEquals(null, ball.getParent());
        assertFalse(ZgUserManager.getInstance().isLogin());
        // After logout a resume no longer shows the ball.
        sdk.onResume(act);
        assertEquals(null, ball.getParent());
        track(sdk.exitWorker(act), "exit").work();
        // Exit reports its result before work() returns, so no wait is needed.
        assertTrue(calls.contains("exit ok"));
    }

    @Test
    public void onlineTimeLimitRepliesForceTheLogout() throws Exception {
        // the stand-in allows two seconds of play a day: the first report (0 s) keeps a user in, a later one ends it
        StandInStart.server("online_seconds", "2");
        // Registered without an ID card, so the account has no real name.
        login(register(null));
        sdk.onResume(act);
        View ball = (View) get(get(ZgUserCenterManager.getInstance(), "floatViewHelper"), "floatView");
        playUntil(() -> !calls.isEmpty());
        // The limit for this account comes back as anti_limit_10012; the user is logged out at
        // both the zg and the fusion layer, and the ball is removed.
        assertTrue(calls.contains("global ANTI_ADDICTION_LIMIT anti_limit_10012"));
        assertFalse(ZgUserManager.getInstance().isLogin());
        assertEquals("", FusionUserManager.getInstance().getUserId());
        assertEquals(null, ball.getParent());
        // real-named under 18: out too
        calls.clear();
        login(register("110101200906011234"));
        // A real-named minor is cut off with anti_limit_10011 instead.
        playUntil(() -> calls.contains("global ANTI_ADDICTION_LIMIT anti_limit_10011"));
        assertFalse(ZgUserManager.getInstance().isLogin());
    }

    /** Play goes on: a quarter second of the real clock, which the reports count, and half a minute of the looper's, which times them. */
    private static void playUntil(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds, about 25 s of real time and 50 minutes of looper time; it asserts
        // nothing, so the caller checks the result.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
    }

    @Test
    public void limitTipTypeDecidesTheDialogAndWhatTheGameHears() throws Exception {
        track(sdk.initWorker(act), "init").work();
        // Init is run first so the init config exists for the tip type to be set on.
        waitFor(() -> calls.remove("init ok"));
        Object config = ZgInitManager.getInstance().getInitConfig();
        // type 1: a plain logout, no tip
        set(config, "userAntiAddictionLimitTipType", 1);
        login(minorWithTheHourUsed());
        waitFor(() -> calls.contains("global USER_LOGOUT "));
        calls.clear();
        // type 4: the tip first; the game hears of the limit when it is closed, and no login meanwhile
        set(config, "userAntiAddictionLimitTipType", 4);
        // Tip type 4: the tip dialog shows, the user is not logged in, and the game is told
        // nothing yet.
        login(minorWithTheHourUsed());
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertFalse(ZgUserManager.getInstance().isLogin());
        assertEquals("根据防沉迷规定, 未成年用户今日游戏时间已用完", text(tip, "zg_sdk_dialog_msg"));
        // A login attempt while the tip is open fails at once with ZG_USER_100002.
        track(sdk.loginWorker(act), "again").work();
        waitFor(() -> !calls.isEmpty());
        assertEquals("[again fail ZG_USER_100002]", calls.toString());
        // Closing the tip with the right button sends the limit to the global listener and
        // dismisses the dialog.
        tip.findViewById(id("zg_sdk_dialog_right")).performClick();
        assertTrue(calls.contains("global ANTI_ADDICTION_LIMIT anti_limit_10011"));
        assertFalse(tip.isShowing());
        // the game's activity is gone: the next limit is no tip on its window, and the game hears of it at once
        sdk.onDestroy(act);
        calls.clear();
        login(minorWithTheHourUsed());
        waitFor(() -> calls.contains("global ANTI_ADDICTION_LIMIT anti_limit_10011"));
        assertFalse(tip.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    private static ZgUserInfo minorWithTheHourUsed() throws Exception {
        ZgUserInfo minor = register("110101200906011234");
        // Reports 3600 seconds of play for the minor, so the server answers the next login with
        // the limit.
        post("user&ac=user_online_time", "uid=" + minor.getUserId() + "&online_time=3600");
        return minor;
    }

    private static int id(String name) {
        // Resource id looked up by name through FusionResUtil.
        return FusionResUtil.getInstance().getIdByName(name);
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    private void login(ZgUserInfo user) {
        // The login worker opens ZgLoginActivity, and the test pulls its intent from the started
        // activities.
        track(sdk.loginWorker(act), "login").work();
        Intent screen = waitForStart(ZgLoginActivity.class);
        // the login screen reports the account it signed in
        ZgLoginNotifyManager.getInstance().dispatchFinish(screen.getStringExtra("key_tag"), user);
        // "login ok" is removed, so calls holds only what follows the login.
        waitFor(() -> calls.remove("login ok"));
    }

    private static ZgUserInfo register(String idCard) throws Exception {
        // "zg" plus up to eight digits of nanoTime gives a fresh user name; a real name and ID
        // card are added only when idCard is given.
        String reply = post("user&ac=register", "uname=zg" + System.nanoTime() % 100000000 + "&password=pass123"
                + (idCard == null ? "" : "&real_name=" + URLEncoder.encode("张三", "UTF-8") + "&id_card=" + idCard));
        // The reply's data object is mapped onto ZgUserInfo through Gson.
        return FusionGsonUtil.fromJson(new JSONObject(reply).getJSONObject("data").toString(), ZgUserInfo.class);
    }

    private static String post(String ctAc, String body) throws Exception {
        // ctAc goes into the ct query parameter and carries its own ac part, so one helper serves
        // register and the online time report.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/sdkapi/?ct=" + ctAc).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The \A delimiter makes next() return the whole response body.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static CommonPayParamInfo payInfo(long yuan) {
        CommonPayParamInfo p = new CommonPayParamInfo();
        p.setCallBackUrl(BASE + "/fusion/zhengu_notify.php");
        p.setServerId("srv1");
        p.setServerName("s1");
        p.setRoleId("r1");
        p.setRoleName("hero");
        p.setTotalPrice(yuan);
        // nanoTime gives each order a new game order number.
        p.setOrderId("cp" + System.nanoTime());
        p.setProductId("p" + yuan);
        return p;
    }

    private static void js(ZgPayActivity page, String method) throws Exception {
        WebView web = page.findViewById(id("fusion_web_view"));
        // The page's WebView exposes its bridge under the name "webView"; the no-argument method
        // is found and invoked by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("webView");
        Method m = bridge.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
    }

    private <T> IFusionBusinessWorker<T> track(IFusionBusinessWorker<T> w, String name) {
        // Each call appends one entry per worker result, prefixed with the given name.
        return w.onSuccess(r -> calls.add(name + " ok")).onFailed((c, m) -> calls.add(name + " fail " + c));
    }

    private Intent waitForStart(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Every poll takes all intents started so far, keeping the last one for the class; the
            // others are dropped.
            for (Intent i; (i = shadowOf(act).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void waitFor(BooleanSupplier cond) {
        boolean done = false;
        // Up to 400 polls of 25 ms, about 10 s; done keeps the last check, so the assertion fails
        // only if the condition never held.
        for (int i = 0; i < 400 && !(done = cond.getAsBoolean()); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Interruption is rethrown as an AssertionError, so the helper needs no throws
                // clause and can run inside lambdas.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done);
    }

    private static Object get(Object target, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass is not found here.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Writes private fields, which is how setUp resets the singletons' state between tests.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
