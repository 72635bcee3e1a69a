/*
 * Drives ZgPayActivity from a plain game Activity through ZgPayActivity.start and records each
 * IFusionPayActivityCallback notification as a string in calls, so the order of events can be
 * compared as one list. The tests cover a missing URL, the close button before and after a pay
 * click from the page script, and PayConfirm with no order id. record is registered inside each
 * test and removed in tearDown because FusionPayActivityNotifyManager is a singleton that would
 * otherwise carry it into later tests.
 */
package com.zg.common.base.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.zg.common.base.global.FusionGlobalLifecycleManager;
import com.zg.sdk.pay.ZgPayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The H5 pay page (through ZgPayActivity, as ZgPayHelper opens it) and what it reports to the pay callbacks. */
@RunWith(RobolectricTestRunner.class)
public class CommonBasePayActivityTest {
    /**
     * Every callback echoes this URL back, so the expected entries are built from it.
     */
    private static final String URL = "http://127.0.0.1:18080/page/pay/?ct=wap&ac=index&p=x";
    private final List<String> calls = new ArrayList<>();
    /**
     * Untagged and never leaving by itself, so its entries read like "enter <url>".
     */
    private final IFusionPayActivityCallback record = callback("", false);

    @After
    public void tearDown() {
        // Runs even when an assertion failed, so the next test does not hear this test's callback.
        FusionPayActivityNotifyManager.getInstance().unRegisterPayActivityCallback(record);
    }

    @Test
    public void emptyPayUrlFailsAndCloses() {
        FusionPayActivityNotifyManager.getInstance().registerPayActivityCallback(record);
        Activity noUrl = open(null, "F1");
        Activity emptyUrl = open("", "F1");
        // A null URL is concatenated as "null", and an empty one leaves two spaces before the
        // code.
        assertEquals(Arrays.asList("failed null COMMON_PAY_100002", "failed  COMMON_PAY_100002"), calls);
        // Neither page reports enter; both only fail and finish.
        assertTrue(noUrl.isFinishing() && emptyUrl.isFinishing());
    }

    @Test
    public void closeCancelsOrFinishesAfterPayClickAndCallbacksMayLeaveDuringDispatch() throws Exception {
        // The "self " callback is registered before record and unregisters itself inside onCancel.
        // Record's own cancel entry shows that removing a listener during a dispatch does not skip
        // the listener after it.
        FusionPayActivityNotifyManager.getInstance().registerPayActivityCallback(callback("self ", true));
        FusionPayActivityNotifyManager.getInstance().registerPayActivityCallback(record);
        // the global lifecycle manager hears of each resumed activity; a listener may leave while called
        FusionGlobalLifecycleManager.getInstance().registerOnResumeListener(new FusionGlobalLifecycleManager.IOnActivityResumeListener() {
            @Override
            public void onResume(Activity activity) {
                calls.add("resumed " + activity.getClass().getSimpleName());
                // Only "resumed Activity" is expected, with no entry for the pay page, so the
                // listener must already be gone when the pay page resumes.
                FusionGlobalLifecycleManager.getInstance().unRegisterOnResumeListener(this);
            }
        });

        Activity page = open(URL, "F1");
        click(page, "fusion_web_close");
        // (the listener heard the game activity that opened the page, then left)
        assertEquals(Arrays.asList("resumed Activity", "self enter " + URL, "enter " + URL,
                "self cancel " + URL, "cancel " + URL), calls);
        assertTrue(page.isFinishing());

        // The "self " callback left during the first cancel, so only record's entries appear from
        // here on.
        calls.clear();
        page = open(URL, "F1");
        js(page, "payClick");
        // After payClick, the same close button reports finish instead of cancel.
        click(page, "fusion_web_close");
        assertEquals(Arrays.asList("enter " + URL, "finish " + URL), calls);
        assertTrue(page.isFinishing());
    }

    @Test
    public void payConfirmWithoutAnOrderIsLeftAsByTheCloseButton() throws Exception {
        FusionPayActivityNotifyManager.getInstance().registerPayActivityCallback(record);
        // orderId is null here. PayConfirm then ends as a cancel, the same entry the close button
        // gives.
        js(open(URL, null), "PayConfirm");
        assertEquals(Arrays.asList("enter " + URL, "cancel " + URL), calls);
    }

    /**
     * Robolectric records started activities instead of launching them. So the game activity is
     * built first, start fires its intent, and the pay page is built from that recorded intent.
     */
    private static Activity open(String url, String orderId) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZgPayActivity.start(game, url, orderId, "cp1");
        return Robolectric.buildActivity(ZgPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private static void click(Activity page, String id) {
        // Ids are found by name at run time. An unknown name gives 0, findViewById then returns
        // null, and the click throws.
        page.findViewById(page.getResources().getIdentifier(id, "id", page.getPackageName())).performClick();
    }

    /** Calls the page's script bridge as the pay page's script does. */
    private static void js(Activity page, String method) throws Exception {
        WebView web = page.findViewById(page.getResources().getIdentifier("fusion_web_view", "id", page.getPackageName()));
        // Reads back the object the page registered under the script name "webView".
        Object bridge = shadowOf(web).getJavascriptInterface("webView");
        Method m = bridge.getClass().getMethod(method);
        // getMethod only finds public methods. The bridge's class itself may not be public, and
        // invoking through it could then be refused without this.
        m.setAccessible(true);
        m.invoke(bridge);
    }

    /**
     * tag tells two callbacks' entries apart. leaveOnCancel makes the callback unregister itself
     * from within its own onCancel.
     */
    private IFusionPayActivityCallback callback(String tag, boolean leaveOnCancel) {
        return new IFusionPayActivityCallback() {
            @Override
            public void onEnter(String payUrl) {
                calls.add(tag + "enter " + payUrl);
            }

            @Override
            public void onFinish(String payUrl) {
                calls.add(tag + "finish " + payUrl);
            }

            @Override
            public void onCancel(String payUrl) {
                calls.add(tag + "cancel " + payUrl);
                if (leaveOnCancel) {
                    FusionPayActivityNotifyManager.getInstance().unRegisterPayActivityCallback(this);
                }
            }

            @Override
            public void onPayFailed(String payUrl, String code, String msg) {
                calls.add(tag + "failed " + payUrl + " " + code);
            }
        };
    }
}
