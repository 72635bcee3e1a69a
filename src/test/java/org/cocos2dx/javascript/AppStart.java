package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.agreement.ZgFusionAgreementActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * The start: does the host's part of a phone for the app. Robolectric creates the application
 * (GFApplication), this opens the launcher, accepts the agreement and the permission intro, grants
 * the permissions it asks for, opens the activity it starts (AppActivity), and makes the game
 * script's first calls. It prints each sdkApi script that comes back. The stand-in server runs
 * for the whole start. Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            Activity launcher = Robolectric.buildActivity(ZgFusionAgreementActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(launcher);
            tap(waitForDialog(), "zg_fusion_agreement_agree");
            tap(waitForDialog(), "zg_fusion_permissions_confirm");
            waitFor(() -> shadow.getLastRequestedPermission() != null);
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();

            Intent game = shadow.getNextStartedActivity();
            System.out.println("launcher started " + game.getComponent().getClassName());
            Activity gameActivity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
            SDKAdapter.requestPermissions();
            SDKAdapter.initPackageInfo();
            waitFor(() -> false);
            SDKAdapter.login();
            waitFor(() -> false);
            Intent next = shadowOf(gameActivity).getNextStartedActivity();
            if (next != null) {
                System.out.println("game started " + next.getComponent().getClassName());
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
                idle();
            }
            System.out.println("scripts received by the engine: " + Cocos2dxJavascriptJavaBridge.getScripts());
        } finally {
            StandInServer.stop();
        }
    }

    private static Dialog waitForDialog() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, String idName) {
        dialog.findViewById(FusionResUtil.getInstance().getIdByName(idName)).performClick();
        idle();
    }

    /** Runs the main looper while background work (HTTP to the stand-in server) goes on, for 5 s at most. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
