/*
 * Tests WebViewWindowManager's static openers, which build ObviVanDialog web pages, with
 * ObviVanDialogManager's list read as the stack of shown dialogs whose last entry is the top. The
 * first test works inside the game activity. It checks sizing and title bars, three ways of
 * closing, and pages opened and closed through the JavaScript bridge from another thread. The
 * second test starts WebViewActivity from the application. It checks the intent, orientation,
 * gravity and the single dialog, and that the activity finishes once its dialog closes.
 */
package com.obvivan.sdk.web_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obvivan.sdk.js.JavaScriptInterface;
import com.obvivan.sdk.web_ui.activity.WebViewActivity;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialog;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialogManager;
import com.obvivan.sdk.web_ui.dialog.ObvivanViewFactory;
import com.obvivan.sdk.web_ui.tools.DensityUtil;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** Web page dialogs of the own-account platform, in the game's activity and in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebViewWindowManagerTest {
    private static final String URL = "http://127.0.0.1:18080/web/notice";
    /**
     * Taken once; the tests read its size after each step as the count of shown dialogs.
     */
    private final List<ObviVanDialog> open = ObviVanDialogManager.getInstance().getArrayList();

    @Before
    public void setUp() {
        // Clears any dialogs left over so each test's counts start from zero.
        ObviVanDialogManager.getInstance().closeAllDialog();
    }

    @Test
    public void openStackAndCloseInTheGame() throws Exception {
        AppActivity act = Robolectric.buildActivity(AppActivity.class).setup().get();
        WebViewWindowManager.getInstance().setActivity(act);
        // Passing 300 then 200 gives a container 200 wide and 300 tall, so the height comes before
        // the width.
        WebViewWindowManager.openHtmlWithTitleBarPage(URL, "公告", 300, 200, ObvivanViewFactory.VIEW_TYPE_WEB_VIEW, "");
        ObviVanDialog sized = top();
        assertTrue(sized.isShowing());
        assertEquals(View.VISIBLE, sized.findViewById(R.id.obvivan_web_title_bar).getVisibility());
        assertEquals("公告", ((TextView) sized.findViewById(R.id.obvivan_web_title)).getText().toString());
        ViewGroup.LayoutParams lp = sized.findViewById(R.id.obvivan_web_container).getLayoutParams();
        assertEquals(200, lp.width);
        assertEquals(300, lp.height);
        assertEquals(URL, shadowOf(web(sized)).getLastLoadedUrl());
        // A page smaller than the screen does not stretch its window to MATCH_PARENT.
        assertNotEquals(ViewGroup.LayoutParams.MATCH_PARENT, sized.getWindow().getAttributes().width);

        // a page as big as the screen fills it; type 2 takes the screen's pixels
        WebViewWindowManager.openHtmlNotitleBarPage(URL, DensityUtil.getScreenHeight(), DensityUtil.getScreenWidth(), ObvivanViewFactory.VIEW_TYPE_WEB_VIEW, "");
        // Here the height and width passed equal the screen's, so the window width is MATCH_PARENT
        // and no title bar shows.
        ObviVanDialog screen = top();
        assertEquals(View.GONE, screen.findViewById(R.id.obvivan_web_title_bar).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, screen.getWindow().getAttributes().width);
        WebViewWindowManager.openHtmlNotitleBarPage(URL, 0, 0, ObvivanViewFactory.VIEW_TYPE_IM, "");
        // The IM type is opened with 0 by 0 and still gets a window as wide as the screen in
        // pixels.
        assertEquals(DensityUtil.getScreenWidth(), top().getWindow().getAttributes().width);
        // an unknown view type builds nothing
        WebViewWindowManager.openDialog(9, new HashMap<>());
        // Three dialogs remain: the sized page, the screen page and the IM page; type 9 added
        // none.
        assertEquals(3, open.size());

        // the one under the top, then the top (its back key), then the sized page's close button
        WebViewWindowManager.closeBeforeDialog();
        // closeBeforeDialog closed the second of the three, the screen page, and left the IM page
        // on top.
        assertFalse(screen.isShowing());
        top().onBackPressed();
        assertSame(sized, top());
        sized.findViewById(R.id.obvivan_web_close).performClick();
        assertFalse(sized.isShowing());
        assertTrue(open.isEmpty());
        // Closing the last dialog leaves the game activity running.
        assertFalse(act.isFinishing());

        // a page opens and closes pages through its bridge, from the WebView's thread
        WebViewWindowManager.openHtmlNotitleBarPage(URL, 0, 0, ObvivanViewFactory.VIEW_TYPE_WEB_VIEW, "");
        JavaScriptInterface js = (JavaScriptInterface) shadowOf(web(top())).getJavascriptInterface(JavaScriptInterface.NAME);
        // openWebPage with title 更多 and type 1 stacks a second page with that title bar text.
        onWebThread(() -> js.openWebPage(URL + "/more", "更多", 1, 0, 0));
        assertEquals(2, open.size());
        assertEquals("更多", ((TextView) top().findViewById(R.id.obvivan_web_title)).getText().toString());
        onWebThread(js::closeWebPage);
        assertEquals(1, open.size());
        WebViewWindowManager.closeAllDialog();
        assertTrue(open.isEmpty());
    }

    @Test
    public void webViewActivityShowsThePageAndEndsWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        WebViewActivity.start(app, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, URL, "t", 0, 0, "");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Started from the application rather than an activity, the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        assertSame(page, WebViewWindowManager.getInstance().getActivity());
        assertEquals(Gravity.BOTTOM, page.getWindow().getAttributes().gravity);
        assertEquals(1, open.size());
        assertEquals(DensityUtil.getScreenWidth(), top().getWindow().getAttributes().width);
        assertEquals(URL, shadowOf(web(top())).getLastLoadedUrl());

        // while it shows a page, starting another one leaves it alone
        WebViewActivity.start(app, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, URL, "t", 0, 0, "");
        assertFalse(page.isFinishing());
        WebViewWindowManager.closeDialog();
        // The finish happens only after the main looper runs the work that closeDialog posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    private ObviVanDialog top() {
        // The last entry of the manager's list is the dialog shown on top.
        return open.get(open.size() - 1);
    }

    private static WebView web(ObviVanDialog dialog) {
        // The WebView is the first child of the dialog's web container.
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.obvivan_web_container)).getChildAt(0);
    }

    /**
     * Runs the call on a new thread and waits for it with join. It then idles the main looper so
     * any UI work the bridge posted has run before the test checks.
     */
    private static void onWebThread(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
