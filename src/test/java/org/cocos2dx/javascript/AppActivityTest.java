/*
 * Drives the Robolectric-built game activity through the calls the game script makes (permissions,
 * package info, login, role report, pay, back key, logout) and checks the side effects each one
 * leaves. These are the scripts recorded by Cocos2dxJavascriptJavaBridge, the activities started
 * on the shadow, and messages logged under one tag. A local HTTP server on
 * StandInServer.DEFAULT_PORT runs for the whole class and holds the account that register creates
 * first. Background HTTP work and main-looper tasks are advanced only by idle and waitFor, so each
 * check waits for its effect before asserting.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obvivan.sdkplugin.GFSDKPlugin;
import com.zg.common.base.bean.order.FusionCheckOrderResult;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.sdk.ZgSDk;
import com.zg.sdk.pay.ZgPayActivity;
import com.zg.sdk.user.login.ZgLoginActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /**
     * Runs once before any test, so the account registered in the test and the SDK's own requests
     * reach the same server on the same port.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** The game script's calls from the first permission request to a verified login. */
    @Test
    public void permissionsThenInitThenLoginGivesVerifyToken() throws Exception {
        register("player01", "secret01");
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(game);

        // Not granted yet: the first call asks with code 1, and its answer runs the SDK init.
        SDKAdapter.requestPermissions();
        idle();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new int[2] holds two zeros, which is PackageManager.PERMISSION_GRANTED, so both
        // requested permissions are reported granted. The shadow grant just above has to come
        // first so later permission checks agree with this answer.
        game.onRequestPermissionsResult(1, request.requestedPermissions, new int[2]);
        // With the permissions now granted, this second call should reach the point where the
        // script is told to continue, which the next wait looks for.
        SDKAdapter.requestPermissions();
        SDKAdapter.initPackageInfo();
        waitFor(() -> scripts().contains("sdkApi.requestPermissionsNext();"));
        assertTrue(scripts().contains("sdkApi.packageInfo = 'org.cocos2dx.javascript-1.0-1';sdkApi.sdkName = "
                + "'shuixiong';sdkApi.channel='Android';sdkApi.memory=" + SDKAdapter.getTotalMemory()
                + ";sdkApi.isCheckObb=false;"));

        // The condition is never true, so this always runs the full 100 rounds of 50 ms (about 5
        // s), letting the background init finish before login.
        waitFor(() -> false);
        SDKAdapter.login();
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(ZgLoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(ZgLoginActivity.class, intent).setup().get();
        waitFor(() -> login.findViewById(id("btn_account_login")) != null);
        login.findViewById(id("btn_account_login")).performClick();
        idle();
        ((EditText) login.findViewById(id("et_account"))).setText("player01");
        ((EditText) login.findViewById(id("et_pwd"))).setText("secret01");
        ((CheckBox) login.findViewById(id("cb_agreement"))).setChecked(true);
        login.findViewById(id("btn_login_now")).performClick();
        // An account with no phone is offered the bind-phone page, which it may skip.
        waitFor(() -> login.findViewById(id("btn_bind")) != null);
        login.findViewById(id("iv_close")).performClick();
        waitFor(() -> scripts().stream().anyMatch(s -> s.startsWith("sdkApi.verifyToken(")));
        // The regex requires the token and the userId to be non-empty runs of word characters
        // inside the exact verifyToken({token:'...',userId:'...'}); call.
        assertTrue(scripts().stream().anyMatch(s -> s.matches("sdkApi\\.verifyToken\\(\\{token:'\\w+',userId:'\\w+'\\}\\);")));

        // Entering the game reports the role; pay then goes from the platform order to the channel's pay page.
        SDKAdapter.emitData("{type:4,serverId:'1',playerId:'r1',serverName:'S1',playerName:'Hero',playerLevel:'3',"
                + "playerCtime:'1700000000000'}");
        waitFor(() -> monitor("collectLevel type : \\d level : 3 roleName : Hero"));
        // waitFor gives up silently after its rounds, so the assertion is what fails the test when
        // the event never arrives.
        assertTrue(monitor("collectLevel type : \\d level : 3 roleName : Hero"));
        // Drops activities started earlier (the login page) so the next peek can only find the one
        // started by pay.
        shadow.clearNextStartedActivities();
        // A one-element array lets the callback lambda write the result, because a captured local
        // must be effectively final.
        int[] payResult = {0};
        GFSDKPlugin.getInstance().setPayCallback((code, info) -> payResult[0] = code);
        SDKAdapter.pay("{price:'6',ext:'cp-1',goodsId:'g1',goodsName:'Gems',serverId:'1',playerId:'r1'}");
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent pay = shadow.getNextStartedActivity();
        assertEquals(ZgPayActivity.class.getName(), pay.getComponent().getClassName());
        // The message pattern is built from the order id the pay intent carries, so it only
        // matches the order this pay created.
        String order = "orderNo : " + pay.getStringExtra("key_order_id") + " userId : \\d+";
        assertTrue(monitor("collectOrderId " + order + " price : 6.0"));
        // the stand-in never takes a payment: here the order check answers paid, and the pay reaches the monitor
        FusionBaseResponse<FusionCheckOrderResult> paid = new FusionBaseResponse<>();
        paid.setCode("0");
        paid.setData(FusionGsonUtil.fromJson("{state:1}", FusionCheckOrderResult.class));
        // Every order check now yields a worker that dispatches the paid response (code "0", state
        // 1) and finishes, so PayConfirm sees the order as paid.
        ZgSDk.getInstance().setCheckOrderWorkerMapper(params -> FusionWork.create(d -> { d.dispatch(paid); d.finish(); }));
        ZgPayActivity page = Robolectric.buildActivity(ZgPayActivity.class, pay).setup().get();
        Object js = shadowOf((WebView) page.findViewById(id("fusion_web_view"))).getJavascriptInterface("webView");
        Method confirm = js.getClass().getMethod("PayConfirm");
        // getMethod finds only public methods, but the interface object's class need not be
        // public, and invoke would then throw IllegalAccessException without this.
        confirm.setAccessible(true);
        confirm.invoke(js);
        waitFor(() -> monitor("collectPay " + order + " totalPrice : 6.0"));
        assertTrue(monitor("collectPay " + order + " totalPrice : 6.0"));
        assertEquals(100, payResult[0]); // and the game hears it was paid

        // Back key: the channel offers no exit dialog, so the script handles it.
        SDKAdapter.backPressed();
        waitFor(() -> scripts().contains("sdkApi.andoirdBackPressed();"));
        assertTrue(scripts().contains("sdkApi.andoirdBackPressed();"));

        SDKAdapter.logout();
        waitFor(() -> scripts().contains("sdkApi.logoutCallBack();"));
        assertTrue(scripts().contains("sdkApi.logoutCallBack();"));
    }

    /**
     * Writing a form body through setDoOutput makes this a POST. The account must exist before
     * login, and anything but HTTP 200 fails the test right here.
     */
    private static void register(String name, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT
                + "/sdkapi/?ct=user&ac=register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uname=" + name + "&password=" + password + "&real_name=%E5%BC%A0%E4%B8%89"
                    + "&id_card=110101199003074514").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** An event that the monitor module (its stand-in logs each one) has heard. */
    private static boolean monitor(String event) {
        // String.matches tests the whole message, so each event is a regex that must cover the
        // full log line.
        return ShadowLog.getLogsForTag("StubMonitorProxy").stream().anyMatch(log -> log.msg.matches(event));
    }

    private static int id(String name) {
        // Resource ids are looked up by name at run time rather than through a generated R class.
        // A name that is not found makes findViewById return null.
        return FusionResUtil.getInstance().getIdByName(name);
    }

    private static List<String> scripts() {
        return Cocos2dxJavascriptJavaBridge.getScripts();
    }

    /**
     * Makes up to 100 rounds of idle plus a 50 ms sleep (about 5 s) and returns without failing.
     * The last idle runs tasks posted by work that completed during the final sleep.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the main looper. Robolectric's main looper does not
        // run posted tasks by itself, so callbacks posted from background threads wait for this.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
