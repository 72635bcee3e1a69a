/*
 * Hosts a web page in its own Activity. start may finish a WebViewActivity that is still open,
 * then launches a new one with the page settings as Intent extras. onCreate reads those extras,
 * applies the orientation, and registers itself with WebViewWindowManager so dialogs attach to it.
 * It then opens the URL as a type 2 (full-screen) dialog and reshapes its window. The later
 * lifecycle callbacks register the Activity again, and result and permission callbacks are
 * forwarded to ObviVanWebviewChromeClient.
 */
package com.obvivan.sdk.web_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.sdk.web_ui.WebViewWindowManager;
import com.obvivan.sdk.web_ui.dialog.ObviVanDialogManager;
import com.obvivan.sdk.web_ui.dialog.ObvivanViewFactory;
import com.obvivan.sdk.web_ui.tools.DensityUtil;
import com.obvivan.sdk.web_ui.web_logic.ObviVanWebviewChromeClient;
import com.obvivan.sdkplugin.GFSDKPlugin;

public class WebViewActivity extends Activity {

	public String weburl;
	public int orientation;
	public String title;
	public int height;
	public int width;

	private static String TAG = "WebViewActivity";

	/**
	 * Finishes the previously registered Activity only when it is a live WebViewActivity, is not
	 * the plugin's Activity, and the dialog manager's list is empty. The new Activity then
	 * registers itself in onCreate.
	 */
	public static void start(Context context, int orientation, String url, String title, int height, int width, String nextParam) {
		Activity previous = WebViewWindowManager.getInstance().getActivity();
		if (previous != null && previous instanceof WebViewActivity && GFSDKPlugin.getInstance().getActivity() != previous && !previous.isFinishing()) {
			if (ObviVanDialogManager.getInstance().getArrayList().size() == 0) {
				ObviVanDialogManager.getInstance().closeAllDialog();
				previous.finish();
			}
		}

		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("orientation", orientation);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("height", height);
		intent.putExtra("width", width);
		intent.putExtra("nextParam", nextParam);
		// NEW_TASK lets the launch work from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		GfLogUtil.d(TAG, "start");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GfLogUtil.d(TAG, "onCreate");
		Bundle extras = getIntent().getExtras();
		// Without extras the fields keep their defaults, for example orientation 0, which
		// setRequestedOrientation reads as landscape.
		if (extras != null) {
			this.weburl = extras.getString("url");
			this.orientation = extras.getInt("orientation");
			this.title = extras.getString("title");
			this.height = extras.getInt("height");
			this.width = extras.getInt("width");
		}
		init(this);
		WebViewWindowManager.getInstance().setActivity(this);
		// VIEW_TYPE_IM is the view type, so the factory builds the full-screen view; the
		// orientation field is not passed here.
		WebViewWindowManager.openHtmlNotitleBarPage(this.weburl, 0, 0, ObvivanViewFactory.VIEW_TYPE_IM, getIntent().getStringExtra("nextParam"));
		this.modifyDialogStyle();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		GfLogUtil.d(TAG, "onBackPressed");
	}

	private void init(Activity activity) {
		// Orientation must be set before the dialog is created, so init runs first in onCreate.
		setRequestedOrientation(this.orientation);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ObviVanWebviewChromeClient.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GfLogUtil.d("WebViewWindowManager.getInstance().getActivity() = " + WebViewWindowManager.getInstance().getActivity());
		GfLogUtil.d("GFSDKPlugin.getInstance().getActivity() = " + GFSDKPlugin.getInstance().getActivity());
		// Forwards with the registered Activity rather than this one; the two differ when another
		// Activity registered later.
		ObviVanWebviewChromeClient.getInstance().onRequestPermissionsResult(WebViewWindowManager.getInstance().getActivity(), requestCode, permissions, grantResults);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GfLogUtil.d(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		GfLogUtil.d(TAG, "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again on resume so dialogs opened afterwards attach to this Activity rather
		// than one opened after it.
		WebViewWindowManager.getInstance().setActivity(this);
		GfLogUtil.d(TAG, "onRestart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WebViewWindowManager.getInstance().setActivity(this);
		GfLogUtil.d(TAG, "onRestart");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WebViewWindowManager.getInstance().setActivity(this);
		GfLogUtil.d(TAG, "onNewIntent");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GfLogUtil.d(TAG, "onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		GfLogUtil.d(TAG, "onConfigurationChanged");
	}

	private void modifyDialogStyle() {
		// Stretch the window to the screen width and anchor it at the bottom
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
		attributes.gravity = Gravity.BOTTOM;
		// Replaces the MATCH_PARENT width with an explicit screen width in pixels.
		attributes.width = DensityUtil.getScreenWidth();
		this.getWindow().setAttributes(attributes);
	}
}
