package com.zg.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.ProxyPluginSDK;
import com.obvivan.sdkplugin.StandInStart;
import com.zg.common.base.bean.oaid.CommonOaidResultInfo;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.submit.FusionSubmitDataInfo;
import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.IFusionBusinessWorker;
import com.zg.common.base.pay.FusionPayActivityNotifyManager;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.CommonSp;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.init.FusionInitializer;
import com.zg.fusion.init.FusionUrlsManager;
import com.zg.fusion.pay.FusionPayManager;
import com.zg.fusion.pay.cut.FusionCutPayActivity;
import com.zg.fusion.user.FusionUserManager;
import com.zg.fusion.utils.initable.FusionFileUtils;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.pay.ZgPayActivity;
import com.zg.sdk.user.ZgUserManager;
import com.zg.sdk.user.login.ZgLoginActivity;
import com.zg.sdk.user.login.ZgLoginNotifyManager;
import com.zg.sdk.user.logout.EZgLogoutReason;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * The fusion jobs as the game starts them (ProxyPluginSDK / FusionSdk, the app being GFApplication)
 * against the stand-in server; what the server was asked is read from its request log.
 */
@RunWith(RobolectricTestRunner.class)
public class FusionSdkTest {
    /**
     * Keeps the real standard output, so captured bytes still reach the console and stdout can be
     * put back after the class.
     */
    private static final PrintStream OUT = System.out;
    /**
     * Shared by every test in the class. Writes and reads lock on it because bytes can be printed
     * from any thread.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private final FusionSdk sdk = FusionSdk.getInstance();
    private final ProxyPluginSDK proxy = ProxyPluginSDK.getInstance();
    private final List<String> calls = new ArrayList<>();
    private Activity act;

    @BeforeClass
    public static void captureOutput() {
        // Autoflush is on, so println output reaches LOG as soon as it is written.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                OUT.write(b);
                synchronized (LOG) {
                    LOG.write(b);
                }
            }
        }, true));
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server once for the whole class, then restores the original standard output.
        StandInServer.stop();
        System.setOut(OUT);
    }

    @Before
    public void setUp() throws Exception {
        // the singletons outlive a test: start each one as a fresh process would
        StandInStart.server();
        set(FusionInitializer.getInstance(), "initSuc", false);
        set(FusionInitializer.getInstance(), "initInProgress", false);
        set(FusionUserManager.getInstance(), "userInfo", null);
        set(FusionPayManager.getInstance(), "payInProgress", false);
        set(sdk, "agreementAccepted", false);
        set(CommonSp.class, "sp", null);
        // Runs after sp was cleared above, so preferences kept by an earlier test's handle are not
        // reused.
        CommonSp.init(RuntimeEnvironment.getApplication());
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // JUnit makes a new instance per test, so calls starts empty. Login entries read "login
        // <code> <userId>" and logout entries read "logout <code>".
        proxy.setLoginCallback((code, info) -> calls.add("login " + code + " " + info.userId));
        proxy.setLogoutCallback((code, s) -> calls.add("logout " + code));
        synchronized (LOG) {
            // Clears earlier requests, so served() only matches what this test caused.
            LOG.reset();
        }
    }

    @Test
    public void initKeepsSettingsAndQueuesCallersUntilDone() {
        // onCreate starts init. The "second" worker joins while that init is still running, as the
        // assertFalse below shows.
        proxy.onCreate(act);
        IFusionBusinessWorker<Void> second = track(sdk.initWorker(act), "second");
        second.work();
        assertFalse(FusionInitializer.getInstance().isInitSuccess());
        waitFor(() -> FusionInitializer.getInstance().isInitSuccess());
        // Lets the queued callback posted to the main looper run before the list is read.
        idle();
        assertEquals("[second ok]", calls.toString());
        // once done, a caller is answered at once
        track(sdk.initWorker(act), "third").work();
        assertEquals("[second ok, third ok]", calls.toString());
        // The space after ct=init means the logged query must end there. A longer ct value that
        // starts with "init" would not match.
        assertTrue(served("ct=api_url&ac=get_setting") && served("/fusion/?ct=init ") && served("ct=spread&ac=index"));
        // Slot 3 resolves to the fusion base URL taken from the settings the server returned.
        assertEquals("http://127.0.0.1:18080/fusion/", FusionUrlsManager.getInstance().getBaseUrl(3));
        assertNotNull(FusionUrlsManager.getFromLocal());
    }

    @Test
    public void initFailsWithoutSettingsAndRetriesWithTheKeptOnes() throws Exception {
        try {
            // With the server down, the settings request fails.
            StandInServer.stop();
            // caller a tries again on its failure, with the server back: b still hears of the failure
            sdk.initWorker(act).onFailed((c, m) -> {
                calls.add("a fail " + c);
                try {
                    StandInServer.start(StandInServer.DEFAULT_PORT);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                // c starts from inside a's failure callback, after the server is back.
                track(sdk.initWorker(act), "c").work();
            }).work();
            track(sdk.initWorker(act), "b").work();
            waitFor(() -> calls.size() == 3);
            // b was started after a, yet still gets a's failure code, though a's callback had
            // already restarted the server.
            assertEquals("[a fail INIT_10001, b fail INIT_10001, c ok]", calls.toString());
            // the kept settings stand in for an unanswered setting request: init goes on to the channel
            set(FusionInitializer.getInstance(), "initSuc", false);
            StandInServer.stop();
            track(sdk.initWorker(act), "d").work();
            waitFor(() -> calls.size() == 4);
            assertTrue(calls.get(3).startsWith("d fail") && !calls.get(3).contains("INIT_10001"));
        } finally {
            // Always restarts the server, so later tests find it running.
            StandInServer.start(StandInServer.DEFAULT_PORT);
        }
    }

    @Test
    public void loginVerifiesTheZgUserAndUploadsTheTfLog() throws Exception {
        String uid = login();
        // The uid from FusionUserManager differs from the id the game's login callback receives,
        // which starts with "2".
        assertTrue(uid.startsWith("3000"));
        assertTrue(calls.get(0).matches("login 100 2\\d+"));
        assertTrue(served("ct=user&ac=login") && served("/sdk/union/login"));
        // the monitor module's login record goes through FusionTfManager to the fusion server
        waitFor(() -> served("ct=tf_log&ac=loading_tf_log"));
    }

    @Test
    public void loginFailsWhenTheServerRefusesTheZgUser() throws Exception {
        proxy.onCreate(act);
        ZgUserInfo user = zgUser();
        set(user, "token", "forged");
        proxy.login(act);
        Intent screen = waitForStart(ZgLoginActivity.class);
        // no logout while a login is running
        track(sdk.logoutWorker(act), "out").work();
        ZgLoginNotifyManager.getInstance().dispatchFinish(screen.getStringExtra("key_tag"), user);
        waitFor(() -> calls.size() == 2);
        // The logout attempt fails at once with USER_30001 while the login runs. The refused login
        // then reaches the game as logout code 101.
        assertEquals("[out fail USER_30001, logout 101]", calls.toString());
        assertEquals("", FusionUserManager.getInstance().getUserId());
    }

    @Test
    public void payChecksParamsThenMakesOrderAndOpensTheZgPayPage() throws Exception {
        // Made before login, so it fails first with PAY_20003 at index 0. login() then adds its
        // entry at index 1.
        track(sdk.payWorker(act, payInfo("srv1")), "nouser").work();
        login();
        track(sdk.payWorker(act, null), "null").work();
        CommonPayParamInfo noUrl = payInfo("srv1");
        noUrl.setCallBackUrl("");
        track(sdk.payWorker(act, noUrl), "nourl").work();
        track(sdk.payWorker(act, payInfo("")), "noserver").work();
        assertEquals("nouser fail PAY_20003", calls.get(0));
        // The three invalid requests land at indexes 2 to 4 and fail without a server call.
        assertEquals("[null fail PAY_20001, nourl fail PAY_20002, noserver fail PAY_20004]", calls.subList(2, 5).toString());
        // the server refuses the order: the payment ends there
        CommonPayParamInfo free = payInfo("srv1");
        // A total price of 0 is refused by the server with code 10041.
        free.setTotalPrice(0);
        track(sdk.payWorker(act, free), "free").work();
        waitFor(() -> calls.size() == 6);
        // The entry is removed, so "pay" and "again" take indexes 5 and 6 below.
        assertEquals("free fail 10041", calls.remove(5));

        track(sdk.payWorker(act, payInfo("srv1")), "pay").work();
        // one payment at a time
        track(sdk.payWorker(act, payInfo("srv1")), "again").work();
        // "again" fails immediately while "pay" is still open, so its entry precedes pay's own
        // outcome.
        assertEquals("again fail PAY_10001", calls.get(5));
        Intent page = waitForStart(ZgPayActivity.class);
        assertTrue(served("ct=pay&ac=make_order") && served("ct=user&ac=charge_check"));
        // leaving the pay page unpaid cancels this payment and frees the next one
        ZgPayActivity pay = Robolectric.buildActivity(ZgPayActivity.class, page).setup().get();
        // Leaving the page unpaid ends "pay" with ZG_PAY_100003.
        pay.onBackPressed();
        waitFor(() -> calls.size() == 7);
        assertEquals("pay fail ZG_PAY_100003", calls.get(6));
        track(sdk.payWorker(act, payInfo("srv1")), "next").work();
        // Another pay page opening shows the in-progress flag was cleared.
        waitForStart(ZgPayActivity.class);
    }

    @Test
    public void cutPayOpensItsPageAndChecksTheOrderWhenLeftAfterPaying() throws Exception {
        // the server hands the order to cut pay: the fusion pay page with the order sealed in
        StandInStart.server("is_cut_pay", "1");
        // login() puts its entry at index 0, so cut pay outcomes start at index 1.
        login();
        track(sdk.payWorker(act, payInfo("srv1")), "cut").work();
        Intent intent = waitForStart(FusionCutPayActivity.class);
        // The page URL carries the order in its p parameter.
        assertTrue(intent.getStringExtra("KEY_PAY_URL").startsWith("http://127.0.0.1:18080/page/pay/?ct=wap&ac=index&p="));
        FusionCutPayActivity page = Robolectric.buildActivity(FusionCutPayActivity.class, intent).setup().get();
        // left unpaid: cancelled
        page.onBackPressed();
        waitFor(() -> calls.size() == 2);
        assertEquals("cut fail PAY_10003", calls.get(1));

        track(sdk.payWorker(act, payInfo("srv1")), "cut2").work();
        String url = waitForStart(FusionCutPayActivity.class).getStringExtra("KEY_PAY_URL");
        // left after paying: the order is checked for five seconds; the server never has it paid
        FusionPayActivityNotifyManager.getInstance().dispatchFinish(url);
        waitFor(() -> served("&ac=check_h5"));
        // Moves the main looper's clock six seconds forward, past the five-second check window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> calls.size() == 3);
        assertEquals("cut2 fail PAY_10003", calls.get(2));
    }

    @Test
    public void initShowsTheServersNoticeThenItsUpdate() throws Exception {
        // The text after the colon is what the notice dialog must show.
        StandInStart.server("update", "2.0:新版本上线");
        FusionResUtil res = FusionResUtil.getInstance();
        track(sdk.initWorker(act), "init").work();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("新版本上线", ((TextView) notice.findViewById(res.getIdByName("zg_fusion_notice_content"))).getText().toString());
        notice.findViewById(res.getIdByName("zg_fusion_notice_close")).performClick();
        // then the update check offers the new package; init goes on once it is put off
        waitFor(() -> ShadowDialog.getLatestDialog() != notice && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(res.getIdByName("zg_fusion_update_confirm")).performClick();
        // Confirming opens the update page as an intent whose data is that URL.
        assertEquals("http://127.0.0.1:18080/page/update", shadowOf(act).getNextStartedActivity().getDataString());
        // Init is not reported while the update offer is still open.
        assertTrue(calls.isEmpty());
        update.findViewById(res.getIdByName("zg_fusion_update_cancel")).performClick();
        waitFor(() -> calls.size() == 1);
        assertEquals("[init ok]", calls.toString());
    }

    @Test
    public void roleDataOfTypes234IsUploadedOthersRefused() throws Exception {
        String uid = login();
        for (int type = 1; type <= 5; type++) {
            track(sdk.submitDataWorker(act, role(type), uid), "t" + type).work();
            // n is copied so the lambda captures a fixed value. Each type adds exactly one entry
            // after login's.
            int n = type + 1;
            waitFor(() -> calls.size() == n);
        }
        // Index 0 is login's entry, so indexes 2 to 4 hold types 2, 3 and 4.
        assertEquals("[t2 ok, t3 ok, t4 ok]", calls.subList(2, 5).toString());
        assertTrue(calls.get(1).startsWith("t1 fail") && calls.get(5).startsWith("t5 fail"));
        assertTrue(served("ct=role&ac=add") && served("ct=role&ac=login") && served("ct=role&ac=level"));
        // the local copies are gone once read
        assertEquals(0, FusionFileUtils.getFusionSubmitDataCacheDir().list().length);
        // no user: the server refuses
        track(sdk.submitDataWorker(act, role(2), ""), "nouser").work();
        // An empty uid makes the server refuse the upload with code 10030.
        waitFor(() -> calls.size() == 7);
        assertEquals("nouser fail 10030", calls.get(6));
    }

    @Test
    public void logoutAndTheChannelsLogoutReachTheGame() throws Exception {
        proxy.onCreate(act);
        proxy.logout(act);
        // Runs anything posted to the main looper, so an unwanted logout entry would show up
        // before the check.
        idle();
        assertTrue(calls.isEmpty());
        login();
        proxy.logout(act);
        // Two entries: the login, then the logout.
        waitFor(() -> calls.size() == 2);
        assertEquals("logout 101", calls.get(1));
        assertEquals("", FusionUserManager.getInstance().getUserId());
        assertFalse(ZgUserManager.getInstance().isLogin());

        login();
        int n = calls.size();
        // A logout raised on the zg side must also reach the game and clear the fusion user.
        ZgUserManager.getInstance().dispatchLogout(EZgLogoutReason.USER_LOGOUT);
        assertTrue(calls.size() > n && calls.get(calls.size() - 1).equals("logout 101"));
        assertEquals("", FusionUserManager.getInstance().getUserId());
    }

    @Test
    public void exitAndRealNameInfoComeFromTheChannel() throws Exception {
        proxy.onCreate(act);
        // The channel provides no exit dialog, so the game hears onNoExitProvide.
        proxy.exit(act, new GFExitListener() {
            @Override
            public void onExit() {
                calls.add("exit");
            }

            @Override
            public void onNoExitProvide() {
                calls.add("no exit dialog");
            }
        });
        track(sdk.exitWorker(act), "exitWorker").work();
        login();
        idle();
        Object[] info = new Object[1];
        // The real-name data comes from the zg account zgUser registered.
        sdk.realNameInfoWorker(act).onSuccess(i -> info[0] = i).work();
        assertEquals("[no exit dialog, exitWorker ok]", calls.subList(0, 2).toString());
        assertTrue(((ZgRealNameInfo) info[0]).isRealName());
        assertTrue(((ZgRealNameInfo) info[0]).getAge() >= 30);
    }

    @Test
    public void oaidIsFetchedOnceTheAgreementIsAcceptedAndKept() {
        // Nothing is stored before onCreate, so the stored value must come from this run.
        assertEquals(null, CommonSp.getString("key_common_oaid", null));
        proxy.onCreate(act);
        waitFor(() -> CommonSp.getString("key_common_oaid", null) != null);
        CommonOaidResultInfo oaid = FusionGsonUtil.fromJson(CommonSp.getString("key_common_oaid", null), CommonOaidResultInfo.class);
        assertTrue(oaid.isSupport());
        assertTrue(oaid.getOaid().length() > 8);
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in through ProxyPluginSDK; the zg login screen answers with a new zg account. */
    private String login() throws Exception {
        // onCreate runs first, as the game would call it before logging in.
        proxy.onCreate(act);
        int before = calls.size();
        finishZgLogin(zgUser());
        waitFor(() -> calls.size() > before);
        // The first new entry must be a successful login with code 100.
        assertTrue(calls.get(before).startsWith("login 100"));
        return FusionUserManager.getInstance().getUserId();
    }

