/*
 * Serves as the game-facing entry point: a lazily created singleton that forwards lifecycle
 * events, login, pay, logout and role reports to the GfUser, GfPay, GfUpdate, GfPublicPlugin and
 * GfStatistics singletons, and marks most calls in PlatformUntilTest. Setup depends on call order.
 * attachBaseContext and applicationOnCreate store the application context and pick the user and
 * pay plugins. onCreate stores the activity and GdidHelper and starts the heartbeats. init runs
 * the update check, which chains into the channel package config request that sets the init flag
 * login checks. Config getters try the channel file, PlatformConfig, static GfSDKConfig fields and
 * manifest meta-data in a fixed order.
 */
package com.obvivan.sdkplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.plugin.GfCrashPlugin;
import com.obvivan.framework.plugin.GfPay;
import com.obvivan.framework.plugin.GfPublicPlugin;
import com.obvivan.framework.plugin.GfStatistics;
import com.obvivan.framework.plugin.GfUpdate;
import com.obvivan.framework.plugin.GfUser;
import com.obvivan.framework.plugin.notice.NoticeConfig;
import com.obvivan.framework.updateplugin.utils.AppUtil;
import com.obvivan.framework.util.GfLogUtil;
import com.obvivan.framework.util.LanguageUtil;
import com.obvivan.framework.util.PlatformConfig;
import com.obvivan.framework.util.PlatformUntilTest;
import com.obvivan.framework.util.SharePreferencesHelper;
import com.obvivan.framework.util.StringUtil;
import com.obvivan.framework.util.ThreadUtil;
import com.obvivan.framework.util.ToastUtil;
import com.obvivan.framework.utils.FileUtil;
import com.obvivan.sdkplugin.bean.GFDeviceInfo;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;
import com.obvivan.sdkplugin.sdkimpl.GFSDKHelper;
import com.obvivan.sdkplugin.sdkimpl.GFUserManager;
import com.obvivan.sdkplugin.sdkimpl.Logger;
import com.obvivan.sdkplugin.sdkimpl.api.Api;
import com.obvivan.sdkplugin.sdkimpl.api.GdidHelper;
import com.obvivan.sdkplugin.sdkimpl.api.ImApi;
import com.obvivan.sdkplugin.sdkimpl.utils.DeviceUtils;
import com.obvivan.sdkplugin.sdkimpl.utils.GFGameRoleInfoAlarmService;
import com.obvivan.sdkplugin.sdkimpl.utils.PhoneInfo;
import com.obvivan.sdkplugin.walle.WalleChannelReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GFSDKPlugin {

    /**
     * Created with the instance and never reassigned here, so runOnMainThread posts through it
     * rather than through mActivity.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Created on the first getInstance call; lock is the monitor for its inner null check.
     */
    private static GFSDKPlugin sInstance;
    private static byte[] lock = new byte[0];
    /**
     * Static main-looper handler that carries the heartbeat timer in this class; heartbeat clears
     * every pending message on it before rescheduling, so one tick at most stays queued.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The three callbacks are kept for the getters and the same objects are also handed to GfUser.
     */
    private GFCallback<GFUserInfo> loginCallback;
    private GFCallback<String> logoutCallback;
    private GFCallback<GFPayInfo> payCallback;
    /**
     * Set in onCreate; login and onRequestPermissionsResult dereference it, so both need onCreate
     * to have run first.
     */
    private GdidHelper mGdidHelper;

    /**
     * Replaced by onCreate and by nearly every lifecycle forwarder, so it holds the activity from
     * the latest call; kick-out logout, toasts, update checks and both restart paths use it.
     */
    private Activity mActivity;
    /**
     * Set by attachBaseContext and again by applicationOnCreate; preference, meta-data, channel
     * and role-heartbeat calls all read it.
     */
    private Context mApplicationContext;

    /**
     * The method is synchronized and also locks lock around the second null check, so concurrent
     * first calls still share one instance.
     */
    public static synchronized GFSDKPlugin getInstance() {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new GFSDKPlugin();
                }
            }
        }
        return sInstance;
    }
    /**
     * True only when attachBaseContext found local_isl stored as "1" and swapped plugins in this
     * process; the channel package config handler compares the stored flag with it to decide on a
     * restart.
     */
    private static boolean ISL = false;
    //心跳检测
    private void heartbeat() {
        // Clearing first means a second call, for example from a recreated activity's onCreate,
        // restarts the cycle instead of adding another timer.
        handler.removeCallbacksAndMessages(null);
        // The login flag is checked on every tick, so requests go out only while logged in, but
        // the timer keeps running either way.
        if (GfSDKConfig.isLogin) {
            Api.heartbeat(new Api.HttpCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    //"is_kick" 为 1 时退出登录
                    if (jsonObject.optInt("is_kick", 0) == 1) {
                        // Logs out through the latest stored activity; logout clears the uid, user
                        // name and login flag, which stops later heartbeat requests.
                        getInstance().logout(getInstance().getActivity());
                    }
                }
                @Override
                public void onSuccess(JSONArray jsonArray) {

                }
                @Override
                public void onFail() {

                }
                @Override
                public void onResponse() {

                }
            });
        }
        // 3 * 60 * 1000 = 180000 ms, so one tick every three minutes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                heartbeat();
            }
        }, 3 * 60 * 1000);
    }
    // 开启角色心跳
    private void startGameRoleInfoHeartbeat() {
        // 开启角色心跳服务
        Intent intent = new Intent(getInstance().getApplicationContext(), GFGameRoleInfoAlarmService.class);
        // Needs the application context, so attachBaseContext or applicationOnCreate must have run
        // before onCreate calls this.
        getInstance().getApplicationContext().startService(intent);
    }
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }
    public Activity getActivity() {
        return mActivity;
    }
    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    public Context getApplicationContext() {
        return mApplicationContext;
    }
    /**
     * An empty HH_BOX_FLAG takes sdkCheckUpdate, which also fetches the channel package config and
     * sets the init flag that login checks; a non-empty flag takes boxCheckUpdate, which sets no
     * init flag.
     */
    public void init(Activity activity) {
        //初始化
        GfPublicPlugin.getInstance().initstart();

        Api.init();

        String boxVersion = PlatformConfig.getInstance().getData("HH_BOX_FLAG", "");
        if (StringUtil.isEmpty(boxVersion)) {
            sdkCheckUpdate();//sdk调用 更新检测接口
        } else {
            boxCheckUpdate();//盒子调用 更新检测接口
        }

        PlatformUntilTest.getInstance().setData("init", "true");
    }

    /**
     * Calling again replaces both the stored callback and the one held by GfUser; the logout and
     * pay setters work the same way.
     */
    public void setLoginCallback(GFCallback<GFUserInfo> callback) {
        loginCallback = callback;
        GfLogUtil.d("setLoginCallback = " + callback);
        GfUser.getInstance().setLoginCallback(callback);

        PlatformUntilTest.getInstance().setData("setLoginCallback", "true");
    }

    public GFCallback<GFUserInfo> getLoginCallback() {
        return loginCallback;
    }

    public void setLogoutCallback(GFCallback<String> callback) {
        logoutCallback = callback;
        GfLogUtil.d("setLoginCallback = " + callback);
        GfUser.getInstance().setLogoutCallback(callback);

        PlatformUntilTest.getInstance().setData("setLogoutCallback", "true");
    }

    public GFCallback<String> getLogoutCallback() {
        return logoutCallback;
    }

    public void setPayCallback(GFCallback<GFPayInfo> callback) {
        payCallback = callback;
        GfLogUtil.d("setPayCallback = " + callback);
        GfUser.getInstance().setPayCallback(callback);

        PlatformUntilTest.getInstance().setData("setPayCallback", "true");
    }

    public GFCallback<GFPayInfo> getPayCallback() {
        return payCallback;
    }

    /**
     * When the notice is enabled (is_notice from the channel package config) but not yet shown,
     * the call returns before any request and is not marked in PlatformUntilTest. Otherwise it
     * asks GdidHelper for the device id and, on the activity's UI thread, logs in through GfUser
     * only if init succeeded, else shows a network error toast.
     */
    public void login(final Activity activity) {



        Log.d("ObviVanSDK","NoticeConfig.isNotice"+NoticeConfig.isNotice);
        Log.d("ObviVanSDK","NoticeConfig.isNoticeShow"+NoticeConfig.isNoticeShow);
        GfPublicPlugin.getInstance().login();

        // 处理登录公告开启和未关闭情况，拦截登录接口
        if(NoticeConfig.isNotice){
            if(!NoticeConfig.isNoticeShow){
                Log.d("ObviVanSDK","登录公告开启！拦截登录接口");
                return;
            }
        }

        // The gdid and code values are not checked; login continues whenever the callback fires.
        mGdidHelper.gdid(getApplicationContext(), new GdidHelper.GDIDCallback() {
            @Override
            public void onGetGDID(String gdid, int code) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        GfCrashPlugin.getInstance().setUserSceneTag(1001);   // 设置场景Tag
                        // False until the channel package config request succeeds; that request's
                        // failure handler resets it and calls login again, which lands in the
                        // toast branch.
                        if (GfSDKConfig.getInstance().isInit()) {
                            GfLogUtil.d("login");
                            GfUser.getInstance().login();
                        } else {
                            ToastUtil.showToast(activity,"网络异常，请重启游戏再试！");
                        }
                    }
                });
            }
        });

        PlatformUntilTest.getInstance().setData("login", "true");
    }

    /**
     * info must be non-null, since its toString is logged before anything is forwarded; the pay
     * plugin receives it before the public plugin.
     */
    public void pay(Activity activity, GFPayInfo info) {
        GfCrashPlugin.getInstance().setUserSceneTag(1003);
        GfLogUtil.d("pay :" + info.toString());
        GfPay.getInstance().pay(info);

        GfPublicPlugin.getInstance().pay(info);
        PlatformUntilTest.getInstance().setData("pay", info.toString());
    }

    /**
     * Clears the cached uid, user name and login flag before notifying the plugins, so the
     * heartbeat sends nothing from its next tick.
     */
    public void logout(Activity activity) {
        GfSDKConfig.sNewUid = "";
        GfSDKConfig.sUserName = "";
        GfSDKConfig.getInstance().setIsLogin(false);
        GfCrashPlugin.getInstance().setUserSceneTag(1002);

        GfLogUtil.d("logout");
        GfUser.getInstance().closeFloat();
        GfUser.getInstance().logout();
        GfPublicPlugin.getInstance().logout();

        PlatformUntilTest.getInstance().setData("logout", "true");
    }

    public void exit(Activity activity, GFExitListener exitListener) {
        GfUser.getInstance().exit(exitListener);
    }

    /**
     * A null argument does nothing. Types 1 to 6 pick the statistics event name; any other type
     * reports no event but still continues. The event is sent before the userId check, so an empty
     * userId still reaches statistics, then only a toast is shown and neither GfSDKConfig field
     * nor the channel report is updated.
     */
    public void setGameRoleInfo(GFGameRoleInfo gameRoleInfo) {
        Log.w("ObviVanSDK","GFSDKPlugin setGameRoleInfo"+gameRoleInfo);
        if (gameRoleInfo != null) {
            switch (gameRoleInfo.getType()) {
                case 1://选择服务器
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_selectServer", gameRoleInfo.toString());

                    GfStatistics.getInstance().setGameEvent(gameRoleInfo,"selectServer");

                    break;
                case 2://创建角色:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_createRole", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo,"createRole");

                    break;

                case 3://进入游戏:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_enterGame", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo,"enterGame");

                    break;
                case 4://角色升级:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_levelUpdate", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo,"levelUp");

                    break;

                case 5://离开游戏:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_exitGame", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo,"exitGame");

                    break;

                case 6://切换角色:
                    PlatformUntilTest.getInstance().setData("setGameRoleInfo_roleChange", gameRoleInfo.toString());
                    GfStatistics.getInstance().setGameEvent(gameRoleInfo,"roleChange");

                    break;

            }

            if (StringUtil.isEmpty(gameRoleInfo.getUserId())) {
                ToastUtil.showToast(mActivity, "setGameRoleInfo userId 不能为空，请检查上报前传入的userId！！！");
                return;
            }


            // Both fields receive the same object; openIm later reads gameRoleInfo for its
            // metadata.
            GfSDKConfig.setGameRoleInfo = gameRoleInfo;//上报的数据
            GfSDKConfig.gameRoleInfo = gameRoleInfo;
            GfUser.getInstance().setGameRoleInfo();//渠道的上报
        }
    }

    /**
     * Returns the manifest's application meta-data, or null when the package lookup fails or no
     * manager is available; callers treat null as no value.
     */
    public Bundle getMetaData() {
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            if (pm != null) {
                ApplicationInfo info = pm.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
                if (info != null) {
                    return info.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    public String getWalleParam(String key) {
        return WalleChannelReader.get(mApplicationContext, key);
    }
    /**
     * The channel file value wins; otherwise the meta-data string under paramName, which Bundle
     * returns as null when absent, so the result can be null as well as empty.
     */
    public String getParam(String key, String paramName) {
        String content = getWalleParam(key);
        if (!TextUtils.isEmpty(content)) {
            return content;
        }
        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString(paramName);
        }
        return "";
    }


    /**
     * Tries three sources. The channel file payment_agent and the PlatformConfig HH_PAYMENT_AGENT
     * value are both written into GfSDKConfig.HH_PAYMENT_AGENT, and the second write happens even
     * when the value is empty. The meta-data fallback is returned without caching, and its ""
     * default keeps the result non-null.
     */
    public String getPaymentAgent() {
        String content = getWalleParam("payment_agent");
        if (!TextUtils.isEmpty(content)) {
            GfSDKConfig.HH_PAYMENT_AGENT = content;
            return content;
        }

        GfSDKConfig.HH_PAYMENT_AGENT = PlatformConfig.getInstance().getData("HH_PAYMENT_AGENT", "");
        if(!TextUtils.isEmpty(GfSDKConfig.HH_PAYMENT_AGENT)) {
            return GfSDKConfig.HH_PAYMENT_AGENT;
        }

        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString("HH_PAYMENT_AGENT", "");
        }
        return "";
    }

    public String getChannelName() {
        return WalleChannelReader.getChannel(getApplicationContext());
    }
    /**
     * PlatformConfig value first, else the meta-data string, which is null when the key is
     * missing.
     */
    public String getGameUniqueName() {
        String cache = PlatformConfig.getInstance().getData("HH_GAME_UNIQUE_NAME", "");
        if (!TextUtils.isEmpty(cache)) {
            return cache;
        }

        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString("HH_GAME_UNIQUE_NAME");
        }
        return "";
    }
    /**
     * Uses the static HH_GAME_ID when set. Otherwise meta-data is read as an int, so a missing key
     * gives Bundle's default 0 and the result "0" rather than empty. That fallback is not cached.
     */
    public String getGameId() {

        if(!TextUtils.isEmpty(GfSDKConfig.HH_GAME_ID)) {
            return GfSDKConfig.HH_GAME_ID;
        }

        Bundle bundle = getMetaData();
        if (bundle != null) {
            return String.valueOf(bundle.getInt("HH_GAME_ID"));
        }
        return "";
    }

    /**
     * Loads a channel reader class by name and calls its static getChannel(Context) by reflection,
     * so there is no compile-time dependency; any failure, such as the class being absent, returns
     * null.
     */
    public String getHumeSDKChannel() {
        String channel = null;
        try {
            // 间接反射： 反射 HumeSDK 获取包中的渠道信息
            Class humeChannelReader = Class.forName("com.bytedance.hume.readapk.HumeSDK");

            Method getChannel = humeChannelReader.getMethod("getChannel", new Class[]{Context.class});

            channel = (String) getChannel.invoke(null, getApplicationContext());
        } catch (Exception e) {
        }
        return channel;
    }
    /**
     * Order: the reflective channel when HH_USE_AD_CHANNEL parses as true (case-insensitive
     * "true"), then channel_package_id from the channel file, then the cached static, then
     * PlatformConfig. The channel file and PlatformConfig results are written back to
     * GfSDKConfig.HH_CHANNEL_PACKAGE_ID; the reflective one is not.
     */
    public String getChannelPackageId() {
        String channel = "";
       if (Boolean.parseBoolean(GfSDKConfig.HH_USE_AD_CHANNEL)) {
            channel = getHumeSDKChannel();
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        }

        channel = getWalleParam("channel_package_id");
        if (!TextUtils.isEmpty(channel)) {
            GfSDKConfig.HH_CHANNEL_PACKAGE_ID = channel;
            return channel;
        }

        if(!StringUtil.isEmpty(GfSDKConfig.HH_CHANNEL_PACKAGE_ID)){
            return GfSDKConfig.HH_CHANNEL_PACKAGE_ID;
        }

        GfSDKConfig.HH_CHANNEL_PACKAGE_ID = PlatformConfig.getInstance().getData("HH_CHANNEL_PACKAGE_ID", "");
        return GfSDKConfig.HH_CHANNEL_PACKAGE_ID;
    }
    /**
     * PlatformConfig HH_VERSION first, written into the static even when empty; otherwise
     * meta-data read as an int, giving "0" when the key is absent.
     */
    public String getVersion() {
        try {
            GfSDKConfig.HH_VERSION = PlatformConfig.getInstance().getData("HH_VERSION", "");
            if(!TextUtils.isEmpty(GfSDKConfig.HH_VERSION)) {
                return GfSDKConfig.HH_VERSION;
            }
            Bundle bundle = getMetaData();
            if (bundle != null) {
                return String.valueOf(bundle.getInt("HH_VERSION"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Stores the context again and starts statistics. When STAGLOBALJAR names one of the three
     * listed plugin classes, the statistics SDK starts here with argument 1. onCreate handles a
     * further class only after the device id arrives.
     */
    public void applicationOnCreate(Context context) {
        mApplicationContext = context;
        GfStatistics.getInstance().init(mApplicationContext);
        String boxFlag = PlatformConfig.getInstance().getData("HH_BOX_FLAG", "");
        String statisticsPlugin = PlatformConfig.getInstance().getData("STAGLOBALJAR","");
        if (!StringUtil.isEmpty(statisticsPlugin)) {
            switch (statisticsPlugin) {
                case "com.obvivan.plugin.baidu.baiduPlugin": //百度
                    GfStatistics.getInstance().initStatisticsSDK(mApplicationContext,1);
                    break;
                case "com.obvivan.plugin.ucdata.ucPlugin":  //UC
                    GfStatistics.getInstance().initStatisticsSDK(mApplicationContext,1);
                    break;
                case "com.obvivan.plugin.guangDianTong.guangDianTongPlugin"://广点通
                    GfStatistics.getInstance().initStatisticsSDK(mApplicationContext,1);
                    break;
            }
        } else if (!StringUtil.isEmpty(boxFlag)) {
        }
        // The crash plugin starts before GfUser and the public plugin get applicationOnCreate.
        GfCrashPlugin.getInstance().initCreash(mApplicationContext);

        GfUser.getInstance().applicationOnCreate(context);
        GfPublicPlugin.getInstance().applicationOnCreate(context);

        PlatformUntilTest.getInstance().setData("applicationOnCreate", "true");
    }

    /**
     * Loads the config, reads the log flag and initializes the public plugin and the default user
     * and pay plugins. It then swaps in the two named plugins when a previous channel package
     * config response stored local_isl as "1". GfUser.attachBaseContext runs only after that swap,
     * so it sees the plugin chosen for this process.
     */
    public void attachBaseContext(Context context) {

        mApplicationContext = context;
        //读取配置文件信息
        GfSDKConfig.getInstance().loadConfig(mApplicationContext);

        //打印日志是否开启
        GfSDKConfig.OBVIVAN_LOG_WRITE_DEBUG = Boolean.parseBoolean(PlatformConfig.getInstance().getData("OBVIVAN_LOG_WRITE_DEBUG", "false"));

        //初始化通用插件SDK
        GfPublicPlugin.getInstance().initPlugin();

        GfPublicPlugin.getInstance().attachBaseContext(context);

        //初始化渠道
        GfUser.getInstance().init();
        GfPay.getInstance().init();

      //预二次元
        AppUtil.getAllUserData(context);
        // Read from preferences rather than the network, so a server change applies only from the
        // next process start; see the restart in sdkCheckUpdate.
        String localIsl= SharePreferencesHelper.getInstance().getCommonPreferences(getInstance().getApplicationContext(), 0, "data", "local_isl", "");
        if ("1".equals(localIsl)) {
            GfUser.getInstance().setPlugin("com.obvivan.sdkplugin.MayiUserPlugin");
            GfPay.getInstance().setPlugin("com.obvivan.sdkplugin.MaYiPayPlugin");
            ISL = true;//本地ISL值，支持回调里面的
        }
        GfUser.getInstance().attachBaseContext(context);
        PlatformUntilTest.getInstance().setData("attachBaseContext", "true");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        GfUser.getInstance().onActivityResult(requestCode, resultCode, data);

        GfPublicPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
        GfLogUtil.d("onActivityResult");
        PlatformUntilTest.getInstance().setData("onActivityResult", "true");
    }

    /**
     * Sets Logger.DEBUG, mActivity and mGdidHelper first, because login, permission results and
     * the background domain check depend on them. Device info is requested unless HH_SDK_REQUEST
     * holds something other than "true". The heartbeat and the role heartbeat service both start
     * here.
     */
    public void onCreate(final Activity activity) {
        Logger.DEBUG = GFSDKHelper.getInstance().isDebug();
        mActivity = activity;
        mGdidHelper = GdidHelper.getInstance(activity);
        String statisticsPlugin = PlatformConfig.getInstance().getData("STAGLOBALJAR","");
        if (!StringUtil.isEmpty(statisticsPlugin)) {
            switch (statisticsPlugin) {
                // For this class the statistics SDK starts only after the device id callback,
                // unlike the classes handled in applicationOnCreate.
                case "com.obvivan.plugin.toutiaodata.toutiaoPlugin"://头条
                    mGdidHelper.gdid(mActivity, new GdidHelper.GDIDCallback() {
                        @Override
                        public void onGetGDID(String gdid, int code) {
                            GfStatistics.getInstance().initStatisticsSDK(mApplicationContext,1);
                        }
                    });
                    break;
            }
        }

        GfUser.getInstance().onCreate(activity);

        GfPublicPlugin.getInstance().onCreate(activity);
        GfLogUtil.d("onCreate activity = " + activity);

        GfStatistics.getInstance().onCreate(activity);
        PlatformUntilTest.getInstance().setData("onCreate", "true");

        // 请求设备信息
        String sdkRequest = PlatformConfig.getInstance().getData("HH_SDK_REQUEST", "true");
        if ("true".equals(sdkRequest)) {
            mGdidHelper.requestDeviceInfo(activity);
        }

        heartbeat();
        //开启角色上报心跳
        startGameRoleInfoHeartbeat();
        getInstance().getLanguage();

        // 检查域名
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) getInstance().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                if (isConnected) {
                    boolean suc = getInstance().analyseDomain(GfSDKConfig.HH_SDK_HOST);
                    // Reserve hosts are fetched only when the configured SDK host fails to
                    // resolve.
                    if (!suc) {
                        Api.reserveHosts(new Api.HttpCallback() {
                            @Override
                            public void onResponse() {
                            }

                            @Override
                            public void onSuccess(JSONArray jsonArray) {
                                // An empty or null array changes nothing and triggers no restart.
                                // Otherwise each entry's name and value are put into
                                // data.login_sdk.extr of obvivan_Config.json, replacing
                                // same-named keys; e.g. {"name":"k","value":"v"} sets extr.k to
                                // "v".
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    String json = FileUtil.readFileToString(getInstance().getActivity(), "obvivan_Config.json");
                                    JSONObject data = null;
                                    JSONObject extr = null;
                                    try {
                                        data = new JSONObject(json);
                                        extr = data.getJSONObject("data").getJSONObject("login_sdk").getJSONObject("extr");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        String key = jsonArray.optJSONObject(i).optString("name");
                                        String value = jsonArray.optJSONObject(i).optString("value");
                                        try {
                                            extr.put(key, value);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    String content = data.toString();
                                    // Overwrites any earlier copy in the cache directory; the
                                    // finally block closes the writer even when the write fails.
                                    File file = new File(getInstance().getActivity().getCacheDir(), "obvivan_Config.json");
                                    BufferedWriter fw = null;
                                    try {
                                        if (!file.exists()) {
                                            file.createNewFile();
                                        }
                                        fw = new BufferedWriter(new FileWriter(file));
                                        fw.write(content);
                                        fw.flush();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    } finally {
                                        if (fw != null) {
                                            try {
                                                fw.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Api.doRestart is called only once the merged file exists.
                                    if (file.exists()) {
                                        Api.doRestart(getInstance().getActivity());
                                    }
                                }

                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {

                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Sends two chained requests. The update check response goes to GfUpdate, and unless the
     * update is forced the channel SDK is initialized, the response is stored as OBVIVAN_INITDATA
     * and isNetwork is set. The channel package config request is issued from the check's
     * onResponse hook.
     */
    private void sdkCheckUpdate() {
        Api.checkUpdate(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                //设置更新
                GfUpdate.getInstance().setActivity(mActivity);
                GfUpdate.getInstance().checkUpdate(jsonObject);

                // optInt gives 0 for a missing key, so only an explicit force_update of 1 skips
                // channel init and leaves isNetwork untouched.
                if (jsonObject.optInt("force_update") != 1) {
                    try {
                        //连接成功时 开启下面的设置
                        GfUser.getInstance().initChannelSDK();
                        GfPublicPlugin.getInstance().initSuccessData(jsonObject);
                        GfSDKConfig.OBVIVAN_INITDATA = jsonObject;
                        GfSDKConfig.isNetwork = true;//标记网络正常
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }
            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
                Api.getChannelPackageConfig(new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        //渠道包配置
                        GfPublicPlugin.getInstance().channelPackage(jsonObject);
                        GfSDKConfig.OBVIVAN_CHANNEL_PACKAGE_CONFIGDATA = jsonObject;

                        // Each flag here uses optInt, so a key absent from the response reads as
                        // false.
                        NoticeConfig.isNotice = jsonObject.optInt("is_notice") == 1;//是否打开公告

                        //是否开启实名认证
                        GfSDKConfig.isLoginCert = jsonObject.optInt("is_login_cert") == 1;//标记是否开启登录实名认证,登录之前拦截
                        GfSDKConfig.isForceCert = jsonObject.optInt("is_force_cert") == 1;//标记是否登录实名认证强制认证

                        //游戏隐私
                        GfSDKConfig.isShowGamePrivacy = jsonObject.optInt("is_show_game_privacy") == 1;///标记是否显示游戏隐私

                        //绑定手机 判断
                        GfSDKConfig.isShowBindPhone = jsonObject.optInt("is_show_bind_phone") == 1;///标记是否显示绑定手机

                        // Set before the isl handling, so the init flag is already true even when
                        // the restart below is triggered.
                        GfSDKConfig.getInstance().setIsInit(true);
                        if (jsonObject != null) {
                            // A missing isl is stored as "0". Example: a response with isl 1 while
                            // this process has ISL false stores "1" and restarts.
                            // attachBaseContext then reads "1", swaps plugins and sets ISL true,
                            // so the next response does not restart again.
                            int isl = jsonObject.optInt("isl");
                            SharePreferencesHelper.getInstance().setCommonPreferences(getInstance().getApplicationContext(), 0, "data", "local_isl", isl + "");
                        }


                        String localIsl= SharePreferencesHelper.getInstance().getCommonPreferences(getInstance().getApplicationContext(), 0, "data", "local_isl", "");
                        if (!StringUtil.isEmpty(localIsl)) {
                            if (localIsl.equals("1") && !ISL) {
                                //预二次元：当前请求接口返回的isl和本地的不一致，执行重启
                                Api.doRestart(getInstance().getActivity());

                                // Returning here skips the company logo fields.
                                return;
                            }
                        }


                        // Logo fields change only when a company object is present; otherwise
                        // earlier values stay.
                        JSONObject company = jsonObject.optJSONObject("company");
                        if (null != company) {
                            GfSDKConfig.loginLogo = company.optString("logo");
                        }
                        if (null != company) {
                            GfSDKConfig.floatLogo = company.optString("float_logo");
                        }

                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                    }

                    @Override
                    public void onFail() {
                        GfSDKConfig.getInstance().setIsInit(false);
                        getInstance().login(getInstance().getActivity());
                    }

                    @Override
                    public void onResponse() {

                    }

                });
            }

        });
    }

    /**
     * Handles the update response like sdkCheckUpdate but chains no channel package config
     * request, so nothing here sets the init flag that login checks.
     */
    private void boxCheckUpdate() {
        Api.checkBoxUpdate(new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                //设置更新
                GfUpdate.getInstance().setActivity(mActivity);
                GfUpdate.getInstance().checkUpdate(jsonObject);

                if (jsonObject.optInt("force_update") != 1) {
                    try {
                        //连接成功时 开启下面的设置
                        GfUser.getInstance().initChannelSDK();
                        GfPublicPlugin.getInstance().initSuccessData(jsonObject);
                        GfSDKConfig.OBVIVAN_INITDATA = jsonObject;
                        GfSDKConfig.isNetwork = true;//标记网络正常
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {

            }
            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {

            }
        });
    }

    /**
     * Each activity forwarder stores the activity in mActivity, then passes the event to the user,
     * update and public plugins and to statistics, in that order.
     */
    public void onStart(Activity activity) {
        mActivity = activity;
        GfUser.getInstance().onStart(activity);
        GfUpdate.getInstance().onStart(activity);

        GfPublicPlugin.getInstance().onStart(activity);
        GfLogUtil.d("onStart activity = " + activity);
        PlatformUntilTest.getInstance().setData("onStart", "true");
        GfStatistics.getInstance().onStart(activity);
    }

    public void onPause(Activity activity) {
        mActivity = activity;
        GfUser.getInstance().onPause(activity);
        GfUpdate.getInstance().onPause(activity);
        GfPublicPlugin.getInstance().onPause(activity);
        GfLogUtil.d("onPause activity = " + activity);
        PlatformUntilTest.getInstance().setData("onPause", "true");
        GfStatistics.getInstance().onPause(activity);

    }

    public void onResume(Activity activity) {
        mActivity = activity;
        GfCrashPlugin.getInstance().setUserSceneTag(1100);
        GfUser.getInstance().onResume(activity);
        // The floating widget is shown on resume and closed again in onStop and logout.
        GfUser.getInstance().showFloat();
        GfUpdate.getInstance().onResume(activity);
        GfPublicPlugin.getInstance().onResume(activity);
        GfLogUtil.d("onResume activity = " + activity);
        PlatformUntilTest.getInstance().setData("onResume", "true");
        GfStatistics.getInstance().onResume(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        mActivity = activity;
        GfUser.getInstance().onNewIntent(activity, intent);
        GfUpdate.getInstance().onNewIntent(activity, intent);

        GfPublicPlugin.getInstance().onNewIntent(activity, intent);
        GfLogUtil.d("onNewIntent activity = " + activity);
        PlatformUntilTest.getInstance().setData("onNewIntent", "true");
    }

    public void onStop(Activity activity) {
        mActivity = activity;
        GfUser.getInstance().onStop(activity);
        GfUser.getInstance().closeFloat();
        GfUpdate.getInstance().onStop(activity);

        GfPublicPlugin.getInstance().onStop(activity);
        GfLogUtil.d("onStop activity = " + activity);
        PlatformUntilTest.getInstance().setData("onStop", "true");
        GfStatistics.getInstance().onStop(activity);
    }

    public void onDestroy(Activity activity) {
        mActivity = activity;

        GfUser.getInstance().onDestroy(activity);
        GfUpdate.getInstance().onDestroy(activity);

        GfPublicPlugin.getInstance().onDestroy(activity);
        GfLogUtil.d("onDestroy activity = " + activity);
        PlatformUntilTest.getInstance().setData("onDestroy", "true");
        GfStatistics.getInstance().onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        mActivity = activity;
        GfUser.getInstance().onRestart(activity);
        GfUpdate.getInstance().onRestart(activity);

        GfPublicPlugin.getInstance().onRestart(activity);
        GfLogUtil.d("onRestart activity = " + activity);
        PlatformUntilTest.getInstance().setData("onRestart", "true");
        GfStatistics.getInstance().onRestart(activity);

    }

    /**
     * No activity is passed here, so mActivity is unchanged, and statistics is not notified.
     */
    public void onSaveInstanceState(Bundle outState) {
        GfUser.getInstance().onSaveInstanceState(outState);
        GfUpdate.getInstance().onSaveInstanceState(outState);

        GfPublicPlugin.getInstance().onSaveInstanceState(outState);
        GfLogUtil.d("onSaveInstanceState");
        PlatformUntilTest.getInstance().setData("onSaveInstanceState", "true");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        GfUser.getInstance().onConfigurationChanged(newConfig);

        GfPublicPlugin.getInstance().onConfigurationChanged(newConfig);
        GfLogUtil.d("onConfigurationChanged");
        PlatformUntilTest.getInstance().setData("onConfigurationChanged", "true");
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        GfUser.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        GfUpdate.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

        GfPublicPlugin.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        GfStatistics.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also routes results to GdidHelper, which exists only after onCreate.
        mGdidHelper.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        GfLogUtil.d("onRequestPermissionsResult requestCode = " + requestCode + ",permissions = " + permissions);
        PlatformUntilTest.getInstance().setData("onRequestPermissionsResult", "true");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        GfUser.getInstance().onWindowFocusChanged(hasFocus);

        GfUpdate.getInstance().onWindowFocusChanged(hasFocus);
        GfPublicPlugin.getInstance().onWindowFocusChanged(hasFocus);
        GfLogUtil.d("onWindowFocusChanged");
        PlatformUntilTest.getInstance().setData("onWindowFocusChanged", "true");
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        GfUser.getInstance().onRestoreInstanceState(savedInstanceState);
        GfUpdate.getInstance().onRestoreInstanceState(savedInstanceState);

        GfPublicPlugin.getInstance().onRestoreInstanceState(savedInstanceState);
        GfLogUtil.d("onRestoreInstanceState");
        PlatformUntilTest.getInstance().setData("onRestoreInstanceState", "true");
    }

    /**
     * Keys that setLanguage maps to the SDK language codes "cn", "TW" and "en".
     */
    public class Language {
        public static final String SIMPLE_CHINESE = "simple-chinese";
        public static final String TRADITION_CHINESE = "tradition-chinese";
        public static final String ENGLISH = "english";
    }

    /**
     * Uses the argument, not the mActivity field; a null activity or a failing
     * lookup yields an empty string.
     */
    public String getPackage(Activity activity) {
        String packageName = "";
        if (activity != null) {
            try {
                packageName = activity.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageName;
    }

    /**
     * Builds the chat URL from HH_H5_IM_HOST, the access token, the platform and a meta JSON of
     * title/value pairs for role, game, zone, device and frame version. It opens the URL in a
     * portrait webview of type im. If GfSDKConfig.gameRoleInfo was never set, the first put throws
     * inside the try and meta is sent as {}.
     */
    public void openIm() {

        JSONObject paramsJsonObject = new JSONObject();
        String imUrl = PlatformConfig.getInstance().getData("HH_H5_IM_HOST", "");
        String platformName = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        String userToken = GFUserManager.getInstance().getAccessToken();
        JSONObject metaJsonObject = null;
        try {
            metaJsonObject = new JSONObject();
            metaJsonObject.put("role_id", new JSONObject().put("title", "角色ID").put("value",GfSDKConfig.gameRoleInfo.getRoleId()));
            metaJsonObject.put("role_name", new JSONObject().put("title", "角色名称").put("value",GfSDKConfig.gameRoleInfo.getName()));
            metaJsonObject.put("game_id", new JSONObject().put("title", "游戏ID").put("value", GFSDKPlugin.getInstance().getGameId()));
            metaJsonObject.put("zone_id", new JSONObject().put("title", "区ID").put("value",GfSDKConfig.gameRoleInfo.getZoneId()));
            metaJsonObject.put("zone_name", new JSONObject().put("title", "区服名称").put("value",GfSDKConfig.gameRoleInfo.getZoneName()));
            metaJsonObject.put("reincarnation", new JSONObject().put("title", "转生等级").put("value", GfSDKConfig.gameRoleInfo.getReincarnation()));


            GFDeviceInfo deviceInfo = PhoneInfo.getInstance(getInstance().getActivity()).getDeviceInfo();
            String systemInfo = deviceInfo.os + " " + deviceInfo.osVersion + " " + DeviceUtils.getPhoneModel();
            metaJsonObject.put("system", new JSONObject().put("title", "系统").put("value", systemInfo));
            metaJsonObject.put("frame_version", new JSONObject().put("title", "sdk版本").put("value", PlatformConfig.getInstance().getData("frame_version", "")));

        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = imUrl;
        String info = "/chat?platform_token=" + userToken + "&platform=" + platformName + "&meta=" + Uri.encode(metaJsonObject.toString());//重新拼接路径
        url += info;
        //设置参数
        try {
            paramsJsonObject.put("url", url);
            paramsJsonObject.put("orientation", Configuration.ORIENTATION_PORTRAIT);// int      打开方向
            paramsJsonObject.put("type", "im");
        } catch (Exception e) {
            e.printStackTrace();
        }
        GfPublicPlugin.getInstance().openWebview(paramsJsonObject);
        // The logged URL leaves out the token and meta.
        GfLogUtil.d("openIm url = " + imUrl + "/chat?platform=" + platformName);
    }
    public void openBox() {
        GfPublicPlugin.getInstance().openBox(null);
        GfLogUtil.d("openBox");
    }
    public void openGme() {
        GfPublicPlugin.getInstance().openGme(null);
        GfLogUtil.d("openGme");
    }

    /**
     * Results use code 1 for success and 0 for failure, with an empty JSON value on failure.
     */
    public interface IMCallback{
        void getGroupsUserIsRead(int code, JSONObject jsonObject);
        void setGroupUserRead(int code, JSONArray jsonArray);
    }

    ///群组已读列表接口
    public void getGroupsUserIsRead(ArrayList<String> groupIds, IMCallback callback){
        if(groupIds==null || groupIds.size()<=0){
            GfLogUtil.e("getGroupsUserIsRead 没有传入 groupIds="+groupIds);
            return;
        }
        ImApi.exchangeImToken(new ImApi.ExchangeTokenCallback() {
            @Override
            public void onExchangeToken(String officialToken) {
                ImApi.getGroupsUserIsRead(groupIds, new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        callback.getGroupsUserIsRead(1, jsonObject);
                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        GfLogUtil.d("data = " +jsonArray );
                    }

                    @Override
                    public void onFail() {
                        callback.getGroupsUserIsRead(0, new JSONObject());
                    }

                    @Override
                    public void onResponse() {

                    }
                });
            }
        });
    }
    //更新未读
    public void setGroupUserRead(String groupId, IMCallback callback){

        if(StringUtil.isEmpty(groupId)) {
            GfLogUtil.e("setGroupUserRead 没有传入 groupId="+groupId);
            return;
        }
        ImApi.exchangeImToken(new ImApi.ExchangeTokenCallback() {
            @Override
            public void onExchangeToken(String officialToken) {
                ImApi.setGroupUserRead(groupId, new Api.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {

                    }

                    @Override
                    public void onSuccess(JSONArray jsonArray) {
                        callback.setGroupUserRead(1, jsonArray);
                    }

                    @Override
                    public void onFail() {
                        callback.setGroupUserRead(0, new JSONArray());
                    }

                    @Override
                    public void onResponse() {

                    }
                });
            }
        });

    }

    //打开im
    public void openImWithGroupid(String groupId){

        if(StringUtil.isEmpty(groupId)){
            GfLogUtil.d("openImWithGroupId groupId = " + groupId);
            return;
        }
        JSONObject paramsJsonObject = new JSONObject();
        String imUrl = PlatformConfig.getInstance().getData("HH_H5_IM_HOST", "");
        String platformName = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        String userToken = GFUserManager.getInstance().getAccessToken();
        String url = imUrl;
        String info = "/chat?platform_token=" + userToken + "&platform=" + platformName + "&public_group_id=" + groupId;//重新拼接路径
        url += info;
        //设置参数
        try {
            paramsJsonObject.put("url", url);
            paramsJsonObject.put("orientation", Configuration.ORIENTATION_PORTRAIT);// int      打开方向
            paramsJsonObject.put("type", "im");
        } catch (Exception e) {
            e.printStackTrace();
        }
        GfPublicPlugin.getInstance().openWebview(paramsJsonObject);
        GfLogUtil.d("openImWithGroupId url = " + imUrl + "/chat?platform=" + platformName + "&public_group_id=" + groupId);

    }

    //是否开启游戏隐私
    public boolean isShowGamePrivacy() {
        return GfSDKConfig.isShowGamePrivacy;
    }

    //获取当前初始化语言
    public String getLanguage() {
        //获取缓存的中的语言
        String language = SharePreferencesHelper.getInstance().getCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), 0, "data", "HH_LANG", "");
        //获取设置的渠道包语言
        String interface_language = PlatformConfig.getInstance().getData("HH_LANG", Language.TRADITION_CHINESE);//接口设置的渠道包语言
        if (!StringUtil.isEmpty(language)) {
            return language;
        }
        return interface_language;
    }
    /**
     * Writes to both stores getLanguage reads, then maps the key to a LanguageUtil code. An
     * unrecognised string is still stored but leaves the SDK language unchanged. language must be
     * non-null, since it is switched on.
     */
    public void setLanguage(String language) {
        //将当前的语言信息存入缓存中
        PlatformConfig.getInstance().setData("HH_LANG", language);//游戏初始化接口缓存
        SharePreferencesHelper.getInstance().setCommonPreferences(GFSDKPlugin.getInstance().getApplicationContext(), 0, "data", "HH_LANG", language);
        switch (language) {
            case Language.SIMPLE_CHINESE://简体中文
                LanguageUtil.setSdkLanguage("cn");
                break;
            case Language.TRADITION_CHINESE://繁体中文
                LanguageUtil.setSdkLanguage("TW");
                break;
            case Language.ENGLISH://英文
                LanguageUtil.setSdkLanguage("en");
                break;
        }
    }
    /**
     * Only the exact string "1" counts as overseas; the default "0" and any other value give
     * false.
     */
    public boolean isOverseats() {
        String overseas = PlatformConfig.getInstance().getData("HH_IS_OVERSEAS", "0");
        return "1".equals(overseas);
    }


    /**
     * Opens nothing when params is empty or not valid JSON, because the parse error is caught. The
     * caller's object gains url, orientation 0 and type. nextParam is a string snapshot taken
     * after those puts, so {"a":1} yields a nextParam holding a, url, orientation and type.
     */
    public void openInnerBox(String params) {
        String url = PlatformConfig.getInstance().getData("HH_H5_INNER_BOX_HOST","");
        String platformName = PlatformConfig.getInstance().getData("HH_PLATFORM", "");
        String userToken = GFUserManager.getInstance().getAccessToken();
        String loadUrl = url + "/validate?sdk_platform="+platformName+"&sdk_token="+userToken;
        if(!StringUtil.isEmpty(params)){
            try {
                JSONObject paramsJsonObject = new JSONObject(params);
                paramsJsonObject.put("url", loadUrl);
                paramsJsonObject.put("orientation", 0);// int      打开方向
                paramsJsonObject.put("type", "inner_box");
                paramsJsonObject.put("nextParam", paramsJsonObject.toString());
                //设置参数
                GfPublicPlugin.getInstance().openWebview(paramsJsonObject);
                GfLogUtil.d("openInnerBox url= " + url + "/validate?sdk_platform=" + platformName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 域名解析
     */
    public boolean analyseDomain(String domain) {
        boolean resolved = false;
        if (!StringUtil.isEmpty(domain)) {
            if (domain.contains("https")) {
                domain = domain.replace("https://", "");
            } else if (domain.contains("http")) {
                domain = domain.replace("http://", "");
            }
            domain = domain.split("[:/]")[0];//只解析主机名，去掉端口和路径
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            for (int i = 0; i < addresses.length; ++i) {
                GfLogUtil.d("域名解析DNS" + addresses[i].getHostAddress());
            }
            resolved = true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            resolved = false;
            GfLogUtil.d("域名解析失败" + domain);
        }
        return resolved;
    }

    // 邀请（推荐）接口: without a role id/zone id the last reported role is used. Each reply goes to
    // the handler named after the ReferralCallback method it calls.
    private String currentRoleId() {
        return GfSDKConfig.gameRoleInfo == null ? "" : GfSDKConfig.gameRoleInfo.getRoleId();
    }

    private String currentZoneId() {
        return GfSDKConfig.gameRoleInfo == null ? "" : GfSDKConfig.gameRoleInfo.getZoneId();
    }

    public void getReferralCode(ReferralCallback callback) {
        Api.getReferralCode(currentRoleId(), currentZoneId(), new ReferralCodeHandler(callback));
    }

    public void getReferralCode(String roleId, String zoneId, ReferralCallback callback) {
        Api.getReferralCode(roleId, zoneId, new ReferralCodeHandler(callback));
    }

    public void saveReferee(String referralCode, ReferralCallback callback) {
        Api.saveReferee(referralCode, currentRoleId(), currentZoneId(), new SaveRefereeHandler(callback));
    }

    public void referralReferee(ReferralCallback callback) {
        Api.referralReferee(currentRoleId(), currentZoneId(), new ReferralRefereeHandler(callback));
    }

    public void referralReferee(String roleId, String zoneId, ReferralCallback callback) {
        Api.referralReferee(roleId, zoneId, new ReferralRefereeHandler(callback));
    }

    public void referralUsers(int page, ReferralCallback callback) {
        Api.referralUsers(currentRoleId(), currentZoneId(), page, new ReferralUsersHandler(callback));
    }

    public void referralUsers(String roleId, String zoneId, int page, ReferralCallback callback) {
        Api.referralUsers(roleId, zoneId, page, new ReferralUsersHandler(callback));
    }

    /**
     * The referral handlers in this package pass the response JSON to the same method for success
     * and failure alike.
     */
    public interface ReferralCallback {
        void getReferralCode(JSONObject jsonObject);
        void saveReferee(JSONObject jsonObject);
        void referralReferee(JSONObject jsonObject);
        void referralUsers(JSONObject jsonObject);
    }

}
