/*
 * Checks the state of a platform order after the order was confirmed: asks the server a few times
 * (the user is paying meanwhile) and stops as soon as the order is paid. The result of
 * doInBackground is the last state seen: STATE_PAID, STATE_UNPAID, or STATE_UNKNOWN when the
 * server could not be asked. Only a paid answer from the server counts as paid.
 */
package com.obvivan.sdk.api;

import android.os.AsyncTask;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * doInBackground polls on a worker thread and onPostExecute reports on the main thread; the order
 * number is the first execute() argument.
 */
public class CheckOrderStateTask extends AsyncTask<String, Void, Integer> {

    /**
     * STATE_UNKNOWN is also what doInBackground returns when no request was made at all.
     */
    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_UNPAID = 0;
    public static final int STATE_PAID = 1;

    /**
     * At most three requests with two-second waits between them, so an unpaid order is given up
     * after about four seconds plus request time.
     */
    static final int MAX_CHECKS = 3;
    static final long CHECK_INTERVAL_MS = 2000;

    /**
     * Set in doInBackground and read in onPostExecute for logging.
     */
    private String mOrderNo;

    @Override
    protected Integer doInBackground(String... orderNos) {
        // Calling execute() with no argument gives an empty order number rather than an exception.
        mOrderNo = orderNos.length > 0 ? orderNos[0] : "";
        // Stays STATE_UNKNOWN if the loop ends before the first request, e.g. when the task is
        // cancelled at once.
        int state = STATE_UNKNOWN;
        for (int i = 0; i < MAX_CHECKS; i++) {
            // No wait before the first request; an interrupt during a wait ends polling and
            // returns the last state seen.
            if (i > 0) {
                try {
                    Thread.sleep(CHECK_INTERVAL_MS);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // Checked after the wait, so a task cancelled while waiting sends no further request.
            if (isCancelled()) {
                break;
            }
            state = queryState(mOrderNo);
            Logger.log("order " + mOrderNo + " state " + state);
            // Any other state, including STATE_UNKNOWN from a failed request, is retried; the
            // third result is returned as is, e.g. unpaid, unknown, unpaid returns STATE_UNPAID.
            if (state == STATE_PAID) {
                break;
            }
        }
        return state;
    }

    @Override
    protected void onPostExecute(Integer state) {
        // The null check comes before unboxing; unpaid and unknown are only logged, with no toast.
        if (state != null && state == STATE_PAID) {
            ToastUtil.showToast(GFSDKPlugin.getInstance().getApplicationContext(), "支付成功");
        } else {
            Logger.log("order " + mOrderNo + " not paid");
        }
    }

    /** One order-state request: {"code":0,"data":{"order_no":..,"is_paid":0|1}}. */
    static int queryState(String orderNo) {
        // Declared outside the try so finally can disconnect whatever was opened.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(GfSDKConfig.HH_SDK_HOST + "/sdk/order/state").openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The Authorization header is sent only when a session token exists, as the token
            // type, a space and the token.
            String token = GFUserManager.getInstance().getAccessToken();
            if (!StringUtil.isEmpty(token)) {
                conn.setRequestProperty("Authorization", GFUserManager.getInstance().getTokenType() + " " + token);
            }
            JSONObject body = new JSONObject();
            // A null order number is sent as an empty string.
            body.put("order_no", orderNo == null ? "" : orderNo);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as unknown without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return STATE_UNKNOWN;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
            }
            JSONObject reply = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            JSONObject data = reply.optJSONObject("data");
            // A missing code reads as -1, so a reply without code 0 or without a data object is
            // unknown, never unpaid.
            if (reply.optInt("code", -1) != 0 || data == null) {
                return STATE_UNKNOWN;
            }
            // A missing is_paid defaults to 0, i.e. unpaid; only exactly 1 counts as paid.
            return data.optInt("is_paid", 0) == 1 ? STATE_PAID : STATE_UNPAID;
        } catch (Exception e) {
            Logger.log("order state of " + orderNo + " failed: " + e);
            return STATE_UNKNOWN;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