    private void finishZgLogin(ZgUserInfo user) {
        proxy.login(act);
        // key_tag ties the login screen to the pending login, and dispatchFinish hands the account
        // to that login.
        Intent screen = waitForStart(ZgLoginActivity.class);
        ZgLoginNotifyManager.getInstance().dispatchFinish(screen.getStringExtra("key_tag"), user);
    }

    private static ZgUserInfo zgUser() throws Exception {
        // nanoTime % 100000000 gives up to eight digits, e.g. "fu12345678", so each run registers
        // a new user name.
        String body = "uname=fu" + System.nanoTime() % 100000000 + "&password=pass123&real_name="
                + URLEncoder.encode("张三", "UTF-8") + "&id_card=110101199001011234";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/sdkapi/?ct=user&ac=register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The "\A" delimiter makes the whole reply one token, read in a single next().
        String reply = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Only the reply's data object is mapped to ZgUserInfo.
        return FusionGsonUtil.fromJson(new JSONObject(reply).getJSONObject("data").toString(), ZgUserInfo.class);
    }

    private static CommonPayParamInfo payInfo(String serverId) {
        CommonPayParamInfo p = new CommonPayParamInfo();
        p.setCallBackUrl("http://127.0.0.1:18080/fusion/zhengu_notify.php");
        p.setServerId(serverId);
        p.setServerName("s1");
        p.setRoleId("r1");
        p.setRoleName("hero");
        p.setTotalPrice(6);
        // nanoTime makes each order id different, so orders do not collide.
        p.setOrderId("cp" + System.nanoTime());
        p.setProductId("p6");
        return p;
    }

