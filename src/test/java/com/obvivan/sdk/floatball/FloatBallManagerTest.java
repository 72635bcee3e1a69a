/*
 * Robolectric tests of the float ball. A local server is started once for the class with isl 1 and
 * the bind-phone prompt off. Each test gets a fresh own-account activity, logged-out managers and
 * no ball, then logs in through the SDK and inspects the ball's views. The login helper registers
 * an account over HTTP, saves it as last user with auto login on, and calls the plugin's login.
 * Waiting is done by polling: sleep briefly, drain the main looper, check again, and fail after
 * 400 rounds.
 */
package com.obvivan.sdk.floatball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.util.UserDateCacheUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.StandInStart;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;

import org.cocos2dx.javascript.AppActivity;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/** The float ball of the own-account platform (the stand-in's isl 1), shown once the game's login succeeded. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton shared by all tests, which is why setUp destroys any ball left over from an
     * earlier test.
     */
    private final FloatBallManager ball = FloatBallManager.getInstance();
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
        act = StandInStart.ownAccount();
        // Static flags are reset before each test: notices off and login certification off, the
        // flag that in the dialog tests makes login open the identify dialog.
        NoticeConfig.isNotice = false;
        GfSDKConfig.isLoginCert = false;
        // Both user managers are logged out, so the ball starts hidden and the login has real work
        // to do.
        UserManager.getInstance().logout();
        GFUserManager.getInstance().logout();
        ball.destoryFloat();
    }

    @Test
    public void ballAfterLoginWithMenuRedDotAndHide() throws Exception {
        assertFalse(ball.isShow());
        login();
        await(ball::isShow);
        FloatMenuView menu = find(act.getWindow().getDecorView(), FloatMenuView.class);
        ViewGroup row = (ViewGroup) menu.getParent();
        // The logo frame is the menu's sibling on the other side, since the menu may sit at index
        // 0 or 1 of the row.
        ViewGroup logoFrame = (ViewGroup) row.getChildAt(row.indexOfChild(menu) == 0 ? 1 : 0);
        View logo = logoFrame.getChildAt(0);
        // the logo is the server's float_logo, a 64 px image as a data URI, shown at half size
        assertEquals(32, ((BitmapDrawable) ((ImageView) logo).getDrawable()).getBitmap().getWidth());
        // Five entries, the last one the hide entry; the menu starts collapsed.
        assertEquals(5, menu.getChildCount());
        assertEquals("隐藏", find(menu.getChildAt(4), TextView.class).getText().toString());
        assertEquals(View.GONE, menu.getVisibility());

        // the 15-minute poll counts notices: 2 welcome gifts + a missing phone -> a dot on "账户"
        assertEquals(View.GONE, logoFrame.getChildAt(1).getVisibility());
        // Moving the fake main-looper clock 15 minutes forward fires the poll with no real
        // waiting; await then drains the looper until the dot shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        await(() -> dot(menu, 0).getVisibility() == View.VISIBLE);
        // Only entry 0 gets a dot; entries 1 to 4 stay GONE, while the logo's own dot (child 1 of
        // its frame) becomes visible.
        for (int i = 1; i < 5; i++) {
            assertEquals(View.GONE, dot(menu, i).getVisibility());
        }
        assertEquals(View.VISIBLE, logoFrame.getChildAt(1).getVisibility());

        // long press opens the menu; "账户" only collapses it, "隐藏" hides the ball
        logo.performLongClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(0).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertTrue(ball.isShow());
        logo.performLongClick();
        menu.getChildAt(4).performClick();
        assertFalse(ball.isShow());
        // back in the game, the logged-in user gets the ball again
        GFSDKPlugin.getInstance().onResume(act);
        assertTrue(ball.isShow());
    }

    /** A new account saved as last user with auto login on; the game logs in. */
    private void login() throws Exception {
        // The nanosecond clock modulo 10^9 gives a name such as j123456789, so each run registers
        // a fresh account on the shared server.
        String name = "j" + System.nanoTime() % 1000000000L;
        // The account is registered directly on the server, so no SDK dialog is involved; any
        // reply other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/sdk/user/register-inner").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"username\":\"" + name + "\",\"password\":\"pass123\"}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        // Saving the account as last user with auto login on lets the plugin's login below go
        // through without a login dialog.
        UserDateCacheUtil.saveLoginUser(app, name, "pass123", GfSDKConfig.HH_SDK_HOST);
        UserDateCacheUtil.setCanAutoLogin(true);
        // Moving the clock 2 s forward keeps this login outside the 1 s double-click window
        // counted from time 0, a case the dialog tests handle instead by resetting sLastClickTime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GFSDKPlugin.getInstance().login(act);
        // Each round also moves the clock 100 ms forward, so delayed steps of the auto login come
        // due; await's own idle only runs tasks that are already due.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return UserManager.getInstance().isLogin();
        });
    }

    /** The red dot of a menu entry: the second view of its frame. */
    private static View dot(FloatMenuView menu, int i) {
        return ((ViewGroup) menu.getChildAt(i)).getChildAt(1);
    }

    /**
     * Depth-first search that checks v itself, then its children in index order, and returns the
     * first view of the given type, or null if there is none.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls up to 400 times, with 25 ms of real sleep plus a run of the due main-looper tasks each
     * round, so replies from other threads can post back; the final assert fails the test if the
     * condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
