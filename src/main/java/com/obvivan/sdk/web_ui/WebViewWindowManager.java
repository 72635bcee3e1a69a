package com.obvivan.sdk.web_ui;

import android.app.Activity;

import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialogManager;
import com.obvivan.sdk.web_ui.dialog.ObvivanViewFactory;
import com.obvivan.sdk.web_ui.view.ObviVanBaseView;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * Holds the one shared instance and the Activity it is tied to; all other members are static
 * helpers.
 */
public class WebViewWindowManager {

    private static WebViewWindowManager sInstance;
    /**
     * Last Activity registered by setActivity; dialogs are created on it, so it must still be
     * alive when one is shown.
     */
    private Activity mActivity;
    private static byte[] lock = new byte[0];
    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(final Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Lazily creates the single instance; the outer method lock already serializes callers, so the
     * inner block never sees a race.
     */
    public static synchronized WebViewWindowManager getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new WebViewWindowManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Opens a page without a title bar; WebViewActivity calls it with height and width 0, so no
     * size keys are added.
     */
    public static void openHtmlNotitleBarPage(String url, int height, int width, int viewType, String nextParam) {
        openWebPage(url, "", "", viewType, height, width, false, nextParam);
    }

    public static void openHtmlWithTitleBarPage(String url, String title, int height, int width, int viewType, String nextParam) {
        openWebPage(url, title, "", viewType, height, width, true, nextParam);
    }

    /**
     * Passes the caller's view type and map through unchanged, for view types other than the web
     * page and wait page.
     */
    public static void openDialog(final int viewType, final HashMap<String, String> hashMap) {
        showWebviewDialog(viewType, hashMap);
    }

    /**
     * The viewType argument serves both as the "webType" entry and as the view type given to
     * the factory, so 1 selects the sized web view and 2 the full-screen one. Numbers are stored
     * as decimal strings, for example 720 becomes "720".
     */
    public static void openWebPage(String url, String title, String content, int viewType, int height, int width, boolean isShowTitleBar, String nextParam) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("webType", viewType + "");
        hashMap.put("webUrl", url);
        hashMap.put("webContent", content);
        hashMap.put("nextParam", nextParam);
        hashMap.put("webTitle", title);
        hashMap.put("isShowTitleBar", isShowTitleBar ? "1" : "0");
        // Size keys are added only when both sides are positive; a call with 0 or a negative value
        // leaves the view to its default size.
        if (height > 0 && width > 0) {
            hashMap.put("webHeight", height + "");
            hashMap.put("webWidth", width + "");
        }
        showWebviewDialog(viewType, hashMap);
    }

    public static ObviVanBaseView getCurObviVanBaseView() {
        return ObvivanViewFactory.getCurView();
    }

    /**
     * Shows the wait view (type 3) with the pay URL and its web type as string entries.
     */
    public static void openWaitPage(String payUrl, int payWebType) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("payUrl", payUrl);
        hashMap.put("payWebType", "" + payWebType);
        showWebviewDialog(ObvivanViewFactory.VIEW_TYPE_WAIT_PAY, hashMap);
    }

    /**
     * Runs directly when the current thread is named "main"; otherwise posts the same call through
     * ThreadUtil.executeOnMain, wrapped in a TimerTask used here only as a Runnable. The close
     * methods below use the same pattern.
     */
    private static void showWebviewDialog(final int viewType, final HashMap<String, String> hashMap) {
        if (Thread.currentThread().getName().equals("main")) {
            ObviVanDialogManager.getInstance().showDialog(viewType, hashMap);
        } else {
            ThreadUtil.executeOnMain(new TimerTask() {

                @Override
                public void run() {
                    ObviVanDialogManager.getInstance().showDialog(viewType, hashMap);
                }
            });
        }
    }

    public static void closeDialog() {

        if (Thread.currentThread().getName().equals("main")) {
            ObviVanDialogManager.getInstance().closeDialog();
        } else {
            ThreadUtil.executeOnMain(new TimerTask() {

                @Override
                public void run() {
                    ObviVanDialogManager.getInstance().closeDialog();
                }
            });
        }
    }

    public static void closeAllDialog() {
        if (Thread.currentThread().getName().equals("main")) {
            ObviVanDialogManager.getInstance().closeAllDialog();
        } else {
            ThreadUtil.executeOnMain(new TimerTask() {

                @Override
                public void run() {
                    ObviVanDialogManager.getInstance().closeAllDialog();
                }
            });
        }
    }

    public static void closeBeforeDialog() {
        if (Thread.currentThread().getName().equals("main")) {
            ObviVanDialogManager.getInstance().closeBeforeDialog();
        } else {
            ThreadUtil.executeOnMain(new TimerTask() {

                @Override
                public void run() {
                    ObviVanDialogManager.getInstance().closeBeforeDialog();
                }
            });
        }
    }

    /**
     * The index is captured by the posted task, so it must be final.
     */
    public static void closeIndexDialog(final int index) {
        if (Thread.currentThread().getName().equals("main")) {
            ObviVanDialogManager.getInstance().closeIndexDialog(index);
        } else {
            ThreadUtil.executeOnMain(new TimerTask() {

                @Override
                public void run() {
                    ObviVanDialogManager.getInstance().closeIndexDialog(index);
                }
            });
        }
    }
}
