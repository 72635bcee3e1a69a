package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.obvivan.sdkplugin.GFApplication;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.fusion.agreement.ZgFusionAgreementActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * The start: does the host's part of a phone for the app. Robolectric creates the application
 * (GFApplication), this opens the launcher, accepts the agreement and the permission intro, grants
 * the permissions it asks for, opens the activity it starts (AppActivity), and makes the game
 * script's first calls. When the app asks for a restart (Api.doRestart), it starts the application
 * again over the same stored data and launches once more. It prints each sdkApi script that comes
 * back. The stand-in server runs for the whole start, with the settings given as -Dstandin.<name>.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
        try {
            Intent next = play(null);
            if (ShadowProcess.wasKilled(Process.myPid())) {
                // the app's process ended: the phone starts the application anew, then the launcher;
                // the game script starts over too, so the bridge's memory is that of a new process
                System.out.println("restart asked through " + next.getComponent().getClassName());
                ShadowProcess.clearKilledProcesses();
                for (Field f : SDKAdapter.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, f.getType() == boolean.class || f.getType() == Boolean.class ? false : null);
                    }
                }
                GFApplication restarted = new GFApplication();
                shadowOf(restarted).callAttach(RuntimeEnvironment.getApplication().getBaseContext());
                restarted.onCreate();
                next = play(next);
            }
            if (next != null) {
                System.out.println("game started " + next.getComponent().getClassName());
                Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
                idle();
            } else {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing()) {
                        System.out.println("game showing " + dialog.getClass().getName());
                    }
                }
            }
            System.out.println("scripts received by the engine: " + Cocos2dxJavascriptJavaBridge.getScripts());
        } finally {
            StandInServer.stop();
        }
    }

    /** Launcher, AppActivity and the game script's first calls; the activity that they start, if any. */
    private static Intent play(Intent launch) throws Exception {
        Activity launcher = Robolectric.buildActivity(ZgFusionAgreementActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(launcher);
        for (String button : new String[]{"zg_fusion_agreement_agree", "zg_fusion_permissions_confirm"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            waitFor(() -> shadow.peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before
                    && ShadowDialog.getLatestDialog().isShowing());
            if (shadow.peekNextStartedActivity() == null) {
                tap(ShadowDialog.getLatestDialog(), button);
            }
        }
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadow.getNextStartedActivity(); // the system's permission screen
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            idle();
        }

        Intent game = shadow.getNextStartedActivity();
        System.out.println("launcher started " + game.getComponent().getClassName());
        Activity gameActivity = Robolectric.buildActivity(AppActivity.class, game).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SDKAdapter.requestPermissions();
        SDKAdapter.initPackageInfo();
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        if (!ShadowProcess.wasKilled(Process.myPid())) {
            SDKAdapter.login();
            waitFor(() -> false);
        }
        return shadowOf(gameActivity).getNextStartedActivity();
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
