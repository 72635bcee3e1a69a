/*
 * The stack of open web page dialogs, oldest first. showDialog builds one through
 * ObvivanViewFactory on WebViewWindowManager's activity and shows it on top; the close calls
 * dismiss the top one, the one below it, one by index, or all. A dialog leaves the list whenever
 * it is dismissed; when the last one closes inside a WebViewActivity (the page's own activity,
 * not the game's), that activity finishes too. Main thread only (WebViewWindowManager hands
 * calls over).
 */
package com.obvivan.sdk.web_ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.activity.WebViewActivity;
import com.obvivan.sdkplugin.GFSDKPlugin;

import java.util.ArrayList;
import java.util.HashMap;

public class ObviVanDialogManager {

    private static ObviVanDialogManager sInstance;
    private final ArrayList<ObviVanDialog> mDialogs = new ArrayList<>();

    public static synchronized ObviVanDialogManager getInstance() {
        if (sInstance == null) {
            sInstance = new ObviVanDialogManager();
        }
        return sInstance;
    }

    public ArrayList<ObviVanDialog> getArrayList() {
        return mDialogs;
    }

    public void showDialog(int viewType, HashMap<String, String> hashMap) {
        final Activity activity = WebViewWindowManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            Logger.log("web page dialog " + viewType + ": no activity");
            return;
        }
        final ObviVanDialog dialog = ObvivanViewFactory.createView(viewType, hashMap);
        if (dialog == null) {
            Logger.log("web page dialog: unknown view type " + viewType);
            return;
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                mDialogs.remove(dialog);
                if (mDialogs.isEmpty() && activity instanceof WebViewActivity
                        && activity != GFSDKPlugin.getInstance().getActivity() && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        mDialogs.add(dialog);
        dialog.show();
    }

    /** Closes the topmost dialog. */
    public void closeDialog() {
        closeIndexDialog(mDialogs.size() - 1);
    }

    void closeDialog(ObviVanDialog dialog) {
        closeIndexDialog(mDialogs.indexOf(dialog));
    }

    public void closeAllDialog() {
        for (ObviVanDialog dialog : new ArrayList<>(mDialogs)) {
            dialog.dismiss();
        }
        mDialogs.clear();
    }

    /** Closes the dialog under the topmost one. */
    public void closeBeforeDialog() {
        closeIndexDialog(mDialogs.size() - 2);
    }

    public void closeIndexDialog(int index) {
        if (index < 0 || index >= mDialogs.size()) {
            return;
        }
        ObviVanDialog dialog = mDialogs.remove(index);
        dialog.dismiss();
    }
}
