/*
 * Robolectric tests that drive the own-account dialogs end to end against a local HTTP server:
 * password login, auto login, sign-up with and without a phone, forced real-name entry, QR login,
 * phone binding, password reset and logout. Before each test the server is configured with isl 1
 * and the bind-phone prompt off (two tests then reconfigure it with its defaults), a fresh
 * activity is built, and login state, dialog singletons and the double-click timestamp are
 * cleared. Each login callback with code 100 is recorded. Tests act through view ids and check
 * dialogs, toasts, the saved-user cache and direct server calls, waiting by polling the main
 * looper.
 */
package com.obvivan.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.utils.CheckDoubleClick;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.StandInStart;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** Own-account dialogs (the stand-in's isl 1: MayiUserPlugin -> GFGameSDKImpl -> GfPlatform -> ObvivanDialogManager). */
@RunWith(RobolectricTestRunner.class)
public class AccountDialogsTest {
    private final GFSDKPlugin sdk = GFSDKPlugin.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Users reported by login callbacks with code 100, so its size counts successful logins.
     */
    private final List<GFUserInfo> logins = new ArrayList<>();
    private AppActivity act;

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Configured in every test, so the tests that reconfigure the server with its defaults do
        // not pass those settings on to the next test.
        StandInStart.server("isl", "1", "is_show_bind_phone", "0");
        act = StandInStart.ownAccount();
        NoticeConfig.isNotice = false;
        GfSDKConfig.isLoginCert = false;
        GfSDKConfig.isForceCert = false;
        UserManager.getInstance().logout();
        GFUserManager.getInstance().logout();
        // Dialog singletons are torn down, so getInstance(null) in a test only finds dialogs that
        // this test opened.
        ObvivanDialogManager.onDestory();
        IdentifyDialog.DestoryInstance();
        BinePhoneValidateCodeDialog.DestoryInstance();
        // Robolectric's clock restarts near 0 in every test; a real first click is never within 1 s of time 0.
        Field last = CheckDoubleClick.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        // -10000 puts the last click 10 s before time 0, so the first click of each test gets past
        // the 1 s guard.
        last.setLong(null, -10000L);
        sdk.setLoginCallback((code, user) -> {
            // Other callback codes are ignored.
            if (code == 100) {
                logins.add(user);
            }
        });
    }

    /**
     * An empty password is refused locally, a wrong one by the server with the dialog left open
     * and no login reported, and the right one logs in once, closes the dialog and saves name,
     * password and the user list.
     */
    @Test
    public void passwordLogin() throws Exception {
        String name = name();
        JSONObject account = call("/sdk/user/register-inner", null, "username", name, "password", "pass123");
        LoginDialog login = openLogin();
        openLink(login, "隐私政策", Api.PRIVACY_URL);
        type(login, R.id.edit_username, name);
        type(login, R.id.edit_password, "");
        click(login, R.id.tv_login);
        // Read without waiting: the empty-password check toasts before any request is made.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_password, "wrong1");
        click(login, R.id.tv_login);
        // The server's rejection arrives asynchronously, hence awaitToast rather than a direct
        // read.
        awaitToast("账号或密码错误");
        assertTrue(login.isShowing());
        assertTrue(logins.isEmpty());

        type(login, R.id.edit_password, "pass123");
        click(login, R.id.tv_login);
        await(() -> logins.size() == 1);
        assertEquals(account.getString("user_id"), logins.get(0).userId);
        assertFalse(logins.get(0).cpToken.isEmpty());
        assertFalse(login.isShowing());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("欢迎回来，" + name, ShadowToast.getTextOfLatestToast());
        assertEquals(name, UserDateCacheUtil.getLastLoginUser(app));
        assertEquals("pass123", UserDateCacheUtil.getPasswordByUsername(app, name));
        assertEquals(name, AppUtil.getAllUserData(app).get(0).getUsername());
    }

    @Test
    public void autoLoginOfLastUser() throws Exception {
        String name = name();
        JSONObject account = call("/sdk/user/register-inner", null, "username", name, "password", "pass123");
        UserDateCacheUtil.saveLoginUser(app, name, "pass123", GfSDKConfig.HH_SDK_HOST);
        UserDateCacheUtil.setCanAutoLogin(true);
        sdk.login(act);
        sdk.login(act); // within 1 s: dropped by the double-click guard
        // A toast naming the user shows first; the callback only comes after more looper time has
        // passed.
        await(() -> (name + " 正在登录...").equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // Nothing is reported until the clock moves past the auto-login delay.
        assertTrue(logins.isEmpty());
        // 1.5 s of looper time lets the delayed auto login go ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> logins.size() == 1);
        // Settling after the first login shows that the dropped second call produces no second
        // login.
        settle();
        assertEquals(1, logins.size());
        assertEquals(account.getString("user_id"), logins.get(0).userId);
        assertTrue(UserManager.getInstance().isLogin());
        // A successful auto login never opens the login dialog.
        assertNull(LoginDialog.getInstance(null));

        // a stale saved password: auto login fails and the login dialog opens, filled with the last user
        UserDateCacheUtil.saveLoginUser(app, name, "stale99", GfSDKConfig.HH_SDK_HOST);
        sdk.login(act);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> showing(LoginDialog.getInstance(null)));
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(name, text(LoginDialog.getInstance(null), R.id.edit_username));
        // The failed retry adds no login to the one already counted.
        assertEquals(1, logins.size());
    }

    @Test
    public void signUpWithSmsCode() throws Exception {
        // the server's defaults: a phone and real name asked for
        StandInStart.server("isl", "1");
        act = StandInStart.ownAccount();
        sdk.login(act);
        // With no saved account and a phone required by the server defaults, login opens the phone
        // step rather than sign-up without a phone.
        await(() -> showing(ValidatePhoneDialog.getInstance(null)));
        ValidatePhoneDialog step = ValidatePhoneDialog.getInstance(null);
        // The zone label fills in asynchronously with +86 as default; waiting for it keeps the
        // later zone pick from racing it.
        await(() -> "+86".equals(text(step, R.id.obvivan_sms_config_text)));
        // The agreement is checked before the phone: with the box unticked and no phone typed, the
        // agreement toast shows.
        click(step, R.id.tv_next);
        assertEquals("请阅读并同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) step.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        click(step, R.id.tv_next);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        String phone = digits();
        type(step, R.id.edit_phone, phone);
        click(step, R.id.obvivan_sms_config_text); // pick "+852" from the zone list
        // The zone list is a popup whose content is a ListView; entry 1 is +852.
        ListView zones = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        zones.getAdapter().getView(1, null, zones).performClick();
        assertEquals("+852", text(step, R.id.obvivan_sms_config_text));
        click(step, R.id.tv_next);
        await(() -> showing(RegisterDialog.getInstance(null)));
        assertFalse(step.isShowing());

        RegisterDialog register = RegisterDialog.getInstance(null);
        click(register, R.id.tv_send_code);
        // The send button is disabled right after the click, before the server replies.
        assertFalse(register.findViewById(R.id.tv_send_code).isEnabled());
        // The server keeps sent codes under zone and number joined with +, e.g. 852+12345678.
        await(() -> StandInServer.smsCode("852+" + phone) != null);
        String name = name();
        type(register, R.id.edit_username, name);
        type(register, R.id.edit_password, "pass123");
        click(register, R.id.tv_login);
        // Name and password alone are refused locally until a code is typed.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_code, StandInServer.smsCode("852+" + phone));
        click(register, R.id.tv_login);
        await(() -> logins.size() == 1);
        assertFalse(register.isShowing());
        assertEquals(name, UserDateCacheUtil.getLastLoginUser(app));
        assertTrue(showing(IdentifyDialog.getInstance(null))); // new account, real name required
        // The new account logs in on the server with zone+phone as its username, which shows the
        // phone was bound to it.
        assertEquals(logins.get(0).userId,
                call("/sdk/user/login", null, "username", "852+" + phone, "password", "pass123").getString("user_id"));
    }

    @Test
    public void signUpWithoutPhone() throws Exception {
        // With isl 1, the bind-phone prompt off and no saved account, login opens sign-up without
        // a phone.
        sdk.login(act);
        await(() -> showing(NoPhoneRegisterDialog.getInstance(null)));
        NoPhoneRegisterDialog register = NoPhoneRegisterDialog.getInstance(null);
        await(() -> !text(register, R.id.edit_username).isEmpty()); // name suggested by the server
        String name = text(register, R.id.edit_username);
        String password = text(register, R.id.edit_password);
        openLink(register, "用户协议", Api.PROTOCOL_URL);
        click(register, R.id.tv_login);
        assertEquals("请阅读并同意用户协议与隐私政策", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        click(register, R.id.tv_login);
        await(() -> logins.size() == 1);
        settle();
        // The storage toast shows after the login callback, while the permission request is still
        // pending.
        assertEquals("检测存储权限获取失败，请玩家妥善保管账号密码！", ShadowToast.getTextOfLatestToast());
        // the screenshot of the account needs storage: it is asked for; refused, the dialog closes without it
        ShadowActivity.PermissionsRequest ask = shadowOf(act).getLastRequestedPermission();
        assertEquals(NoPhoneRegisterDialog.WRITE_EXTERNAL_STORAGE, ask.requestCode);
        assertTrue(register.isShowing());
        // The refusal is simulated by calling the activity's result hook with the request's own
        // code and permissions.
        act.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(register.isShowing());
        assertEquals(name, UserDateCacheUtil.getLastLoginUser(app));
        // The name and password that the dialog suggested are the account's working credentials.
        assertEquals(logins.get(0).userId,
                call("/sdk/user/login", null, "username", name, "password", password).getString("user_id"));
    }

    @Test
    public void forcedRealNameIdentify() throws Exception {
        GfSDKConfig.isLoginCert = true;
        GfSDKConfig.isForceCert = true;
        autoLogin(name());
        await(() -> showing(IdentifyDialog.getInstance(null)));
        IdentifyDialog identify = IdentifyDialog.getInstance(null);
        // With both cert flags on, the identify dialog has no back button and ignores back
        // presses.
        assertEquals(View.GONE, identify.findViewById(R.id.btn_back).getVisibility());
        identify.onBackPressed();
        assertTrue(identify.isShowing());
        type(identify, R.id.edit_name, "张三");
        click(identify, R.id.tv_submit);
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        // A 10-digit number is refused for its format and the dialog stays open; the 18-digit one
        // below is accepted and closes it.
        type(identify, R.id.edit_identify, "1101011990");
        click(identify, R.id.tv_submit);
        awaitToast("身份证号码格式不正确");
        assertTrue(identify.isShowing());
        type(identify, R.id.edit_identify, "110101199003071234");
        click(identify, R.id.tv_submit);
        awaitToast("实名认证成功");
        assertFalse(identify.isShowing());
    }

    @Test
    public void qrLogin() throws Exception {
        // The account that will confirm the scan; its access token authorizes the confirm call.
        JSONObject phoneUser = call("/sdk/user/register-inner", null, "username", name(), "password", "pass123");
        // Clicking obvivan_qrcode_btn_close in the login dialog opens the QR dialog.
        click(openLogin(), R.id.obvivan_qrcode_btn_close);
        QrcodeLoginDialog qr = QrcodeLoginDialog.getInstance(null);
        assertTrue(qr.isShowing());
        ImageView image = qr.findViewById(R.id.iv_qrcode);
        // The image loads asynchronously; only a BitmapDrawable can be read back as pixels.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        // ZXing's QRCodeReader decodes the shown bitmap, with PURE_BARCODE because the image holds
        // only the code, and yields the key that the confirm call below needs.
        String key = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();

        for (int i = 0; i < 2; i++) { // polls while nobody has confirmed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
        }
        assertTrue(logins.isEmpty());
        assertTrue(qr.isShowing());
        // Confirming on the server as this account makes a later poll return a login.
        call("/sdk/user/qrcode-confirm", phoneUser.getString("access_token"), "key", key);
        // Up to 100 rounds of 1 s of looper time plus 25 ms of real sleep, stopping at the first
        // login.
        for (int i = 0; i < 100 && logins.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(25);
        }
        settle();
        assertEquals(1, logins.size());
        assertEquals(phoneUser.getString("user_id"), logins.get(0).userId);
        assertTrue(UserManager.getInstance().isLogin());
        assertFalse(qr.isShowing());
        assertTrue(showing(BinePhoneValidateCodeDialog.getInstance(null))); // the account has no phone yet
    }

    @Test
    public void bindPhoneAfterLogin() throws Exception {
        // the server's defaults: a phone and real name asked for
        StandInStart.server("isl", "1");
        act = StandInStart.ownAccount();
        String name = name();
        autoLogin(name);
        await(() -> showing(BinePhoneValidateCodeDialog.getInstance(null)));
        // With the server defaults, binding comes first: the identify dialog is not open yet.
        assertNull(IdentifyDialog.getInstance(null));
        BinePhoneValidateCodeDialog bind = BinePhoneValidateCodeDialog.getInstance(null);
        await(() -> "+86".equals(text(bind, R.id.obvivan_sms_config_text)));
        // A leading 1 gives a 9-digit number, e.g. 112345678.
        String phone = "1" + digits();
        type(bind, R.id.edit_phone, phone);
        click(bind, R.id.tv_send_code);
        // With the default +86 zone, the server keeps the code under the bare number.
        await(() -> StandInServer.smsCode(phone) != null);
        // A wrong code is rejected by the server and the dialog stays open.
        type(bind, R.id.edit_code, "x");
        click(bind, R.id.tv_submit);
        awaitToast("验证码错误");
        assertTrue(bind.isShowing());
        type(bind, R.id.edit_code, StandInServer.smsCode(phone));
        click(bind, R.id.tv_submit);
        awaitToast("绑定手机号成功");
        assertFalse(bind.isShowing());
        assertTrue(showing(IdentifyDialog.getInstance(null))); // next: real name, from the login data
        // The bound phone now works as a login name on the server and maps back to the same
        // username.
        assertEquals(name, call("/sdk/user/login", null, "username", phone, "password", "pass123").getString("username"));
    }

    @Test
    public void findPassword() throws Exception {
        String name = name();
        String phone = "1" + digits();
        // The account is created with a phone through the server's sms and register endpoints,
        // without any dialog.
        call("/sdk/sms/send", null, "phone", phone);
        call("/sdk/user/register", null, "phone", phone, "code", StandInServer.smsCode(phone), "username", name, "password", "pass123");
        click(openLogin(), R.id.tv_find_password);
        FindPasswordDialog find = FindPasswordDialog.getInstance(null);
        assertTrue(find.isShowing());
        await(() -> "+86".equals(text(find, R.id.obvivan_sms_config_text)));
        type(find, R.id.edit_phone, phone);
        click(find, R.id.tv_send_code);
        await(() -> StandInServer.smsCode(phone) != null);
        type(find, R.id.edit_code, StandInServer.smsCode(phone));
        type(find, R.id.edit_password, "newpass1");
        click(find, R.id.tv_submit);
        awaitToast("密码已重置，请使用新密码登录");
        assertFalse(find.isShowing());
        // After the reset, the login dialog opens filled with the account's name and new password,
        // so one click logs in.
        LoginDialog login = LoginDialog.getInstance(null);
        assertTrue(login.isShowing());
        assertEquals(name, text(login, R.id.edit_username));
        assertEquals("newpass1", text(login, R.id.edit_password));
        click(login, R.id.tv_login);
        await(() -> logins.size() == 1);
    }

    @Test
    public void logoutBackToLogin() throws Exception {
        String name = name();
        autoLogin(name);
        // A one-element array, so the lambda can record the logout code.
        int[] code = {0};
        sdk.setLogoutCallback((c, msg) -> code[0] = c);
        sdk.logout(act);
        settle();
        // Logout reports code 101 to the logout callback.
        assertEquals(101, code[0]);
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(GfSDKConfig.isLogin);
        // Logout also turns auto login off and opens the login dialog filled with the last user.
        assertFalse(UserDateCacheUtil.getCanAutoLogin());
        LoginDialog login = LoginDialog.getInstance(null);
        assertTrue(showing(login));
        assertEquals(name, text(login, R.id.edit_username));
    }

    /** An account made elsewhere, saved as last user with auto login on; then the game logs in. */
    private void autoLogin(String name) throws Exception {
        call("/sdk/user/register-inner", null, "username", name, "password", "pass123");
        UserDateCacheUtil.saveLoginUser(app, name, "pass123", GfSDKConfig.HH_SDK_HOST);
        UserDateCacheUtil.setCanAutoLogin(true);
        sdk.login(act);
        // Settling and the 1.5 s clock step let the delayed auto login run, as in
        // autoLoginOfLastUser.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        await(() -> logins.size() == 1);
        settle();
    }

    /** No saved account: the game's login opens sign-up without phone, whose link leads to the login dialog. */
    private LoginDialog openLogin() throws Exception {
        sdk.login(act);
        await(() -> showing(NoPhoneRegisterDialog.getInstance(null)));
        click(NoPhoneRegisterDialog.getInstance(null), R.id.tv_gologin);
        // Following the link must leave the login dialog open.
        assertNotNull(LoginDialog.getInstance(null));
        assertTrue(LoginDialog.getInstance(null).isShowing());
        return LoginDialog.getInstance(null);
    }

    /** Taps the term in the dialog's agreement line: its page opens. */
    private static void openLink(Dialog d, String term, String url) {
        TextView protocol = d.findViewById(R.id.tv_protocol);
        assertTrue(protocol.getMovementMethod() instanceof LinkMovementMethod);
        Spanned links = (Spanned) protocol.getText();
        // The first span over the term's first occurrence is clicked directly, with no touch
        // event.
        int at = links.toString().indexOf(term);
        links.getSpans(at, at + term.length(), ClickableSpan.class)[0].onClick(protocol);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog page = ShadowDialog.getLatestDialog();
        // The page dialog holds its WebView as child 0 of layout_webview_container; its last
        // loaded URL must equal url.
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.layout_webview_container)).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Dismissed so that later lookups of the latest dialog do not find it.
        page.dismiss();
    }

    /**
     * Posts kv as a JSON object of alternating keys and values, e.g. call(p, null, "phone", "123")
     * sends {"phone":"123"}; an odd count throws. A token adds a Bearer Authorization header. The
     * reply's code must be 0, with the reply text as the failure message, and its data object, or
     * null, is returned.
     */
    private static JSONObject call(String path, String token, String... kv) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            body.put(kv[i], kv[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Using \A as the delimiter makes next() return the whole body.
        JSONObject reply = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        assertEquals(reply.toString(), 0, reply.getInt("code"));
        return reply.optJSONObject("data");
    }

    private static String name() {
        // An "a" plus the first 12 hex digits of a random UUID, e.g. a3f9c0d12b7e4, 13 characters
        // in all.
        return "a" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    private static String digits() {
        // Masking the sign bit keeps the hash non-negative, and the modulo adds 0 to 89999999, so
        // the result always has 8 digits, from 10000000 to 99999999.
        return String.valueOf(10000000 + (UUID.randomUUID().hashCode() & 0x7fffffff) % 90000000);
    }

    private static boolean showing(Dialog d) {
        // Accepts null, since getInstance(null) returns null before a dialog exists.
        return d != null && d.isShowing();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(Dialog d, int id, String s) {
        ((TextView) d.findViewById(id)).setText(s);
    }

    private static void click(Dialog d, int id) {
        // Runs the due main-looper tasks after the click, so toasts and dialog changes made
        // synchronously can be checked at once.
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A fixed 20 rounds of 25 ms sleep plus a looper drain, for when there is no condition to wait
     * for, such as checking that something did not happen.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The same polling as in the float ball test: up to 400 rounds, then one final assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
