/*
 * Turns a view type and its parameter map into a ready-to-show ObviVanDialog built on the
 * Activity registered with WebViewWindowManager. It picks the view class and layout resource by
 * type and wraps the view in a dialog styled "ObvivanDialogStyle". It also decides whether the
 * dialog window fills the screen. The created view is kept in static curView, shared across calls,
 * so the last dialog built or set wins and is what getCurView returns.
 */
package com.obvivan.sdk.web_ui.dialog;

import android.view.View;
import android.view.WindowManager;

import com.obvivan.framework.util.ResourcesUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.tools.DensityUtil;
import com.obvivan.sdk.web_ui.view.ObviVanBaseView;
import com.obvivan.sdk.web_ui.view.ObviVanWaitPayView;
import com.obvivan.sdk.web_ui.view.ObviVanWebView;

import java.util.HashMap;

public class ObvivanViewFactory {
    public static final int VIEW_TYPE_WEB_VIEW = 1;
    public static final int VIEW_TYPE_IM = 2;
    public static final int VIEW_TYPE_WAIT_PAY = 3;

    /**
     * Shared across all dialogs: overwritten by each createView and by setCouView.
     */
    private static ObviVanBaseView curView;
    /**
     * Recomputed for each call before the window is sized.
     */
    private static boolean isFullScreen;

    public static ObviVanDialog createView(int viewType, HashMap<String, String> hashMap) {
        ObviVanDialog dialog = null;
        View itemView = null;
        // Type 1 fills the screen only if the page size exactly equals the screen size, for
        // example a 1080x2340 page on a 1080x2340 screen. Type 2 always fills the screen, and type
        // 3 never does.
        switch (viewType) {
            case VIEW_TYPE_WEB_VIEW:
                curView = new ObviVanWebView(WebViewWindowManager.getInstance().getActivity(), viewType, hashMap,
                        ResourcesUtil.getLayoutId(WebViewWindowManager.getInstance().getActivity(), "obvivan_web"));
                itemView = curView.getView();
                isFullScreen = false;
                // Full screen when the requested page size matches the screen size
                if (((ObviVanWebView) curView).getWebPageHeight() == DensityUtil.getScreenHeight()
                        && ((ObviVanWebView) curView).getWebPageWidth() == DensityUtil.getScreenWidth()) {
                    isFullScreen = true;
                }
                break;
            case VIEW_TYPE_IM:
                curView = new ObviVanWebView(WebViewWindowManager.getInstance().getActivity(), viewType, hashMap,
                        ResourcesUtil.getLayoutId(WebViewWindowManager.getInstance().getActivity(), "obvivan_web"));
                itemView = curView.getView();
                isFullScreen = true;
                break;
            case VIEW_TYPE_WAIT_PAY:
                curView = new ObviVanWaitPayView(WebViewWindowManager.getInstance().getActivity(), viewType, hashMap,
                        ResourcesUtil.getLayoutId(WebViewWindowManager.getInstance().getActivity(), "obvivan_wait_pay"));
                itemView = curView.getView();
                isFullScreen = false;
                break;
        }
        // An unknown view type leaves itemView null, so no dialog is built.
        if (itemView != null) {
            dialog = new ObviVanDialog(WebViewWindowManager.getInstance().getActivity(),
                    ResourcesUtil.getStyleId(WebViewWindowManager.getInstance().getActivity(), "ObvivanDialogStyle"));
            dialog.addContentView(itemView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
            dialog.setView(itemView);
            dialog.setObviVanBaseView(curView);
            if (isFullScreen) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                // For type 2 the MATCH_PARENT size is replaced by explicit screen pixel
                // dimensions.
                if (viewType == VIEW_TYPE_IM) {
                    dialog.getWindow().setLayout(DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
                }
            }
        }
        // Dims whatever lies behind the dialog to 60 percent.
        if (dialog != null)
            dialog.getWindow().getAttributes().dimAmount = 0.6f;
        return dialog;
    }

    public static ObviVanWebView getCurView() {
        return (ObviVanWebView) curView;
    }

    /**
     * Replaces the shared current view, so later getCurView calls return the given view.
     */
    public static void setCouView(ObviVanBaseView baseView) {
        ObvivanViewFactory.curView = baseView;
    }
}
