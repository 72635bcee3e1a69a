package com.obvivan.sdkplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.GfPay;
import com.obvivan.framework.plugin.GfUser;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.zg.fusion.agreement.ZgFusionAgreementActivity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GFSDKPluginTest {
    /**
     * Toast text that the tests expect whenever a request to the server fails.
     */
    private static final String NET = "网络异常，请重启游戏再试！";
    /**
     * A singleton, so whatever one test leaves in it is seen by the next one unless setUp resets
     * it.
     */
    private final GFSDKPlugin sdk = GFSDKPlugin.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppActivity act;

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Restarts the server with no extra settings, dropping any that an earlier test passed
        // through StandInStart.server.
        StandInStart.server();
        GfSDKConfig.getInstance().setIsInit(false);
        NoticeConfig.isNotice = false;
        NoticeConfig.isNoticeShow = false;
        // Logs out before each test, so the pay and IM tests start without a session until they
        // call register.
        GFUserManager.getInstance().logout();
        // setup() takes the activity through create, start and resume, so its own startup code
        // runs before the test body.
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @Test
    public void initReadsUpdateAndChannelConfig() throws Exception {
        // Each static is set to the opposite of what the server's init reply should leave, so each
        // assertion below shows that init overwrote it.
        GfSDKConfig.isNetwork = false;
        GfSDKConfig.isLoginCert = false;
        GfSDKConfig.isShowBindPhone = false;
        GfSDKConfig.isShowGamePrivacy = true;
        GfSDKConfig.loginLogo = "";
        GfSDKConfig.floatLogo = "";
        NoticeConfig.isNotice = true;
        // With HH_BOX_FLAG at "1", init still reaches the network (isNetwork turns true) but
        // leaves isInit false.
        PlatformConfig.getInstance().setData("HH_BOX_FLAG", "1");
        sdk.init(act);
        await(() -> GfSDKConfig.isNetwork);
        assertFalse(GfSDKConfig.getInstance().isInit());
        // isNetwork is cleared again so the second run's assertion on it proves that run set it.
        GfSDKConfig.isNetwork = false;
        PlatformConfig.getInstance().setData("HH_BOX_FLAG", "");
        sdk.init(act);
        await(() -> GfSDKConfig.getInstance().isInit());
        assertTrue(GfSDKConfig.isNetwork);
        assertEquals(0, GfSDKConfig.OBVIVAN_INITDATA.getInt("force_update"));
        assertFalse(NoticeConfig.isNotice);
        assertTrue(GfSDKConfig.isLoginCert);
        assertFalse(GfSDKConfig.isForceCert);
        assertTrue(GfSDKConfig.isShowBindPhone);
        assertFalse(GfSDKConfig.isShowGamePrivacy);
        assertFalse(GfSDKConfig.loginLogo.isEmpty());
        assertFalse(GfSDKConfig.floatLogo.isEmpty());
        // The isl value from the reply is kept in the "data" preferences as local_isl; here the
        // default reply gives "0".
        assertEquals("0", app.getSharedPreferences("data", 0).getString("local_isl", null));
    }

    @Test
    public void failedInitClosesLogin() throws Exception {
        // isInit is forced true first, so the final assertion shows that a failed init resets it.
        GfSDKConfig.getInstance().setIsInit(true);
        // With the host pointing at the /down path, init ends in the network-error toast.
        GfSDKConfig.HH_SDK_HOST = "http://127.0.0.1:18080/down";
        sdk.init(act);
        await(() -> NET.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(GfSDKConfig.getInstance().isInit());
    }

    @Test
    public void noticeHoldsLoginUntilClosed() throws Exception {
        NoticeConfig.isNotice = true;
        sdk.login(act);
        // settle always waits its full second instead of a condition, so the null toast shows that
        // login is waiting on the notice dialog and has sent no request yet.
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Only after the notice is closed does login go on, reach the server and show the
        // network-error toast.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> NET.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(NoticeConfig.isNoticeShow);
    }

    @Test
    public void islFromTheServerIsStoredAndSwapsPluginsAfterTheRestart() throws Exception {
        // Before any isl reply, the user and pay plugins are the Fusion ones.
        assertTrue(GfUser.getInstance().getPlugin() instanceof FusionUserPlugin);
        assertTrue(GfPay.getInstance().getPlugin() instanceof FusionPayPlugin);
        // Server set to reply with isl "1": init stores it, opens ZgFusionAgreementActivity,
        // finishes the game activity and kills the process.
        StandInStart.server("isl", "1");
        sdk.init(act);
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("1", app.getSharedPreferences("data", 0).getString("local_isl", null));
        assertEquals(ZgFusionAgreementActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
        // The plugins are not swapped in the running process; only the next attachBaseContext
        // reads the stored flag.
        assertTrue(GfUser.getInstance().getPlugin() instanceof FusionUserPlugin);
        // the restarted app
        sdk.attachBaseContext(app);
        // attachBaseContext, as a restarted process would call it, now selects the Mayi user
        // plugin and the MaYi pay plugin.
        assertTrue(GfUser.getInstance().getPlugin() instanceof MayiUserPlugin);
        assertTrue(GfPay.getInstance().getPlugin() instanceof MaYiPayPlugin);
    }

    @Test
    public void roleInfoNeedsUserId() {
        // A role with a user id is stored both as gameRoleInfo and as setGameRoleInfo.
        GFGameRoleInfo role = role(2, "u1");
        sdk.setGameRoleInfo(role);
        assertSame(role, GfSDKConfig.gameRoleInfo);
        assertSame(role, GfSDKConfig.setGameRoleInfo);
        GFGameRoleInfo anonymous = role(4, "");
        sdk.setGameRoleInfo(anonymous);
        // The toast is posted to the main looper, so it has to be drained before it can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("setGameRoleInfo userId 不能为空，请检查上报前传入的userId！！！", ShadowToast.getTextOfLatestToast());
        // A role with an empty user id is refused with a toast, and the earlier role stays the
        // current one.
        assertSame(role, GfSDKConfig.gameRoleInfo);
    }

    @Test
    public void payCreatesPlatformOrderFirst() throws Exception {
        GFPayInfo refused = payInfo();
        // Without a session the server refuses the order: the toast reports that login has
        // expired, and no order number is set.
        sdk.pay(act, refused);
        await(() -> "登录已失效, 请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(refused.getOrderNo());
        register();
        GFPayInfo info = payInfo();
        sdk.pay(act, info);
        // After register the platform order is created and its number, starting with "P", is
        // written back into the pay info.
        await(() -> info.getOrderNo() != null);
        assertTrue(info.getOrderNo().startsWith("P"));
    }

    @Test
    public void heartbeatKickLogsOut() throws Exception {
        // Server replies isl "1", and ownAccount runs init, the plugin swap and init again, so the
        // session is in own-account mode.
        StandInStart.server("isl", "1");
        act = StandInStart.ownAccount();
        final int[] code = {0};
        sdk.setLogoutCallback((c, msg) -> code[0] = c);
        String name = register();
        // Three minutes of looper time let the heartbeat run several times; with no other login,
        // the callback stays at 0 and the user stays logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        settle();
        assertEquals(0, code[0]);
        assertTrue(GfSDKConfig.isLogin);
        // A second login of the same account over a plain HTTP connection, outside the SDK, takes
        // the session over on the server.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:18080/sdk/user/login").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("{\"username\":\"" + name + "\",\"password\":\"pass123\"}").getBytes("UTF-8"));
        assertEquals(200, other.getResponseCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // The next heartbeats see the takeover and fire the logout callback with code 101,
        // clearing isLogin.
        await(() -> code[0] == 101);
        assertFalse(GfSDKConfig.isLogin);
    }

    @Test
    public void updateOfTheServersNewerVersionIsOffered() throws Exception {
        // The update setting is version and message split at the colon; the dialog shows only the
        // message part.
        StandInStart.server("update", "2.0:修复了登录问题");
        sdk.init(act);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复了登录问题", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the server's /page/update address as the started intent's
        // data.
        assertEquals("http://127.0.0.1:18080/page/update", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void unresolvedHostTakesTheReserveHostsAndRestarts() throws Exception {
        // Reserve hosts are given as comma-separated key=value pairs that replace config entries.
        StandInStart.server("reserve_hosts", "HH_SDK_HOST=http://127.0.0.1:18080,HH_PAYMENT_AGENT=reserve");
        // the phone's DNS does not resolve the platform host (an .invalid name never resolves)
        GfSDKConfig.HH_SDK_HOST = "http://platform.invalid";
        // Building the activity starts init by itself; no sdk.init call is needed for the
        // unresolved host to trigger the switch and the process kill.
        act = Robolectric.buildActivity(AppActivity.class).setup().get();
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        // the restarted app reads the config that the reserve hosts were merged into
        sdk.attachBaseContext(app);
        assertEquals("http://127.0.0.1:18080", GfSDKConfig.HH_SDK_HOST);
        assertEquals("reserve", sdk.getPaymentAgent());
    }

    @Test
    public void cachedConfigWinsOverAssets() throws Exception {
        // A config file in the cache directory is read in place of the bundled assets while it
        // exists.
        File cached = new File(app.getCacheDir(), "obvivan_Config.json");
        try (FileWriter w = new FileWriter(cached)) {
            w.write("{\"data\":{\"login_sdk\":{\"extr\":{\"HH_SDK_HOST\":\"http://127.0.0.1:18080/c\","
                    + "\"HH_GAME_ID\":\"77\",\"HH_PAYMENT_AGENT\":\"agent\"}}}}");
        }
        // The host, game id and payment agent all come from the cached file's login_sdk.extr
        // object.
        sdk.attachBaseContext(app);
        assertEquals("http://127.0.0.1:18080/c", GfSDKConfig.HH_SDK_HOST);
        assertEquals("77", sdk.getGameId());
        assertEquals("agent", sdk.getPaymentAgent());
        assertTrue(cached.delete());
        // With the file deleted, the same call falls back to the asset values, and the channel
        // name is null there.
        sdk.attachBaseContext(app);
        assertEquals("http://127.0.0.1:18080", GfSDKConfig.HH_SDK_HOST);
        assertEquals("1001", sdk.getGameId());
        assertEquals("default", sdk.getPaymentAgent());
        assertNull(sdk.getChannelName());
    }

    @Test
    public void imReadStateNeedsSession() throws Exception {
        // Slot 0 holds the reply to getGroupsUserIsRead and slot 1 the reply to setGroupUserRead,
        // each as "code value".
        final String[] got = new String[2];
        GFSDKPlugin.IMCallback cb = new GFSDKPlugin.IMCallback() {
            public void getGroupsUserIsRead(int code, JSONObject o) { got[0] = code + " " + o; }
            public void setGroupUserRead(int code, JSONArray a) { got[1] = code + " " + a; }
        };
        sdk.setGroupUserRead("g1", cb);
        await(() -> got[1] != null);
        // Without a session the reply is code 0 with an empty array.
        assertEquals("0 []", got[1]);
        register();
        got[1] = null;
        sdk.setGroupUserRead("g1", cb);
        await(() -> got[1] != null);
        // With a session the call answers code 1 and an array that records g1 as read.
        assertEquals("1 [{\"group_id\":\"g1\",\"is_read\":1}]", got[1]);
        sdk.getGroupsUserIsRead(new ArrayList<>(Arrays.asList("g1", "g2")), cb);
        await(() -> got[0] != null);
        // g2 was never marked, so it reads 0 while g1 reads 1.
        assertEquals("1 {\"g1\":1,\"g2\":0}", got[0]);
    }

    @Test
    public void referralRepliesReachTheirCallback() throws Exception {
        final Map<String, JSONObject> got = new HashMap<>();
        GFSDKPlugin.ReferralCallback cb = new GFSDKPlugin.ReferralCallback() {
            public void getReferralCode(JSONObject o) { got.put("code", o); }
            public void saveReferee(JSONObject o) { got.put("save", o); }
            public void referralReferee(JSONObject o) { got.put("referee", o); }
            public void referralUsers(JSONObject o) { got.put("users", o); }
        };
        register();
        // The role uses the newly registered uid, so the referral code belongs to this first
        // account.
        sdk.setGameRoleInfo(role(3, GfSDKConfig.sNewUid));
        sdk.getReferralCode(cb);
        await(() -> got.containsKey("code"));
        String code = got.get("code").getString("referral_code");
        String referrer = GfSDKConfig.sNewUid;
        // A second register replaces the session, so the code is saved by a different account than
        // the one that owns it.
        register();
        sdk.saveReferee(code, cb);
        await(() -> got.containsKey("save"));
        // The save reply's "referee" field carries the first account's uid.
        assertEquals(referrer, got.remove("save").getString("referee"));
        sdk.saveReferee(code, cb);
        await(() -> got.containsKey("save"));
        // Saving the same code a second time is refused with code 20051.
        assertEquals(20051, got.get("save").getInt("code"));
        sdk.referralReferee(cb);
        await(() -> got.containsKey("referee"));
        assertEquals(referrer, got.get("referee").getString("referee"));
        // For referralUsers the test only checks that the reply reaches its callback.
        sdk.referralUsers(1, cb);
        await(() -> got.containsKey("users"));
    }

    @Test
    public void webPagesCarrySessionAndRole() throws Exception {
        register();
        String token = GFUserManager.getInstance().getAccessToken();
        sdk.setGameRoleInfo(role(3, "u1"));
        sdk.openIm();
        Intent page = shadowOf(act).getNextStartedActivity();
        String url = page.getStringExtra("url");
        // Chat address built from the session token; openIm appends the role as a JSON meta query
        // parameter.
        String chat = "http://127.0.0.1:18080/im/chat?platform_token=" + token + "&platform=obvivan";
        assertTrue(url.startsWith(chat + "&meta="));
        // meta holds each role field as an object with a value entry; role_id here is the role
        // builder's "r1".
        assertEquals("r1", new JSONObject(Uri.parse(url).getQueryParameter("meta")).getJSONObject("role_id").getString("value"));
        assertEquals(Configuration.ORIENTATION_PORTRAIT, page.getIntExtra("orientation", -1));
        sdk.openImWithGroupid("g7");
        // With a group id the address ends in public_group_id and carries no meta.
        assertEquals(chat + "&public_group_id=g7", shadowOf(act).getNextStartedActivity().getStringExtra("url"));
        // the inner box hands the game's page on to the web page
        for (String name : new String[]{"gift", "rank"}) {
            // The inner box's start address is the same for every page; the page name only appears
            // in the URL that the web activity loads next.
            sdk.openInnerBox("{\"page\":\"" + name + "\"}");
            Intent box = shadowOf(act).getNextStartedActivity();
            assertEquals("http://127.0.0.1:18080/inner-box/validate?sdk_platform=obvivan&sdk_token=" + token, box.getStringExtra("url"));
            // The intent is run through WebViewActivity, which shows a dialog whose web
            // container's first child is the WebView.
            Robolectric.buildActivity(com.obvivan.sdk.web_ui.activity.WebViewActivity.class, box).setup();
            WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.obvivan_web_container)).getChildAt(0);
            // The requested page travels as the nextParam query parameter, itself a JSON object.
            String next = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("nextParam");
            assertEquals(name, new JSONObject(next).getString("page"));
        }
        sdk.openBox();
        assertEquals("http://127.0.0.1:18080/box/validate?sdk_platform=obvivan&sdk_token=" + token,
                shadowOf(act).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void languageChoiceIsKeptAndApplied() {
        // Default language before any choice is "simple-chinese".
        assertEquals("simple-chinese", sdk.getLanguage());
        sdk.setLanguage("english");
        assertEquals("english", sdk.getLanguage());
        // The choice is kept in the "data" preferences under HH_LANG and applied to the app's
        // locale as "en".
        assertEquals("english", app.getSharedPreferences("data", 0).getString("HH_LANG", null));
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private String register() throws Exception {
        // "h" plus up to eight digits of nanoTime gives a fresh account name on each call.
        String name = "h" + System.nanoTime() % 100000000;
        String old = GFUserManager.getInstance().getAccessToken();
        // The callback is empty; success is detected instead by the access token changing.
        Api.registerInner(name, "pass123", new Api.HttpCallback() {
            public void onSuccess(JSONObject o) { }
            public void onSuccess(JSONArray a) { }
            public void onFail() { }
            public void onResponse() { }
        });
        // Waits until the user manager holds a token different from the one before, meaning the
        // new account's session is active.
        await(() -> !GFUserManager.getInstance().getAccessToken().equals(old));
        return name;
    }

    private static GFGameRoleInfo role(int type, String userId) {
        // Role with fixed ids ("r1", "z1") so the tests can read them back from URLs and replies.
        GFGameRoleInfo role = new GFGameRoleInfo();
        role.setType(type);
        role.setUserId(userId);
        role.setRoleId("r1");
        role.setZoneId("z1");
        role.setName("hero");
        role.setLevel(3);
        return role;
    }

    private static GFPayInfo payInfo() {
        // A 6-unit order for product gem6; cp-1 is the game's own order number, and the platform's
        // number is set by the pay call.
        GFPayInfo info = new GFPayInfo();
        info.setAmount(6f);
        info.setCpOrderNo("cp-1");
        info.setProductId("gem6");
        info.setSubject("gems");
        info.setBody("gems");
        return info;
    }

    /**
     * Always takes about a second (40 rounds of 25 ms, draining the looper each time), for tests
     * that check something has not happened.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls up to 600 times at 25 ms, about 15 s, then asserts, so a condition that never holds
     * fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
