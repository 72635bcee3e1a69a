/*
 * Uploads a file to the platform server as multipart/form-data (field "file"), with the session's
 * Authorization header, off the main thread. The callback, when given, gets the server's reply
 * ({"code":0,"data":{...}}) on the main thread like the Api calls; null means the caller does not
 * wait for it.
 */
package com.obvivan.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * uploadAvatar runs upload on the pool, turns the reply into a JSON value or a failure, then hands
 * that to the callback on the main thread.
 */
public class FileUpload {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * The url is used exactly as given; filePath names the local file sent as the only form part.
     */
    public static void uploadAvatar(final Api.HttpCallback callback, final String filePath, final String url) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null, which the callback step treats as failure, unless the reply parses
                // and its code is 0.
                Object data = null;
                try {
                    // An empty or non-JSON body, such as an error page, throws here and so counts
                    // as failure.
                    JSONObject reply = new JSONObject(upload(filePath, url));
                    // A missing code reads as -1 and fails.
                    if (reply.optInt("code", -1) == 0) {
                        data = reply.opt("data");
                        // Success whose data is absent or a plain value is still reported as
                        // success with an empty object, so onSuccess never receives null.
                        if (!(data instanceof JSONObject) && !(data instanceof JSONArray)) {
                            data = new JSONObject();
                        }
                    } else {
                        Logger.log("upload " + filePath + ": " + reply.optString("msg"));
                    }
                } catch (Exception e) {
                    Logger.log("upload " + filePath + " failed: " + e);
                }
                // Without a callback the upload still runs; only failures leave a trace, in the
                // log.
                if (callback == null) {
                    return;
                }
                // Copied into a final local so the posted Runnable can capture it.
                final Object result = data;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // finally makes onResponse run after onSuccess or onFail even if those
                        // throw.
                        try {
                            if (result instanceof JSONArray) {
                                callback.onSuccess((JSONArray) result);
                            } else if (result instanceof JSONObject) {
                                callback.onSuccess((JSONObject) result);
                            } else {
                                callback.onFail();
                            }
                        } finally {
                            callback.onResponse();
                        }
                    }
                });
            }
        });
    }

    private static String upload(String filePath, String url) throws Exception {
        File file = new File(filePath);
        // The timestamp-based boundary opens the file part and, with a trailing "--", closes the
        // body.
        String boundary = "----obvivan" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            // The read timeout is 30 s against 15 s to connect.
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            String token = GFUserManager.getInstance().getAccessToken();
            if (!StringUtil.isEmpty(token)) {
                conn.setRequestProperty("Authorization", GFUserManager.getInstance().getTokenType() + " " + token);
            }
            // Both streams are closed by try-with-resources; a missing file throws here, and
            // uploadAvatar turns that into failure.
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                // Part header: boundary line, a disposition naming field "file" and the file's own
                // name, a content type, then the blank line that separates header from raw bytes.
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                // CRLF ends the file bytes, then the closing boundary marks the end of the body.
                out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            // For status 400 and above the error stream is read, so the server's JSON message
            // still reaches the parser; a null stream leaves the body empty.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            // Decoded as UTF-8; an empty string when no stream was available.
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs whether the request succeeded or threw.
            conn.disconnect();
        }
    }
}