    private static FusionSubmitDataInfo role(int type) {
        return new FusionSubmitDataInfo.Builder().setServerId("1").setServerName("s1").setRoleId("r1")
                .setRoleName("hero").setRoleLevel(3).setDataType(type).build();
    }

    private <T> IFusionBusinessWorker<T> track(IFusionBusinessWorker<T> w, String name) {
        // Both handlers append to calls, so a worker's outcome shows as one entry in the order it
        // arrived.
        return w.onSuccess(r -> calls.add(name + " ok")).onFailed((c, m) -> calls.add(name + " fail " + c));
    }

    private Intent waitForStart(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Drains every recorded intent, keeping the last one for cls. Intents for other
            // activities are consumed and lost.
            while ((i = shadowOf(act).getNextStartedActivity()) != null) {
                // Intents with no component, such as the update page's URL intent, are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean served(String request) {
        synchronized (LOG) {
            return LOG.toString().contains(request);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier cond) {
        // Gives up after 400 tries of 25 ms, about 10 seconds. The looper is idled after each
        // sleep so callbacks posted to the main thread run.
        for (int i = 0; i < 400 && !cond.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        // The last check gives the failure message when time ran out.
        assertTrue("timed out", cond.getAsBoolean());
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // A Class target means a static field. Field.set then ignores the target argument.
        Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
