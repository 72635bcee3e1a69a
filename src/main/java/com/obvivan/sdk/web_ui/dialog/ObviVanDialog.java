/*
 * The window of one web page dialog (built by ObvivanViewFactory, kept by ObviVanDialogManager):
 * it holds the page view and the ObviVanBaseView behind it. Back closes it through the manager;
 * when it goes away the view is told, so a page can release its WebView.
 */
package com.obvivan.sdk.web_ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.obvivan.sdk.web_ui.view.ObviVanBaseView;

public class ObviVanDialog extends Dialog {

    private View mView;
    private ObviVanBaseView mObviVanBaseView;

    public ObviVanDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public void setView(View view) {
        this.mView = view;
    }

    public View getView() {
        return mView;
    }

    public void setObviVanBaseView(ObviVanBaseView baseView) {
        this.mObviVanBaseView = baseView;
    }

    @Override
    public void onBackPressed() {
        ObviVanDialogManager.getInstance().closeDialog(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mObviVanBaseView != null) {
            mObviVanBaseView.onClose();
        }
    }
}
