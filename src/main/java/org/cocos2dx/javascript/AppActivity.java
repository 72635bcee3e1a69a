/*
 * The game activity: the engine's activity, with every lifecycle call forwarded to SDKAdapter.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Each lifecycle, result and state callback runs the engine's handling first through super, then
 * the matching static SDKAdapter hook with the same arguments, so SDKAdapter always sees an event
 * after the engine has processed it.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is forwarded as given; on a fresh start Android passes null.
        SDKAdapter._onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKAdapter._onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKAdapter._onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKAdapter._onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKAdapter._onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKAdapter._onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwarding after super means SDKAdapter's teardown runs after the engine's.
        SDKAdapter._onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKAdapter._onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded without filtering, so SDKAdapter also receives results
        // of requests it did not start.
        SDKAdapter._onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded for every request code; the dialog tests drive this path by calling the
        // activity's onRequestPermissionsResult directly.
        SDKAdapter._onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKAdapter._onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // SDKAdapter receives the same bundle the engine has just written into, so anything it
        // puts there is saved with the activity's state.
        SDKAdapter._onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called only when there is saved state to restore, after onStart, with the bundle the
        // save step filled.
        SDKAdapter._onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are forwarded as well, so SDKAdapter can react when the game window gains
        // or loses focus.
        SDKAdapter._onWindowFocusChanged(hasFocus);
    }
}
