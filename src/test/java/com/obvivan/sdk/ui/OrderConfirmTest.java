/*
 * Tests payment on the own account, where a pay call ends in the OrderConfirm dialog, which lists
 * coupons and computes the amount to pay. One test logs in for real, picks a coupon, and confirms.
 * It then checks the wait-pay dialog, the view intent that carries the order number, the
 * background order-state results, and that the used coupon is gone on the next pay. The other test
 * feeds coupon JSON straight into OrderConfirm and checks how each row is shown. The server is
 * shared by the class, and setUp resets the static login flags and closes all windows.
 */
package com.obvivan.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.api.CheckOrderStateTask;
import com.obvivan.sdk.floatball.FloatBallManager;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialog;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialogManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.StandInStart;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** Own-account pay (the stand-in's isl 1): GFSDKPlugin.pay -> MaYiPayPlugin -> OrderConfirm with coupons. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppActivity act;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInStart.server("isl", "1", "is_show_bind_phone", "0");
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // A new activity per test; pay and login both run against it.
        act = StandInStart.ownAccount();
        NoticeConfig.isNotice = false;
        GfSDKConfig.isLoginCert = false;
        UserManager.getInstance().logout();
        GFUserManager.getInstance().logout();
        // These are static singletons, so a dialog left by an earlier test could otherwise be what
        // getInstance(null) returns.
        FloatBallManager.getInstance().destoryFloat();
        OrderConfirm.DestoryInstance();
        ObviVanDialogManager.getInstance().closeAllDialog();
    }

    @Test
    public void payWithCouponThenOrderStaysUnpaid() throws Exception {
        String name = login();
        List<FutureTask<?>> checks = new CopyOnWriteArrayList<>();
        // Each AsyncTask's runnable is recorded as a FutureTask and run on its own thread, so its
        // result can be read later with get.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            checks.add((FutureTask<?>) r);
            new Thread(r).start();
        });
        GFPayInfo info = pay();
        OrderConfirm oc = OrderConfirm.getInstance(null);
        assertEquals("充值账号：" + name, text(oc, R.id.text_username));
        assertEquals("¥100.0", text(oc, R.id.text_amount));
        // two welcome coupons: 5 off from 30, 10% off (cap 20); the first is preselected
        assertEquals(2, rows(oc).getChildCount());
        // The first coupon, 5 off from 30, is preselected: 100 minus 5 gives 95.
        assertEquals("¥95.0", text(oc, R.id.text_final_amount));
        assertEquals("¥5.0", text(oc, R.id.text_discount));
        // Choosing the second row: 10% of 100 is 10, which is under its cap of 20, so the final
        // amount is 90 and the discount is 10.
        rows(oc).getChildAt(1).findViewById(R.id.rb_discount_btn).performClick();
        assertEquals("¥90.0", text(oc, R.id.text_final_amount));
        assertEquals("¥10.0", text(oc, R.id.text_discount));

        // Confirming closes OrderConfirm and puts an ObviVanDialog, the wait-pay page, on top.
        oc.findViewById(R.id.rl_coupon_confirm).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof ObviVanDialog);
        assertNull(OrderConfirm.getInstance(null));
        // not an emulator: the order's pay page goes to a pay app / browser, the wait-pay page stays over the game
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The pay link must carry the same order number that the pay flow wrote into info.
        assertEquals(info.getOrderNo(), view.getData().getQueryParameter("order_no"));

        // Tapping done closes the wait-pay dialog, leaving the dialog manager's list empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.obvivan_wait_pay_done).performClick();
        assertTrue(ObviVanDialogManager.getInstance().getArrayList().isEmpty());
        // Exactly two background tasks went through the executor. Each must finish within 20 s and
        // return STATE_UNPAID, since nothing paid the order.
        assertEquals(2, checks.size());
        for (FutureTask<?> check : checks) {
            assertEquals(CheckOrderStateTask.STATE_UNPAID, check.get(20, TimeUnit.SECONDS));
        }

        // the chosen coupon (10% off) was used up by the confirmation: only the other one is left
        pay();
        // Only the 5-off coupon remains, so 100 minus 5 gives 95 again.
        assertEquals(1, rows(OrderConfirm.getInstance(null)).getChildCount());
        assertEquals("¥95.0", text(OrderConfirm.getInstance(null), R.id.text_final_amount));
    }

    /**
     * Shows OrderConfirm directly, with no login or server call, and checks the coupon rows.
     */
    @Test
    public void couponRows() throws Exception {
        GFPayInfo info = new GFPayInfo();
        info.setAmount(100f);
        info.setOrderNo("P-none");
        // batch leaves its object open; each item closes it with the following "}" after its own
        // type, value and invalid_at fields. The single quotes are swapped for double quotes so
        // the JSON can be written without escapes.
        String batch = "{'name':'b','amount':'10','max_discount':'30'";
        OrderConfirm oc = OrderConfirm.getInstance(act);
        oc.setmCouponsJsonArr(new JSONArray(("[{'id':1,'discount':'15','batch':" + batch
                + ",'type':1,'value':'8.5','invalid_at':'2027-03-05 10:00:00'}},"
                + "{'id':2,'discount':'5','batch':" + batch + ",'type':2,'value':'5','invalid_at':null}},"
                + "{'id':3,'discount':'5','batch':{'name':'x','type':2,'value':'5','amount':'0'}},"
                + "{'id':4,'discount':'5','batch':" + batch + ",'type':2,'value':'5','invalid_at':'2027/03/05'}}]")
                .replace('\'', '"')));
        oc.setGfPayInfo(info);
        oc.show();
        ViewGroup rows = rows(oc);
        // a coupon without max_discount is dropped; each row shows whole, its button included
        assertEquals(3, rows.getChildCount());
        // Advancing the looper 100 ms lets layout run, so the getRight and getWidth values below
        // are measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 3; i++) {
            assertTrue(rows.getChildAt(i).findViewById(R.id.rb_discount_btn).getRight() <= rows.getChildAt(i).getWidth());
        }
        // Row 0 is type 1 with value 8.5, amount 10 and a full date-time. It shows as 8.5折,
        // 满10.0可用 and the month and day followed by 前.
        assertEquals("8.5折", text(rows.getChildAt(0), R.id.tv_batch_item_value));
        assertEquals("满10.0可用", text(rows.getChildAt(0), R.id.tv_batch_item_amount));
        assertEquals("3月5日前", text(rows.getChildAt(0), R.id.tv_invalid_item_at));
        assertEquals("¥5.0", text(rows.getChildAt(1), R.id.tv_batch_item_value));
        // A null invalid_at shows 永久, while the slash-separated date of row 2 gives an empty text.
        assertEquals("永久", text(rows.getChildAt(1), R.id.tv_invalid_item_at));
        assertEquals("", text(rows.getChildAt(2), R.id.tv_invalid_item_at));
        // Coupon 1 is preselected: 100 at 8.5 gives 85, and its discount of 15 is within the cap
        // of 30.
        assertEquals("¥85.0", text(oc, R.id.text_final_amount));
        // tapping the chosen coupon again drops the discount
        rows.getChildAt(0).findViewById(R.id.rb_discount_btn).performClick();
        assertEquals("¥100.0", text(oc, R.id.text_final_amount));
        assertEquals("无", text(oc, R.id.text_discount));
        // The close button dismisses the dialog and clears its singleton.
        oc.findViewById(R.id.btn_order_confirm_close).performClick();
        assertFalse(oc.isShowing());
        assertNull(OrderConfirm.getInstance(null));
    }

    /**
     * Drops any earlier OrderConfirm, so the await only succeeds on the one this pay shows. It
     * pays 100 with a unique cp order number and checks that the flow filled in an order number
     * starting with P.
     */
    private GFPayInfo pay() throws Exception {
        OrderConfirm.DestoryInstance();
        GFPayInfo info = new GFPayInfo();
        info.setAmount(100f);
        info.setCpOrderNo("cp-" + System.nanoTime());
        info.setProductId("gem100");
        info.setSubject("gems");
        GFSDKPlugin.getInstance().pay(act, info);
        await(() -> OrderConfirm.getInstance(null) != null && OrderConfirm.getInstance(null).isShowing());
        assertTrue(info.getOrderNo().startsWith("P"));
        return info;
    }

    /** A new account saved as last user with auto login on; the game logs in. */
    private String login() throws Exception {
        // Same registration and auto-login steps as in the float window test, but the wait ends at
        // isLogin rather than at the float ball.
        String name = "j" + System.nanoTime() % 1000000000L;
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/sdk/user/register-inner").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"username\":\"" + name + "\",\"password\":\"pass123\"}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        UserDateCacheUtil.saveLoginUser(app, name, "pass123", GfSDKConfig.HH_SDK_HOST);
        UserDateCacheUtil.setCanAutoLogin(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GFSDKPlugin.getInstance().login(act);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return UserManager.getInstance().isLogin();
        });
        return name;
    }

    /**
     * The coupon rows are the children of the first child of layoutcontiner.
     */
    private static ViewGroup rows(OrderConfirm oc) {
        return (ViewGroup) ((ViewGroup) oc.findViewById(R.id.layoutcontiner)).getChildAt(0);
    }

    /**
     * Looks the id up in either a dialog or a view, since the test reads texts from the dialog and
     * from single coupon rows.
     */
    private static String text(Object in, int id) {
        return ((TextView) (in instanceof android.app.Dialog ? ((android.app.Dialog) in).findViewById(id)
                : ((android.view.View) in).findViewById(id))).getText().toString();
    }

    /**
     * Polls up to 400 times with a 25 ms real sleep and a main-looper idle each round, about 10 s,
     * then asserts the condition.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
