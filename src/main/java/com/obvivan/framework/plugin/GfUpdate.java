/*
 * Version update of the check-update reply: when it carries an update_url, asks the player to
 * download it (update_desc as text). With force_update == 1 the dialog cannot be dismissed.
 */
package com.obvivan.framework.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.StringUtil;

import org.json.JSONObject;

/**
 * setActivity must come before checkUpdate; with no activity stored, an update reply is ignored.
 */
public class GfUpdate {
    private static final GfUpdate sInstance = new GfUpdate();
    private Activity activity;

    public static GfUpdate getInstance() {
        return sInstance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns without a dialog when json is null, update_url is empty, or no activity is set.
     * force_update must be exactly 1 to force; a missing field reads as 0, which leaves the dialog
     * optional.
     */
    public void checkUpdate(JSONObject json) {
        final String url = json == null ? "" : json.optString("update_url");
        if (StringUtil.isEmpty(url) || activity == null) {
            return;
        }
        final boolean force = json.optInt("force_update") == 1;
        // Copied into a final local, so the posted Runnable and the click listener keep this
        // activity even if setActivity replaces it later.
        final Activity host = activity;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelable only when not forced. The forced dialog also gets no negative button,
                // so its positive button is the only way out.
                AlertDialog.Builder builder = new AlertDialog.Builder(host)
                        .setTitle("发现新版本")
                        .setMessage(json.optString("update_desc", "请更新到最新版本"))
                        .setCancelable(!force)
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GfLogUtil.d("update url = " + url);
                                // Hands the URL to whatever app handles ACTION_VIEW for it, such
                                // as a browser or store.
                                host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                if (force) {
                                    // a forced update keeps asking: the game cannot go on
                                    checkUpdate(json);
                                }
                            }
                        });
                // The optional dialog gets a dismiss-only button; its null listener just closes
                // the dialog.
                if (!force) {
                    builder.setNegativeButton("稍后", null);
                }
                builder.show();
            }
        });
    }

    public void onStart(Activity activity) { }

    public void onResume(Activity activity) { }

    public void onPause(Activity activity) { }

    public void onStop(Activity activity) { }

    public void onDestroy(Activity activity) { }

    public void onRestart(Activity activity) { }

    public void onNewIntent(Activity activity, Intent intent) { }

    public void onSaveInstanceState(Bundle outState) { }

    public void onRestoreInstanceState(Bundle savedInstanceState) { }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    public void onWindowFocusChanged(boolean hasFocus) { }
}
