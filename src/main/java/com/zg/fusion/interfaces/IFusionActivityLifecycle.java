/*
 * The game activity's lifecycle calls that the host forwards to the fusion SDK, one method per
 * Activity callback of the same name.
 */
package com.zg.fusion.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

public interface IFusionActivityLifecycle {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onRestart(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Activity activity, Configuration newConfig);
}
