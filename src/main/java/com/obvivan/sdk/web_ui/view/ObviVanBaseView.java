/*
 * One page of a web page dialog: the view inflated from its layout on the host activity, with
 * the view type and the string parameters it was opened with (see WebViewWindowManager for the
 * keys). onClose runs when its dialog goes away.
 */
package com.obvivan.sdk.web_ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;

public abstract class ObviVanBaseView {

    protected final Activity mActivity;
    protected final int mViewType;
    protected final HashMap<String, String> mParams;
    protected final View mView;

    public ObviVanBaseView(Activity activity, int viewType, HashMap<String, String> hashMap, int layoutResId) {
        this.mActivity = activity;
        this.mViewType = viewType;
        this.mParams = hashMap == null ? new HashMap<String, String>() : hashMap;
        this.mView = LayoutInflater.from(activity).inflate(layoutResId, null);
    }

    public View getView() {
        return mView;
    }

    public int getViewType() {
        return mViewType;
    }

    protected String param(String key) {
        String value = mParams.get(key);
        return value == null ? "" : value;
    }

    protected int intParam(String key) {
        try {
            return Integer.parseInt(param(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Called when the dialog showing this view goes away. */
    public void onClose() {
    }
}
