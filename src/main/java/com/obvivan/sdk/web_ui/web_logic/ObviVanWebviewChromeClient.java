/*
 * The WebChromeClient of the web page dialogs (one for all of them, like the dialogs' host
 * activity): a page's file input opens the system chooser on WebViewWindowManager's activity, whose
 * result comes back through onActivityResult; a page asking for the camera or microphone gets
 * them once the user grants the matching Android permission (asked here, answered through
 * onRequestPermissionsResult).
 */
package com.obvivan.sdk.web_ui.web_logic;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.web_ui.WebViewWindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared instance means all pages together hold at most one pending file chooser and one
 * pending permission request.
 */
public class ObviVanWebviewChromeClient extends WebChromeClient {

    /**
     * The host must forward its activity results and permission results with these codes, or the
     * pending callbacks are never answered.
     */
    public static final int REQUEST_FILE_CHOOSER = 10201;
    public static final int REQUEST_WEB_PERMISSION = 10202;

    private static ObviVanWebviewChromeClient sInstance;

    private ValueCallback<Uri[]> mFilePathCallback;
    private PermissionRequest mPermissionRequest;

    public static synchronized ObviVanWebviewChromeClient getInstance() {
        if (sInstance == null) {
            sInstance = new ObviVanWebviewChromeClient();
        }
        return sInstance;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // WebView expects each file callback to get a value, so an older chooser still waiting is
        // answered with null before it is replaced.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        Activity activity = WebViewWindowManager.getInstance().getActivity();
        try {
            // The NullPointerException catch also covers WebViewWindowManager returning no
            // activity.
            activity.startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException | NullPointerException e) {
            Logger.log("no file chooser: " + e);
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        // Returning true tells WebView that this client now owns the callback, even when it was
        // just answered with null.
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the host can forward every result here without
        // filtering.
        if (requestCode != REQUEST_FILE_CHOOSER || mFilePathCallback == null) {
            return;
        }
        // parseResult gives null for a cancelled chooser, which tells the page that no file was
        // picked.
        mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        mFilePathCallback = null;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        Activity activity = WebViewWindowManager.getInstance().getActivity();
        // Resources other than audio and video capture map to no Android permission, so a request
        // with only such resources gets an empty array, passes allGranted and is granted at once.
        String[] needed = androidPermissions(request.getResources());
        // Below API 23, permissions are granted at install time, so no runtime prompt is needed.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || allGranted(activity, needed)) {
            if (activity == null) {
                request.deny();
            } else {
                // Every requested resource is granted, including any that had no matching Android
                // permission.
                request.grant(request.getResources());
            }
            return;
        }
        // A newer request replaces one still awaiting the user's answer, which is denied so that
        // its page is not left waiting.
        if (mPermissionRequest != null) {
            mPermissionRequest.deny();
        }
        mPermissionRequest = request;
        activity.requestPermissions(needed, REQUEST_WEB_PERMISSION);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_WEB_PERMISSION || mPermissionRequest == null) {
            return;
        }
        // An empty result array, which the system returns when the prompt is interrupted, counts
        // as a denial; the results {GRANTED, DENIED} also give false.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            mPermissionRequest.grant(mPermissionRequest.getResources());
        } else {
            mPermissionRequest.deny();
        }
        mPermissionRequest = null;
    }

    private static String[] androidPermissions(String[] resources) {
        List<String> permissions = new ArrayList<>();
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            }
        }
        return permissions.toArray(new String[0]);
    }

    private static boolean allGranted(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
