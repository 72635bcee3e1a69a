/*
 * Runs the zg pay flow from FusionSdk.payWorker against StandInServer on port 18080, with a plain
 * Activity as the game. Accounts are registered by direct HTTP posts. They are logged in by
 * starting the login worker and reporting the account through ZgLoginNotifyManager under the
 * started screen's tag, since started activities are only recorded, not launched. track wraps
 * every pay and login worker and writes outcomes as text into calls. Tests wait for an exact entry
 * and remove it, so each outcome is consumed once. setUp clears state held by singletons, which
 * outlive a single test.
 */
package com.zg.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.bean.user.ZgRealNameInfo;
import com.zg.common.base.business.worker.IFusionBusinessWorker;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.FusionSdk;
import com.zg.fusion.pay.FusionPayManager;
import com.zg.fusion.user.FusionUserManager;
import com.zg.sdk.bean.pay.ZgChargeAmountLimitConfig;
import com.zg.sdk.bean.user.ZgRealNameResultInfo;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.pay.limit.amount.ChargeAmountLimitHelper;
import com.zg.sdk.pay.limit.realname.ChargeRealNameLimitWorker;
import com.zg.sdk.user.ZgUserManager;
import com.zg.sdk.user.login.ZgLoginActivity;
import com.zg.sdk.user.login.ZgLoginNotifyManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * The zg pay rules (charge check → real-name, amount and under-age limits → pay page) and the pay
 * page's error paths, from FusionSdk.payWorker against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZgPayTest {
    /**
     * This must match the port passed to StandInServer.start; post and payInfo build their URLs
     * from it.
     */
    private static final String BASE = "http://127.0.0.1:18080";
    private final FusionSdk sdk = FusionSdk.getInstance();
    /**
     * Holds outcome strings such as login ok or pay fail followed by a code; waitFor calls remove
     * entries as they are checked. Some tests also add to it directly.
     */
    private final List<String> calls = new ArrayList<>();
    private ActivityController<Activity> game;
    private Activity act;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(18080);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        set(FusionUserManager.getInstance(), "userInfo", null);
        set(FusionPayManager.getInstance(), "payInProgress", false);
        set(ZgPayManager.getInstance(), "payInProgress", false);
        set(sdk, "agreementAccepted", false);
        // Also logs out at the SDK level, with no callbacks.
        ZgUserManager.getInstance().logoutSilent(null, null);
        game = Robolectric.buildActivity(Activity.class).setup();
        act = game.get();
        // A new plain Activity per test plays the game and is handed to sdk.onCreate, as a game
        // would do at start.
        sdk.onCreate(act);
    }

    @Test
    public void realNameLimitLetsThePayOnOnlyAfterARealNameWhenForced() throws Exception {
        // register(null) makes an account with no real-name data, reported as not real-named with
        // age 0.
        ZgUserInfo guest = register(null);
        login(guest);
        assertEquals("false 0", realNameInfo());
        track(sdk.payWorker(act, payInfo(6)), "pay").work();
        Intent page = waitForStart(ZgLoginActivity.class);
        assertEquals(2, page.getIntExtra("args_key_enter_type", 0));
        assertTrue(page.getBooleanExtra("args_key_force", false));
        assertEquals(guest.getUserId(), page.getStringExtra("args_key_user_id"));
        // The cancel is keyed by the tag the page was started with, which is how the page's own
        // listener is found.
        ZgLoginNotifyManager.getInstance().dispatchCancel(page.getStringExtra("key_tag"));
        waitFor(() -> calls.remove("pay fail ZG_PAY_300003"));

        // not forced: the page may be closed and the pay goes on; not asked: no page
        new ChargeRealNameLimitWorker(act, guest.getUserId(), IPayConstant.CHARGE_REAL_NAME_CONFIG_TYPE.NOT_FORCE)
                .onSuccess(v -> calls.add("soft ok")).work();
        page = waitForStart(ZgLoginActivity.class);
        assertFalse(page.getBooleanExtra("args_key_force", true));
        ZgLoginNotifyManager.getInstance().dispatchCancel(page.getStringExtra("key_tag"));
        new ChargeRealNameLimitWorker(act, guest.getUserId(), IPayConstant.CHARGE_REAL_NAME_CONFIG_TYPE.NOT_SHOW)
                .onSuccess(v -> calls.add("none ok")).work();
        // Both workers succeeded: NOT_FORCE after its page was cancelled, NOT_SHOW at once.
        assertEquals("[soft ok, none ok]", calls.toString());
        // NOT_SHOW started no page at all.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        calls.clear();

        // forced, and the real-name page reports success: the user is real-named and the pay goes on
        track(sdk.payWorker(act, payInfo(6)), "pay").work();
        page = waitForStart(ZgLoginActivity.class);
        // The guest is real-named on the server first, so the success reported to the page's
        // listener carries the server's result.
        String reply = post("user&ac=real_name", "uid=" + guest.getUserId() + "&real_name="
                + URLEncoder.encode("张三", "UTF-8") + "&id_card=110101199001011234");
        ZgLoginNotifyManager.getInstance().dispatchRealNameSuccess(page.getStringExtra("key_tag"),
                FusionGsonUtil.fromJson(new JSONObject(reply).getJSONObject("data").toString(), ZgRealNameResultInfo.class));
        waitForStart(ZgPayActivity.class);
        // The age compared comes from the server's reply data.
        assertEquals("true " + new JSONObject(reply).getJSONObject("data").getInt("age"), realNameInfo());
    }

    @Test
    public void amountAndUnderAgeLimitsTipAndEndThePay() throws Exception {
        // 12 years old: over the single-charge limit, the tip's button ends the pay
        login(register("110101201401011234"));
        track(sdk.payWorker(act, payInfo(60)), "pay").work();
        Dialog tip = waitForDialog();
        assertEquals("充值限额", text(tip, "zg_sdk_dialog_title"));
        assertEquals("未成年用户单次充值不得超过50元", text(tip, "zg_sdk_dialog_msg"));
        // The tip is a dialog, so the click goes straight to its view. waitFor then idles the
        // looper for the pay callback.
        tip.findViewById(id("zg_sdk_dialog_right")).performClick();
        waitFor(() -> calls.remove("pay fail ZG_PAY_300004"));
        assertFalse(tip.isShowing());

        // mode 2 (the server may send it): the user chooses to stop or to go on
        ZgChargeAmountLimitConfig soft = FusionGsonUtil.fromJson("{\"mode\":2,\"title\":\"t\",\"msg\":\"m\"}",
                ZgChargeAmountLimitConfig.class);
        // Each round shows a new dialog, read through getLatestDialog. The left button stops the
        // pay, the right one lets it go on.
        for (String button : new String[]{"zg_sdk_dialog_left", "zg_sdk_dialog_right"}) {
            new ChargeAmountLimitHelper(act, soft).onSuccess(v -> calls.add("go on"))
                    .onFailed((c, m) -> calls.add(c)).work();
            assertEquals("m", text(ShadowDialog.getLatestDialog(), "zg_sdk_dialog_msg"));
            ShadowDialog.getLatestDialog().findViewById(id(button)).performClick();
        }
        // No waiting is needed: the helper calls back during the click itself.
        assertEquals("[ZG_PAY_100003, go on]", calls.toString());
        calls.clear();

        // 6 years old: no charge at all
        login(register("110101202001011234"));
        track(sdk.payWorker(act, payInfo(6)), "pay").work();
        tip = waitForDialog();
        assertEquals("未满8周岁的用户不能充值", text(tip, "zg_sdk_dialog_msg"));
        tip.findViewById(id("zg_sdk_dialog_right")).performClick();
        waitFor(() -> calls.remove("pay fail ZG_PAY_300005"));
    }

    @Test
    public void payPageFailsWithoutThePayAppsAndIsReopenedUntilEntered() throws Exception {
        login(register("110101199001011234"));
        // The two arrays pair by index: each pay-app URL scheme and the failure code the page
        // reports when nothing handles it.
        String[] urls = {"weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?appId=1"};
        String[] codes = {"COMMON_PAY_100003", "COMMON_PAY_100004"};
        for (int i = 0; i < 2; i++) {
            track(sdk.payWorker(act, payInfo(6)), "pay").work();
            // The recorded intent is turned into a real page here, since Robolectric records the
            // start but does not launch it.
            ZgPayActivity page = Robolectric.buildActivity(ZgPayActivity.class, waitForStart(ZgPayActivity.class)).setup().get();
            WebView web = page.findViewById(id("fusion_web_view"));
            // true means the page handled the URL itself instead of loading it; with no app to
            // take the scheme, the pay ends.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, urls[i]));
            String code = codes[i];
            waitFor(() -> calls.remove("pay fail " + code));
            assertTrue(page.isFinishing());
        }

        // the game comes back before the page was entered: the page is started again; once in, not
        track(sdk.payWorker(act, payInfo(6)), "pay").work();
        Intent intent = waitForStart(ZgPayActivity.class);
        // pause then resume is the game returning to the foreground. The page was recorded but
        // never created, so the same pay URL is started again.
        game.pause().resume();
        assertEquals(intent.getStringExtra("KEY_PAY_URL"), waitForStart(ZgPayActivity.class).getStringExtra("KEY_PAY_URL"));
        ZgPayActivity page = Robolectric.buildActivity(ZgPayActivity.class, intent).setup().get();
        // Now that the page has been created, another resume starts nothing.
        game.pause().resume();
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        // closed before paying: cancelled
        page.findViewById(id("fusion_web_close")).performClick();
        waitFor(() -> calls.remove("pay fail ZG_PAY_100003"));

        // without new pay the fusion layer makes the pay URL
        set(ZgInitManager.getInstance().getInitConfig(), "useNewPay", false);
        track(sdk.payWorker(act, payInfo(6)), "pay").work();
        // Only the prefix is checked; the rest of the URL varies with the order.
        assertTrue(waitForStart(ZgPayActivity.class).getStringExtra("KEY_PAY_URL")
                .startsWith(BASE + "/page/pay/?ct=wap&ac=index&p="));
    }

    // ------------------------------------------------------------------ helpers

    private void login(ZgUserInfo user) {
        // The login worker only records a start of ZgLoginActivity. The test then plays the
        // screen's part.
        track(sdk.loginWorker(act), "login").work();
        Intent screen = waitForStart(ZgLoginActivity.class);
        // the login screen reports the account it signed in
        ZgLoginNotifyManager.getInstance().dispatchFinish(screen.getStringExtra("key_tag"), user);
        waitFor(() -> calls.remove("login ok"));
    }

    private String realNameInfo() {
        ZgRealNameInfo[] info = new ZgRealNameInfo[1];
        // The worker reports before work returns here, so the slot is filled when it is read.
        sdk.realNameInfoWorker(act).onSuccess(i -> info[0] = i).work();
        return info[0].isRealName() + " " + info[0].getAge();
    }

    private static ZgUserInfo register(String idCard) throws Exception {
        // nanoTime modulo 10^8 gives a new user name on each call. The real-name fields are added
        // only when an id card is given.
        String reply = post("user&ac=register", "uname=zp" + System.nanoTime() % 100000000 + "&password=pass123"
                + (idCard == null ? "" : "&real_name=" + URLEncoder.encode("张三", "UTF-8") + "&id_card=" + idCard));
        return FusionGsonUtil.fromJson(new JSONObject(reply).getJSONObject("data").toString(), ZgUserInfo.class);
    }

    private static String post(String ctAc, String body) throws Exception {
        // ct and ac go in the query: ctAc is the ct value followed by &ac= and its value.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/sdkapi/?ct=" + ctAc).openConnection();
        // setDoOutput switches HttpURLConnection from GET to POST so the form body is sent.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The \A delimiter makes Scanner return the whole response as one token.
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
        // nanoTime keeps order ids distinct across calls and tests.
        p.setOrderId("cp" + System.nanoTime());
        p.setProductId("p" + yuan);
        return p;
    }

    private static int id(String name) {
        return FusionResUtil.getInstance().getIdByName(name);
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    private static Dialog waitForDialog() {
        // This waits for a showing dialog other than the latest one before the call, so a tip from
        // an earlier step is not taken again.
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private <T> IFusionBusinessWorker<T> track(IFusionBusinessWorker<T> w, String name) {
        // The wrapper records outcomes as the name plus ok, or the name plus fail and the error
        // code. Tests wait for these in calls.
        return w.onSuccess(r -> calls.add(name + " ok")).onFailed((c, m) -> calls.add(name + " fail " + c));
    }

    private Intent waitForStart(Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // This drains every recorded start and keeps the last one of the wanted class; starts
            // of other classes are discarded.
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
        // This waits up to 400 rounds of 25 ms, about 10 s. done keeps the last result, so a
        // condition with side effects, such as calls.remove, is not evaluated again after the
        // loop.
        for (int i = 0; i < 400 && !(done = cond.getAsBoolean()); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass is not found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
