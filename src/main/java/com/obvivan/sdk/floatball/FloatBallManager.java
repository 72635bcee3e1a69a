/*
 * Shows and manages a draggable floating ball with a five-item menu on top of an Activity, and
 * keeps a red-dot count on its first item. One shared instance holds the menu items, the current
 * menu and a main-thread Handler. init must run first: it fills the items, records the logo and
 * background drawable ids, and starts a fifteen-minute poll. showFloat builds the menu lazily,
 * using a configured Base64 logo when present and the bundled logo otherwise. Each refresh chains
 * four server requests and writes their summed count into item 0 of the live menu.
 */
package com.obvivan.sdk.floatball;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.sdk.ui.ObvivanDialogManager;
import com.obvivan.sdk.utils.Logger;
import com.obvivan.sdk.utils.ResourceUtil;
import com.obvivan.sdk.utils.UserManager;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.OffcialApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FloatBallManager {
    private static FloatBallManager sInstance;
    private FloatLogoMenu mFloatMenu;
    private int logo;
    private int background;

    /**
     * Lazy, synchronized creation, so every caller shares the same items, menu and listener.
     */
    public static synchronized FloatBallManager getInstance() {
        if (sInstance == null)
            sInstance = new FloatBallManager();
        return sInstance;
    }

    /**
     * This one list is given to every menu the builders create, and later changed in place by the
     * red-dot refresh, so its order fixes the click positions.
     */
    private ArrayList<FloatItem> mItemList = new ArrayList<>(5);


    private Handler mHandler;

    /**
     * Resolves the default background and logo drawables by name, then does the full setup below.
     */
    public void init(Context context) {
        init(context, ResourceUtil.getDrawableId(context, "obvivan_float_menu_bg"), ResourceUtil.getDrawableId(context, "obvivan_float_logo"));
    }

    /**
     * Clearing first keeps repeated calls from piling up duplicate items. Before this runs,
     * showFloat would build a menu with no items and zero drawable ids.
     */
    public void init(Context context, int bg, int logo) {
        this.logo = logo;
        this.background = bg;

        // 默认菜单
        mItemList.clear();
        // Position follows insertion order: this item is 0 and gets the red-dot count; the one
        // decoded from obvivan_float_menu_hide is 4, which onItemClick treats as hide.
        mItemList.add(new FloatItem("账户", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_account"))));
        mItemList.add(new FloatItem("帮助", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_fb"))));
        mItemList.add(new FloatItem("礼包", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_gift"))));
        mItemList.add(new FloatItem("资讯", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_news"))));
        mItemList.add(new FloatItem("隐藏", Color.WHITE, 0x88000000, BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "obvivan_float_menu_hide"))));

        // Bound to the main looper, so the poll runs on the UI thread whichever thread calls init.
        mHandler = new Handler(Looper.getMainLooper());
        loopRedPoint();
    }

    // 轮询收到消息
    private void loopRedPoint() {
        // Schedules one check 15 minutes out (1000 * 60 * 15 = 900000 ms), and each check
        // reschedules itself.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the user is logged out when the timer fires, nothing is rescheduled and
                // polling stops until init is called again.
                if (UserManager.getInstance().isLogin()) {
                    refreshRedPoint();
                    loopRedPoint();
                }
            }
        }, 1000 * 60 * 15);
    }


    /**
     * Builds and shows a menu from the logo and background ids stored by init. It is the fallback
     * whenever a configured logo is absent or fails.
     */
    private FloatLogoMenu createFloatMenu(final Activity activity) {
        return new FloatLogoMenu.Builder().withActivity(activity)
                .logo(BitmapFactory.decodeResource(activity.getResources(), logo))
                .drawCicleMenuBg(false)
                .backMenuColor(0xFFE4E3E1)
                .setBgDrawable(activity.getResources().getDrawable(background))
                .setFloatItems(mItemList)
                .defaultLocation(FloatLogoMenu.RIGHT)
                .drawRedPointNum(false)
                .setOnFloatBallClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ObvivanDialogManager.show(activity, 8);
                    }
                })
                .setListener(new FloatLogoMenu.Listener() {
                    @Override
                    public void onHide() {

                    }
                })
                .showWithListener(new FloatMenuView.OnMenuClickListener() {
                    @Override
                    public void onItemClick(int position, String title) {
                        if (mFloatMenu != null)
                            mFloatMenu.collapse();
                        // Index 4 is the fifth default item. Collapsing first means the menu is
                        // not left expanded under the hidden ball.
                        if (position == 4) {
                            FloatBallManager.getInstance().hideFloat();
                        }
                    }

                    @Override
                    public void dismiss() {

                    }
                });
    }

    /**
     * Writes the bitmap as a full-quality PNG into the external cache directory, named by the
     * current time in milliseconds, and returns a file Uri. Any exception gives null.
     */
    private Uri bitmap2uri(Context context, Bitmap bitmap) {
        File file = new File(context.getExternalCacheDir() + File.separator + System.currentTimeMillis() + ".png");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same builder chain as createFloatMenu, but the logo comes from GfSDKConfig.floatLogo and the
     * circular menu background is drawn.
     */
    private FloatLogoMenu createNewFloatMenu(final Activity activity) {
        try {
            if (StringUtil.isEmpty(GfSDKConfig.floatLogo)) {
                return createFloatMenu(activity);
            }
            // Only the part after the first comma is decoded. A string with no comma throws on
            // index 1 and ends up in the fallback.
            String[] baseAry = GfSDKConfig.floatLogo.split(",");
            byte[] decode = Base64.decode(baseAry[1], Base64.DEFAULT);
            // If the bytes are not a decodable image this is null, and getWidth below throws into
            // the catch.
            Bitmap floatBitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);

            Matrix matrix = new Matrix();
            // Halves both sides, e.g. a 200x200 decoded logo becomes 100x100.
            matrix.postScale(0.5F, 0.5F);
            Bitmap scaledBitmap = Bitmap.createBitmap(floatBitmap, 0, 0, floatBitmap.getWidth(), floatBitmap.getHeight(), matrix, true);

            return new FloatLogoMenu.Builder().withActivity(activity)
                    .logo(scaledBitmap)
                    .drawCicleMenuBg(true)
                    .backMenuColor(0xFFE4E3E1)
                    .setBgDrawable(activity.getResources().getDrawable(background))
                    .setFloatItems(mItemList)
                    .defaultLocation(FloatLogoMenu.RIGHT)
                    .drawRedPointNum(false)
                    .setOnFloatBallClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ObvivanDialogManager.show(activity, 8);
                        }
                    })
                    .setListener(new FloatLogoMenu.Listener() {
                        @Override
                        public void onHide() {

                        }
                    })
                    .showWithListener(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int position, String title) {
                            if (mFloatMenu != null)
                                mFloatMenu.collapse();
                            if (position == 4) {
                                FloatBallManager.getInstance().hideFloat();
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        } catch (Exception e) {
            // Any failure in decoding, scaling or building drops back to the bundled-logo menu.
            e.printStackTrace();
            return createFloatMenu(activity);
        }
    }

    /**
     * Reuses the existing menu when there is one. If show reports false, the menu is torn down and
     * rebuilt once. The second result is only logged.
     */
    public void showFloat(Activity context) {
        if (mFloatMenu == null)
            mFloatMenu = createNewFloatMenu(context);
        boolean ret = mFloatMenu.show();
        Logger.log("showFloat " + ret);
        if (!ret) {
            destoryFloat();
            mFloatMenu = createNewFloatMenu(context);
            Logger.log("showFloat again " + mFloatMenu.show());
        }
        // onShow fires even when both show attempts returned false.
        if (mListener != null)
            mListener.onShow();
    }

    public boolean isShow() {
        return mFloatMenu != null && mFloatMenu.isShow();
    }

    /**
     * Hides without destroying, so a later showFloat reuses the same menu object.
     */
    public void hideFloat() {
        if (mFloatMenu != null)
            mFloatMenu.hide();
        if (mListener != null)
            mListener.onHide();
    }

    /**
     * Nulling the field makes the next showFloat build a fresh menu.
     */
    public void destoryFloat() {
        if (mFloatMenu != null){
            mFloatMenu.destroyFloat();
            mFloatMenu = null;
        }
    }

    /**
     * Latest counts from each request. Each one keeps its old value until its own request succeeds
     * again.
     */
    int mServiceNotice = 0;
    int mForumNotice = 0;
    int mGiftNotice = 0;
    int mBindPhone = 0;

    /**
     * With an official token that is present and not expired, fetches straight away. Otherwise it
     * first exchanges the access token and fetches in the callback.
     */
    public void refreshRedPoint() {
        Logger.log("refreshServicePoint");
        if (!TextUtils.isEmpty(UserManager.getInstance().getOfficialToken()) && !UserManager.getInstance().isOfficailTokenExpire()) {
            getServiceForumGiftNotices();
        } else {
            OffcialApi.exchangeOfficialTokenApi(UserManager.getInstance().getAccessToken(), new OffcialApi.ExchangeTokenCallback() {
                @Override
                public void onExchangeToken(String officialToken) {
                    getServiceForumGiftNotices();
                }
            });
        }
    }

    /**
     * Each request starts only inside the previous one's JSONObject success. A failure or array
     * response at any step ends the chain, and the dot is not updated.
     */
    private void getServiceForumGiftNotices(){
        OffcialApi.getServiceNotice(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                mServiceNotice = data.optInt("data", 0);
                OffcialApi.getForumNotice(new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        mForumNotice = data.optInt("data", 0);
                        OffcialApi.getGiftNotice(GFSDKPlugin.getInstance().getPaymentAgent(), GFSDKPlugin.getInstance().getGameUniqueName(), new Api.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject data) {
                                mGiftNotice = data.optInt("data", 0);
                                Api.getUserInfo(new Api.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        // An empty or missing real_phone counts as one extra
                                        // notice.
                                        String phone = data.optString("real_phone", "");
                                        if (StringUtil.isEmpty(phone)){
                                            mBindPhone = 1;
                                        } else {
                                            mBindPhone = 0;
                                        }
                                        // Skipped while no menu exists, so counts fetched before
                                        // showFloat wait for the next refresh to appear.
                                        if (mItemList != null && !mItemList.isEmpty() && mFloatMenu != null){
                                            // e.g. service 2, forum 0, gift 1, bind 1 gives 4,
                                            // shown as "4". All zero gives null, which clears the
                                            // dot.
                                            int count = mServiceNotice + mForumNotice + mGiftNotice + mBindPhone;
                                            mItemList.get(0).dotNum = count > 0 ? String.valueOf(count) : null;
                                            mFloatMenu.setFloatItemList(mItemList);
                                        }
                                    }
                                    @Override public void onSuccess(JSONArray data) { }
                                    @Override public void onResponse() { }
                                    @Override public void onFail() { }
                                });
                            }
                            @Override public void onSuccess(JSONArray data) { }
                            @Override public void onResponse() { }
                            @Override public void onFail() { }
                        });
                    }
                    @Override public void onSuccess(JSONArray data) { }
                    @Override
                    public void onResponse() {

                    }
                    @Override public void onFail() { }
                });
            }
            @Override public void onSuccess(JSONArray data) { }
            @Override public void onResponse() { }
            @Override public void onFail() { }
        });
    }


    /**
     * Notified by showFloat and hideFloat only. destoryFloat and the menu's own onHide do not call
     * it.
     */
    public interface Listener {
        void onShow();
        void onHide();
    }

    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }
}
