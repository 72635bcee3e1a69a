/*
 * Drives the launcher activity with Robolectric against StandInServer and covers each branch from
 * a new install to the hand-off to AppActivity: the agreement dialog, the permission intro, the
 * runtime request, and the paths that skip some of these. StandInServer runs for the whole class.
 * Each test launches a new activity, finds views by resource name through FusionResUtil, and
 * clicks them. After each click the main looper is idled so posted work runs. The agreement dialog
 * appears asynchronously, so tests poll with real sleeps in waitFor. setUp resets CommonSp so
 * accepted state carries over only between the two launches inside one test.
 */
package com.zg.fusion.agreement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zg.common.base.utils.initable.CommonSp;
import com.zg.common.base.utils.initable.FusionResUtil;

import org.cocos2dx.javascript.AppActivity;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stub.server.StandInServer;

/** The launcher: privacy agreement, permission intro and request, then the game activity. */
@RunWith(RobolectricTestRunner.class)
public class ZgFusionAgreementActivityTest {
    /**
     * These are the two runtime permissions the launcher asks for. The request array is asserted
     * in this order.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Robolectric gives each test a new Application, so CommonSp is re-initialised with this
     * test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The server is static so one instance serves every test. noAgreementToBeHadGoesOnToTheGame
     * stops it and restarts it on the same port.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // CommonSp keeps the first test's preferences: give each test this app's, as a new install
        Field f = CommonSp.class.getDeclaredField("sp");
        // setAccessible lifts the access check on the non-public field. Nulling the field lets the
        // init call below take effect again.
        f.setAccessible(true);
        f.set(null, null);
        CommonSp.init(app);
    }

    @Test
    public void firstStartAcceptThenPermissionIntroAndRequestThenGame() {
        ZgFusionAgreementActivity a = launch();
        // The agreement is the first dialog shown, so this waits until the shown count passes
        // zero.
        Dialog agreement = waitForDialog(0);
        assertEquals("用户协议与隐私政策", text(agreement, "zg_fusion_agreement_title"));
        assertTrue(text(agreement, "zg_fusion_agreement_content").contains("《隐私政策》"));
        click(agreement, "zg_fusion_agreement_agree");

        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro != agreement && intro.isShowing());
        assertTrue(text(intro, "zg_fusion_permissions_content").contains("设备信息"));
        // Nothing has been requested yet: the request waits for the intro's confirm click.
        assertNull(shadowOf(a).getLastRequestedPermission());
        click(intro, "zg_fusion_permissions_confirm");

        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        // Neither permission is granted here, so both are requested, phone first.
        assertArrayEquals(new String[]{PHONE, STORAGE}, req.requestedPermissions);
        assertFalse(gameStarted(a));
        // refused or not, the game follows the request
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{-1, -1});
        assertGameStarted(a);
    }

    @Test
    public void refusingTheAgreementClosesTheLauncher() {
        ZgFusionAgreementActivity a = launch();
        click(waitForDialog(0), "zg_fusion_agreement_refuse");
        assertTrue(a.isFinishing());
        assertFalse(gameStarted(a));
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void secondStartGoesStraightOnAndIsNotAskedForPermissionsAgain() {
        ZgFusionAgreementActivity first = launch();
        click(waitForDialog(0), "zg_fusion_agreement_agree");
        click(ShadowDialog.getLatestDialog(), "zg_fusion_permissions_confirm");
        first.onRequestPermissionsResult(1001, new String[]{PHONE, STORAGE}, new int[]{-1, -1});
        // This counts every dialog shown so far, so the second launch can be shown to add none.
        int shown = ShadowDialog.getShownDialogs().size();

        // agreement accepted: no dialog; permissions still refused but asked a moment ago: the
        // strategy proxy vetoes asking again
        ZgFusionAgreementActivity second = launch();
        // The second launch has nothing to click, so its finishing is the only sign that the flow
        // has run.
        waitFor(() -> second.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertGameStarted(second);
    }

    @Test
    public void noAgreementToBeHadGoesOnToTheGame() throws Exception {
        // no server, and no agreement kept from an earlier start
        StandInServer.stop();
        try {
            ZgFusionAgreementActivity a = launch();
            waitFor(a::isFinishing);
            assertGameStarted(a);
        } finally {
            StandInServer.start(StandInServer.DEFAULT_PORT);
        }
    }

    @Test
    public void grantedPermissionsAreNotAskedForAgain() {
        // The application shadow grants this before launch, so only the missing permission should
        // be requested.
        shadowOf(app).grantPermissions(PHONE);
        ZgFusionAgreementActivity a = launch();
        click(waitForDialog(0), "zg_fusion_agreement_agree");
        click(ShadowDialog.getLatestDialog(), "zg_fusion_permissions_confirm");
        assertArrayEquals(new String[]{STORAGE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void allPermissionsGrantedGoesFromAcceptStraightToTheGame() {
        shadowOf(app).grantPermissions(PHONE, STORAGE);
        ZgFusionAgreementActivity a = launch();
        Dialog agreement = waitForDialog(0);
        click(agreement, "zg_fusion_agreement_agree");
        // No intro dialog follows when nothing is left to ask, so the latest dialog is still the
        // agreement.
        assertTrue(ShadowDialog.getLatestDialog() == agreement);
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertGameStarted(a);
    }

    private static ZgFusionAgreementActivity launch() {
        // setup() runs create, start, postCreate, resume and visible, so the launcher's start-up
        // work has been scheduled when this returns.
        return Robolectric.buildActivity(ZgFusionAgreementActivity.class).setup().get();
    }

    /**
     * A game start must come with the launcher finishing itself.
     */
    private static void assertGameStarted(ZgFusionAgreementActivity a) {
        assertTrue(gameStarted(a));
        assertTrue(a.isFinishing());
    }

    /** Whether the game activity (meta-data zg_fusion_enter_act) was started; skips the permission request. */
    private static boolean gameStarted(ZgFusionAgreementActivity a) {
        Intent i;
        // Each call pops one recorded intent, so the queue is drained up to the first game start.
        // Intents without an explicit component are passed over by the null check.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AppActivity.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static Dialog waitForDialog(int before) {
        // before is the number of dialogs already shown. The wait ends once one more has appeared.
        waitFor(() -> ShadowDialog.getShownDialogs().size() > before);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(FusionResUtil.getInstance().getIdByName(id))).getText().toString();
    }

    private static void click(Dialog d, String id) {
        assertFalse(d == null);
        // Idling runs whatever the click posted, so the next dialog or request is visible as soon
        // as click returns.
        d.findViewById(FusionResUtil.getInstance().getIdByName(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(java.util.function.BooleanSupplier cond) {
        // This allows up to 200 rounds of 25 ms, about 5 s. Each round sleeps so background work
        // can progress, then runs what it posted to the main looper.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked again after the loop, so one met during the last idle still
        // passes.
        assertTrue("timed out", cond.getAsBoolean());
    }
}
