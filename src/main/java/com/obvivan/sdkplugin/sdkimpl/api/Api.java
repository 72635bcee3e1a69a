/*
 * HTTP client of the platform server (GfSDKConfig.HH_SDK_HOST). Every call is a POST of a JSON
 * body (the call's fields plus the common fields: game_id, channel_package_id, payment_agent,
 * version, platform, gdid, os, os_version, model) with "Authorization: <token_type> <token>" once
 * logged in. The server answers {"code":0,"msg":"...","data":<object|array>}. Callbacks arrive on
 * the main thread: code 0 -> onSuccess(data object, {} when absent, or data array); anything else
 * -> the server's msg (or a network message) as a toast, then onFail(); onResponse() always last.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFDeviceInfo;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.http.GFReferralHttpResponseHandler;
import com.obvivan.sdkplugin.sdkimpl.utils.PhoneInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Two transports share exchange: send parses the server envelope and reports through HttpCallback,
 * while sendRaw, used only by the referral calls, hands the HTTP status and raw text to a
 * GFReferralHttpResponseHandler without parsing or toasts.
 */
public class Api {

    /**
     * Within send, each request ends in exactly one of the two onSuccess overloads or onFail, then
     * onResponse, so an implementer must supply both success shapes even when an endpoint returns
     * only one.
     */
    public interface HttpCallback {
        void onSuccess(JSONObject jsonObject);

        void onSuccess(JSONArray jsonArray);

        void onFail();

        void onResponse();
    }

    /** User agreement and privacy pages; set again by init() once the config is loaded. */
    public static String PROTOCOL_URL = GfSDKConfig.HH_SDK_HOST + "/web/protocol";
    /**
     * Both pages are fixed at class load from the host of that moment; unlike the float URLs
     * below, they only follow a later host change after init() runs.
     */
    public static String PRIVACY_URL = GfSDKConfig.HH_SDK_HOST + "/web/privacy";

    /**
     * Applied to connect and read separately, so a stalled request can take up to about 30 s
     * before it fails.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Bound to the main looper when the class loads; getMainLooper works from any thread, so Api
     * may first be touched off the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init() {
        PROTOCOL_URL = GfSDKConfig.HH_SDK_HOST + "/web/protocol";
        PRIVACY_URL = GfSDKConfig.HH_SDK_HOST + "/web/privacy";
    }

    // ---- init ----

    public static void checkUpdate(HttpCallback cb) {
        // Not quiet, so a failed check shows the server's msg or the network message as a toast.
        post("/sdk/init/check-update", new JSONObject(), false, cb);
    }

    public static void checkBoxUpdate(HttpCallback cb) {
        post("/sdk/init/check-box-update", new JSONObject(), false, cb);
    }

    public static void getChannelPackageConfig(HttpCallback cb) {
        post("/sdk/init/channel-package-config", new JSONObject(), false, cb);
    }

    /** Asked when HH_SDK_HOST does not resolve, so it goes to HH_SDK_RESERVE_HOST. */
    public static void reserveHosts(HttpCallback cb) {
        String host = PlatformConfig.getInstance().getData("HH_SDK_RESERVE_HOST", GfSDKConfig.HH_SDK_HOST);
        // Goes through send directly because post always targets HH_SDK_HOST; quiet, so a failure
        // here shows no toast.
        send(host, "/sdk/init/reserve-hosts", new JSONObject(), null, true, cb);
    }

    public static void heartbeat(HttpCallback cb) {
        // Quiet because it repeats; failures call onFail without a toast.
        post("/sdk/user/heartbeat", new JSONObject(), true, cb);
    }

    public static void roleHeartbeat(GFGameRoleInfo role, HttpCallback cb) {
        // Nulls among the role fields are sent as "" by fields, and the int level is sent as text.
        post("/sdk/role/heartbeat", fields("user_id", role.getUserId(), "role_id", role.getRoleId(),
                "role_name", role.getName(), "zone_id", role.getZoneId(), "zone_name", role.getZoneName(),
                "level", String.valueOf(role.getLevel())), true, cb);
    }

    static void deviceInfo(JSONObject device, HttpCallback cb) {
        // Uses the caller's object as the body, so addCommonFields writes into it; because put
        // skips keys already present, the device's own os, os_version and model win over the
        // common ones.
        post("/sdk/device/gdid", device, true, cb);
    }

