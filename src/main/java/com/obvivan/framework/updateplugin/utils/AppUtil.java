/*
 * The saved accounts file (obvivan_users.json in the app's files folder): a JSON array of
 * {username, password}, most recent first, one entry per user name.
 */
package com.obvivan.framework.updateplugin.utils;

import android.content.Context;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.UserData;
import com.obvivan.sdkplugin.GFSDKPlugin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Both methods are static synchronized on AppUtil, so a save's read-modify-write cannot interleave
 * with another read or save in this process.
 */
public class AppUtil {
    /**
     * Resolved under context.getFilesDir().
     */
    private static final String FILE_NAME = "obvivan_users.json";

    /**
     * Returns an empty list for a null context, a missing file or text that is not a JSON array.
     * Entries that are not objects or have an empty username are skipped.
     */
    public static synchronized ArrayList<UserData> getAllUserData(Context context) {
        ArrayList<UserData> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (!file.exists()) {
            return list;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized to the file length. The loop repeats read because one call may
            // return fewer bytes, stops at end of stream, and only the off bytes actually read are
            // decoded.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            while (off < bytes.length) {
                int n = in.read(bytes, off, bytes.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            JSONArray array = new JSONArray(new String(bytes, 0, off, StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && !StringUtil.isEmpty(item.optString("username"))) {
                    list.add(new UserData(item.optString("username"), item.optString("password")));
                }
            }
        } catch (Exception e) {
            GfLogUtil.e("read users failed: " + e);
        }
        return list;
    }

    /** Puts the account first, replacing an older entry of the same user name. */
    public static synchronized void saveDatatoFile(UserData userData) {
        Context context = GFSDKPlugin.getInstance().getApplicationContext();
        if (context == null || userData == null || StringUtil.isEmpty(userData.getUsername())) {
            return;
        }
        ArrayList<UserData> list = getAllUserData(context);
        JSONArray array = new JSONArray();
        try {
            array.put(new JSONObject().put("username", userData.getUsername()).put("password", userData.getPassword()));
            for (UserData old : list) {
                if (!old.getUsername().equals(userData.getUsername())) {
                    array.put(new JSONObject().put("username", old.getUsername()).put("password", old.getPassword()));
                }
            }
        } catch (Exception e) {
            GfLogUtil.e("save user failed: " + e);
            return;
        }
        // FileOutputStream truncates the file and writes the whole array again; a write failure is
        // only logged.
        try (OutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
            out.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            GfLogUtil.e("save user failed: " + e);
        }
    }
}