    /** Relaunches the app from its launcher activity in a new process. */
    public static void doRestart(Activity activity) {
        if (activity == null) {
            return;
        }
        // Null when the package has no launcher activity; then the app is only finished and
        // killed, without a relaunch.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK drops the current task so the launcher activity starts at
            // its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
        activity.finish();
        // Killing the process makes the relaunch start fresh, so static state such as the session
        // in GFUserManager is gone afterwards.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // ---- fusion (union) login and pay ----

    /** params: the fusion login fields as a JSON string (guid, cp_ext, timestamp, user_id, new_sign). */
    public static void unionlogin(String channel, String params, HttpCallback cb) {
        JSONObject body = fields("channel", channel);
        try {
            // Invalid JSON in params is only logged; the request still goes out, without a params
            // key.
            body.put("params", new JSONObject(params));
        } catch (Exception e) {
            GfLogUtil.e("unionlogin params: " + e);
        }
        // Wrapped in loginReply, so a reply carrying access_token opens the session before cb sees
        // it.
        post("/sdk/union/login", body, false, loginReply(cb));
    }

    public static void unionpay(String channel, String orderNo, HttpCallback cb) {
        post("/sdk/union/pay", fields("channel", channel, "order_no", orderNo), false, cb);
    }

    /** Creates the platform order for a game order; the reply's order_no is the platform order. */
    public static void createOrder(GFPayInfo info, HttpCallback cb) {
        // The role last reported by the game (setGameRoleInfo) names the role and its zone.
        GFGameRoleInfo role = GfSDKConfig.gameRoleInfo;
        // When no role has been reported, role is null and role_name and zone_name go out as "";
        // zone_id and role_id come from info, not from the reported role.
        post("/sdk/order/create", fields("user_id", info.getUserId(), "amount", String.valueOf(info.getAmount()),
                "cp_order_no", info.getCpOrderNo(), "product_id", info.getProductId(), "subject", info.getSubject(),
                "body", info.getBody(), "zone_id", info.getZoneId(), "role_id", info.getRoleId(),
                "role_name", role == null ? null : role.getName(), "zone_name", role == null ? null : role.getZoneName(),
                "notify_url", info.getNotifyUrl()), false, cb);
    }

    /** The user's coupons usable on this platform order (a JSON array; own-account pay, MaYiPayPlugin). */
    public static void getCoupons(String orderNo, HttpCallback cb) {
        // The reply's data is an array, so success arrives through onSuccess(JSONArray).
        post("/sdk/order/coupons", fields("order_no", orderNo), false, cb);
    }

    public static void confirmOrder(String orderNo, int couponId, HttpCallback cb) {
        JSONObject body = fields("order_no", orderNo);
        // coupon_id is put as a JSON number, unlike the string values that fields builds.
        put(body, "coupon_id", couponId);
        post("/sdk/order/confirm", body, false, cb);
    }

    // ---- own account ----

    public static void login(String username, String password, HttpCallback cb) {
        post("/sdk/user/login", fields("username", username, "password", password), false, loginReply(cb));
    }

    public static void register(String phone, String code, String username, String password, HttpCallback cb) {
        // Like login, a registration reply with access_token logs the user in at once.
        post("/sdk/user/register", fields("phone", phone, "code", code, "username", username, "password", password),
                false, loginReply(cb));
    }

    public static void registerInner(String username, String password, HttpCallback cb) {
        post("/sdk/user/register-inner", fields("username", username, "password", password), false, loginReply(cb));
    }

    /** Sets a new password for the account bound to phone; the reply names the account (username). */
    public static void findPassword(String phone, String code, String password, HttpCallback cb) {
        // Not wrapped in loginReply, so a successful reset opens no session.
        post("/sdk/user/find-password", fields("phone", phone, "code", code, "password", password), false, cb);
    }

    public static void getAutoRegister(HttpCallback cb) {
        // Not wrapped in loginReply either; whatever it returns leaves GFUserManager unchanged.
        post("/sdk/user/auto-register", new JSONObject(), false, cb);
    }

    public static void sms(String phone, HttpCallback cb) {
        post("/sdk/sms/send", fields("phone", phone), false, cb);
    }

    public static void smsConfig(HttpCallback cb) {
        post("/sdk/sms/config", new JSONObject(), false, cb);
    }

    public static void checkPhone(String phone, HttpCallback cb) {
        post("/sdk/user/check-phone", fields("phone", phone), false, cb);
    }

    public static void identify(String realName, String idCard, HttpCallback cb) {
        post("/sdk/user/identify", fields("real_name", realName, "id_card", idCard), false, cb);
    }

    /** An empty key asks for a new QR key; polling a key stays quiet until the login is confirmed. */
    public static void qrcodeToSdk(String key, HttpCallback cb) {
        // Quiet only while polling a non-empty key, so repeated "not yet confirmed" replies call
        // onFail without a toast; onLogin ignores replies lacking access_token, so a new key or a
        // pending poll leaves the session untouched.
        post("/sdk/user/qrcode", fields("key", key), !StringUtil.isEmpty(key), loginReply(cb));
    }

    public static void getUserInfo(HttpCallback cb) {
        post("/sdk/user/info", new JSONObject(), false, cb);
    }

    public static void changePassword(String oldPassword, String newPassword, HttpCallback cb) {
        post("/sdk/user/change-password", fields("old_password", oldPassword, "new_password", newPassword), false, cb);
    }

    public static void bindPhone(String phone, String code, HttpCallback cb) {
        post("/sdk/user/bind-phone", fields("phone", phone, "code", code), false, cb);
    }

    public static void bindPhone(String phone, String code, String originCode, HttpCallback cb) {
        // Same endpoint as the two-argument overload, adding origin_code.
        post("/sdk/user/bind-phone", fields("phone", phone, "code", code, "origin_code", originCode), false, cb);
    }

    public static String getFloatMessageUrl() {
        // These URLs are rebuilt from HH_SDK_HOST on every call, so they follow a host change
        // without init().
        return GfSDKConfig.HH_SDK_HOST + "/web/float/message";
    }

    public static String getFloatCommunityUrl() {
        return GfSDKConfig.HH_SDK_HOST + "/web/float/community";
    }

    public static String getFloatGiftUrl() {
        return GfSDKConfig.HH_SDK_HOST + "/web/float/gift";
    }

    public static String getFloatHelpUrl() {
        return GfSDKConfig.HH_SDK_HOST + "/web/float/help";
    }

    public static String getUploadAvatarUrl() {
        // Only a URL is returned; an upload to it does not pass through exchange here, so it gets
        // no common fields or Authorization from this class.
        return GfSDKConfig.HH_SDK_HOST + "/sdk/user/avatar";
    }

    // ---- referral ----

    public static void getReferralCode(String roleId, String zoneId, GFReferralHttpResponseHandler handler) {
        // Uses sendRaw, so no toast is shown and the handler receives the raw status and text.
        sendRaw("/sdk/referral/code", fields("role_id", roleId, "zone_id", zoneId), handler);
    }

    public static void saveReferee(String referralCode, String roleId, String zoneId, GFReferralHttpResponseHandler handler) {
        sendRaw("/sdk/referral/save-referee", fields("referral_code", referralCode, "role_id", roleId, "zone_id", zoneId), handler);
    }

    public static void referralReferee(String roleId, String zoneId, GFReferralHttpResponseHandler handler) {
        sendRaw("/sdk/referral/referee", fields("role_id", roleId, "zone_id", zoneId), handler);
    }

    public static void referralUsers(String roleId, String zoneId, int page, GFReferralHttpResponseHandler handler) {
        JSONObject body = fields("role_id", roleId, "zone_id", zoneId);
        // page goes out as a JSON number.
        put(body, "page", page);
        sendRaw("/sdk/referral/users", body, handler);
    }

    // ---- transport ----

    /** A reply carrying a platform session (access_token) opens it before the caller sees it. */
    private static HttpCallback loginReply(final HttpCallback cb) {
        // Wraps cb so that session handling happens first; array replies and failures pass
        // straight through.
        return new HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Runs before cb so that the caller's onSuccess already sees the token in
                // GFUserManager and the logged-in flag in GfSDKConfig.
                GFUserManager.getInstance().onLogin(jsonObject);
                cb.onSuccess(jsonObject);
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
                cb.onSuccess(jsonArray);
            }

            @Override
            public void onFail() {
                cb.onFail();
            }

            @Override
            public void onResponse() {
                cb.onResponse();
            }
        };
    }

    static void post(String path, JSONObject body, boolean quiet, HttpCallback cb) {
        // Reads HH_SDK_HOST at call time, so requests follow a host switched at runtime.
        send(GfSDKConfig.HH_SDK_HOST, path, body, null, quiet, cb);
    }

    static void send(final String host, final String path, final JSONObject body, final Map<String, String> headers,
                     final boolean quiet, final HttpCallback cb) {
        // The exchange and parsing run inside ThreadUtil.execute; only the callbacks are posted to
        // MAIN.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Object data = null;
                String error = null;
                try {
                    // The HTTP status is ignored here: a 500 with a valid envelope is judged by
                    // its code field, and a non-JSON body throws and is reported as the network
                    // message.
                    String reply = exchange(host + path, body, headers)[1];
                    JSONObject envelope = new JSONObject(reply);
                    // A missing code reads as -1 and counts as failure.
                    if (envelope.optInt("code", -1) == 0) {
                        data = envelope.opt("data");
                        // A null, string or number data becomes {}, so success always carries an
                        // object or array; e.g. {"code":0,"data":null} gives onSuccess({}) because
                        // opt returns JSONObject.NULL.
                        if (!(data instanceof JSONObject) && !(data instanceof JSONArray)) {
                            data = new JSONObject();
                        }
                    } else {
                        // A rejected reply without msg gets the default text, so the toast never
                        // shows null.
                        error = envelope.optString("msg", "请求失败");
                    }
                } catch (Exception e) {
                    GfLogUtil.e("request " + path + " failed: " + e);
                    error = "网络异常，请稍后再试";
                }
                final Object result = data;
                final String message = error;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Exactly one branch runs: arrays, then objects, else failure, since
                            // data stays null on every error path.
                            if (result instanceof JSONArray) {
                                cb.onSuccess((JSONArray) result);
                            } else if (result instanceof JSONObject) {
                                cb.onSuccess((JSONObject) result);
                            } else {
                                // quiet only suppresses the toast; onFail is still called.
                                if (!quiet) {
                                    ToastUtil.showToast(GFSDKPlugin.getInstance().getApplicationContext(), message);
                                }
                                cb.onFail();
                            }
                        } finally {
                            // onResponse runs even if a success or fail handler throws; the
                            // exception then continues on the main thread after it.
                            cb.onResponse();
                        }
                    }
                });
            }
        });
    }

    /** Hands the HTTP status and the raw body to the handler on the main thread (-1 and "" on a network error). */
    private static void sendRaw(final String path, final JSONObject body, final GFReferralHttpResponseHandler handler) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String reply;
                try {
                    String[] result = exchange(GfSDKConfig.HH_SDK_HOST + path, body, null);
                    // The status string exchange built is parsed back into an int.
                    status = Integer.parseInt(result[0]);
                    reply = result[1];
                } catch (Exception e) {
                    GfLogUtil.e("request " + path + " failed: " + e);
                    // -1 with an empty body marks a request that got no HTTP status at all.
                    status = -1;
                    reply = "";
                }
                final int code = status;
                final String response = reply;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only onResponse is called here; the handler classes above pass it to
                        // their base class.
                        handler.onResponse(code, response);
                    }
                });
            }
        });
    }

    /** One POST; returns {status, body}. Error statuses still return their body. */
    private static String[] exchange(String url, JSONObject body, Map<String, String> headers) throws Exception {
        // Mutates the caller's body before sending; since put keeps existing keys, a body sent
        // twice keeps its first common values.
        addCommonFields(body);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Read per request, so an empty token, before login or after logout, sends no
            // Authorization header.
            String token = GFUserManager.getInstance().getAccessToken();
            if (!StringUtil.isEmpty(token)) {
                // With the default token type this gives e.g. "Bearer abc123".
                conn.setRequestProperty("Authorization", GFUserManager.getInstance().getTokenType() + " " + token);
            }
            if (headers != null) {
                // Applied after Authorization, so a map entry with that name replaces it.
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            try (OutputStream out = conn.getOutputStream()) {
                // Writing the body is what sends the request; getResponseCode below then waits for
                // the reply.
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // For statuses of 400 and up getInputStream throws, so the error stream is read; it
            // may be null, which yields an empty body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    // read returns -1 at end of stream, ending the loop.
                    while ((n = stream.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return new String[]{String.valueOf(status), new String(bytes.toByteArray(), StandardCharsets.UTF_8)};
        } finally {
            // Runs on success and on every exception, releasing the connection either way.
            conn.disconnect();
        }
    }

    private static void addCommonFields(JSONObject body) {
        GFSDKPlugin plugin = GFSDKPlugin.getInstance();
        Context context = plugin.getApplicationContext();
        // Without an application context, the body goes out with none of the common fields.
        if (context == null) {
            return;
        }
        put(body, "game_id", plugin.getGameId());
        put(body, "channel_package_id", plugin.getChannelPackageId());
        put(body, "payment_agent", plugin.getPaymentAgent());
        put(body, "version", plugin.getVersion());
        put(body, "platform", PlatformConfig.getInstance().getData("HH_PLATFORM", ""));
        // Sends the cached gdid, which may be empty before one is known.
        put(body, "gdid", GdidHelper.getInstance(context).getCachedGdid());
        GFDeviceInfo device = PhoneInfo.getInstance(context).getDeviceInfo();
        put(body, "os", device.os);
        put(body, "os_version", device.osVersion);
        put(body, "model", device.model);
    }

    /**
     * Takes key/value pairs; a trailing key without a value is dropped and a null value becomes
     * "", so fields("a","1","b") gives {"a":"1"}; a repeated key keeps its first value.
     */
    static JSONObject fields(String... keyValues) {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(json, keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return json;
    }

    /**
     * Never overwrites an existing key, and any exception from JSONObject.put is only logged;
     * Android's org.json treats a null value as removal, so a null common field simply leaves its
     * key out.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            if (!json.has(key)) {
                json.put(key, value);
            }
        } catch (Exception e) {
            GfLogUtil.e("field " + key + ": " + e);
        }
    }
}
