/*
 * Bridges the Cocos2d-x activity and the GFSDKPlugin singleton. The _on* methods forward activity
 * lifecycle events to the plugin. The script-facing methods (login, logout, pay, emitData,
 * requestPermissions, backPressed) switch to the UI thread before calling the plugin, and results
 * go back by evaluating sdkApi.* script on the GL thread. The static userId and token are set by
 * the login callback and cleared by the logout callback; login, pay and emitData read them. The
 * callbacks exist only after init has run, which happens from requestPermissions once both
 * permissions are granted, and isInit keeps it to a single run.
 */
package org.cocos2dx.javascript;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvivan.sdkplugin.GFCallback;
import com.obvivan.sdkplugin.GFExitListener;
import com.obvivan.sdkplugin.GFSDKPlugin;
import com.obvivan.sdkplugin.bean.GFGameRoleInfo;
import com.obvivan.sdkplugin.bean.GFPayInfo;
import com.obvivan.sdkplugin.bean.GFUserInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKAdapter {
    /**
     * Cached from the last successful login and reset to null on logout. login resends the cached
     * pair instead of calling the plugin again.
     */
    private static String userId = null;
    private static String token = null;
    /**
     * Becomes true after the first requestPermissions call, after which every later call only
     * posts sdkApi.requestPermissionsNext.
     */
    private static boolean permissionsRequested = false;
    /**
     * Keeps init from registering the plugin and its callbacks more than once.
     */
    private static boolean isInit;


    /**
     * The _on* methods all follow this pattern: each passes the event to the plugin singleton,
     * adding the activity from AppActivity.getContext() where the plugin method takes one.
     */
    public static void _onActivityResult(int requestCode, int resultCode, Intent data) {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void _onConfigurationChanged(Configuration newConfig) {
        GFSDKPlugin.getInstance().onConfigurationChanged(newConfig);
    }

    public static void _onCreate(Bundle savedInstanceState) {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onCreate(activity);
    }

    public static void _onDestroy() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onDestroy(activity);
    }

    public static void _onNewIntent(Intent intent) {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onNewIntent(activity, intent);
    }

    public static void _onPause() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onPause(activity);
    }

    public static void _onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (requestCode == 1) {
            init();
        }
    }

    public static void _onRestart() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onRestart(activity);
    }

    public static void _onRestoreInstanceState(Bundle savedInstanceState) {
        GFSDKPlugin.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    public static void _onResume() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onResume(activity);
    }

    public static void _onSaveInstanceState(Bundle outState) {
        GFSDKPlugin.getInstance().onSaveInstanceState(outState);
    }

    public static void _onStart() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onStart(activity);
    }

    public static void _onStop() {
        AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().onStop(activity);
    }

    public static void _onWindowFocusChanged(boolean hasFocus) {
        GFSDKPlugin.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * The plugin decides what happens. onExit finishes the activity and ends the process, while
     * onNoExitProvide hands control back to script through sdkApi.andoirdBackPressed.
     */
    public static void backPressed(){
        final AppActivity activity = (AppActivity) AppActivity.getContext();

        // switch to the UI thread
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GFSDKPlugin.getInstance().exit(activity, new GFExitListener() {
                    @Override
                    public void onExit() {
                        activity.finish();
                        System.exit(0);
                    }
                    @Override
                    public void onNoExitProvide() {
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("sdkApi.andoirdBackPressed();");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Only types 3, 4 and 7 reach the plugin, mapped to role types 2, 3 and 4, so type 4 becomes
     * 3; any other type returns without doing anything. type must be a JSON integer because it is
     * cast to Integer. The other fields are read as strings, and playerLevel and playerCtime are
     * parsed from text. Only JSONException is caught.
     */
    public static void emitData(final String jsonStr){
        AppActivity activity = (AppActivity) AppActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int roleType = 0;
                    Integer type = (Integer) jsonObject.get("type");
                    if (Arrays.asList(3, 4, 7).contains(type)) {
                        switch (type) {
                            case 3:
                                roleType = 2;
                                break;
                            case 4:
                                roleType = 3;
                                break;
                            case 7:
                                roleType = 4;
                                break;
                            default:
                                roleType = 0;
                                break;
                        }
                    } else {
                        return;
                    }

                    GFGameRoleInfo gfGameRoleInfo = new GFGameRoleInfo();
                    // userId comes from the login cache, so before a login it is null here.
                    gfGameRoleInfo.setUserId(userId);
                    gfGameRoleInfo.setGameId(GFSDKPlugin.getInstance().getGameId());
                    gfGameRoleInfo.setZoneId((String) jsonObject.get("serverId"));
                    gfGameRoleInfo.setRoleId((String) jsonObject.get("playerId"));
                    gfGameRoleInfo.setZoneName((String) jsonObject.get("serverName"));
                    gfGameRoleInfo.setName((String) jsonObject.get("playerName"));
                    String playerLevelStr = (String) jsonObject.get("playerLevel");
                    gfGameRoleInfo.setLevel(Integer.parseInt(playerLevelStr));
                    gfGameRoleInfo.setLogoutAt("");
                    gfGameRoleInfo.setType(roleType);
                    String playerCtimeStr = (String) jsonObject.get("playerCtime");
                    long playerCtime = Long.parseLong(playerCtimeStr);
                    // playerCtime is passed to Date(long), so it is read as milliseconds since the
                    // epoch.
                    gfGameRoleInfo.setCreatedAt(getSimpleDate(playerCtime));
                    GFSDKPlugin.getInstance().setGameRoleInfo(gfGameRoleInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Formats in the device's default time zone; the locale affects only the formatting symbols.
     * For example, time 0 on a device set to UTC gives "1970-01-01 00:00:00".
     */
    public static String getSimpleDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.CANADA);
        return sdf.format(date);
    }

    public static void exit(){

    }

    /**
     * Reads only the first line of /proc/meminfo and splits it on whitespace. For example,
     * "MemTotal:  3844304 kB" gives the tokens ["MemTotal:", "3844304", "kB"], and token 1 divided
     * by 1024 is 3754 MB. Each token is logged at info level with the whole line as the tag, and
     * an IOException returns 0.
     */
    public static int getTotalMemory() {// MB
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] tokens;
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小
            tokens = firstLine.split("\\s+");
            for (String token : tokens) {
                Log.i(firstLine, token + "\t");
            }
            totalMemory = Integer.parseInt(tokens[1]) / 1024;
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (int) totalMemory;
    }

    /**
     * isInit is set before the plugin is initialised, so a later call returns immediately even if
     * this one throws.
     */
    public static void init(){
        if(isInit) return;
        isInit = true;
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        GFSDKPlugin.getInstance().init(activity);


        GFSDKPlugin.getInstance().setLoginCallback(new GFCallback<GFUserInfo>() {
            @Override
            public void callback(int code, GFUserInfo gfUserInfo) {
                // Only code 100 is treated as success. In that case userId and cpToken are cached,
                // and both are placed inside single-quoted literals in the verifyToken script.
                if(code == 100){
                    userId = gfUserInfo.userId;
                    token = gfUserInfo.cpToken;
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("sdkApi.verifyToken({token:'" + token +  "',userId:'" + userId + "'});");
                        }
                    });
                }
            }
        });

        GFSDKPlugin.getInstance().setLogoutCallback(new GFCallback<String>() {
            @Override
            public void callback(int code, String message) {
                // Clears the cache whatever code arrives, so the next login goes through the
                // plugin again.
                userId = null;
                token = null;
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("sdkApi.logoutCallBack();");
                    }
                });
            }
        });

        GFSDKPlugin.getInstance().setPayCallback(new GFCallback<GFPayInfo>() {

            @Override
            public void callback(int code, GFPayInfo gfPayInfo) {
                // pay results are not passed on to the game
            }
        });
    }

    /**
     * Builds one script that sets sdkApi.packageInfo to "package-versionName-versionCode" (for
     * example "com.x-1.2-5"), sdkApi.sdkName, the channel, the memory size in MB and
     * isCheckObb=false. Unlike the other methods, it evaluates the script directly instead of
     * posting it to the GL thread.
     */
    public static void initPackageInfo(){
        AppActivity activity = (AppActivity) AppActivity.getContext();
        String packageName = "";
        String version = "";
        int versionCode = 0;
        try {
            packageName = activity.getPackageName();
            version = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int memory = getTotalMemory();

        Cocos2dxJavascriptJavaBridge.evalString(String.format("sdkApi.packageInfo = '%s-%s-%s';sdkApi.sdkName = '%s';sdkApi.channel='Android';sdkApi.memory=%d;sdkApi.isCheckObb=%b;",packageName,version,versionCode,"shuixiong",memory,false));
    }

    public static void login(){
        final AppActivity activity = (AppActivity) AppActivity.getContext();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a cached login it skips the plugin and resends verifyToken on the GL
                // thread, so script receives the same answer it got after the first login.
                if(userId != null){
                    activity.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("sdkApi.verifyToken({token:'" + token +  "',userId:'" + userId + "'});");
                        }
                    });
                    return;
                }
                GFSDKPlugin.getInstance().login(activity);
            }
        });
    }



    public static void logout(){
        final AppActivity activity = (AppActivity) AppActivity.getContext();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GFSDKPlugin.getInstance().logout(activity);
            }
        });
    }

    /**
     * price arrives as a string and is parsed as a float, ext becomes the order number, and
     * goodsName fills both subject and body. userId comes from the login cache. Any result comes
     * only through the pay callback registered in init, which ignores it.
     */
    public static void pay(final String jsonStr){
        final AppActivity activity = (AppActivity) AppActivity.getContext();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    GFPayInfo payInfo = new GFPayInfo();
                    payInfo.setUserId(userId);
                    String priceStr = (String) jsonObject.get("price");
                    payInfo.setAmount(Float.parseFloat(priceStr));
                    payInfo.setCpOrderNo((String) jsonObject.get("ext"));
                    payInfo.setProductId((String) jsonObject.get("goodsId"));
                    payInfo.setSubject((String) jsonObject.get("goodsName"));
                    payInfo.setBody((String) jsonObject.get("goodsName"));
                    payInfo.setZoneId((String) jsonObject.get("serverId"));
                    payInfo.setRoleId((String) jsonObject.get("playerId"));
                    payInfo.setNotifyUrl("http://pay.game.example:20003/sdk/payNotice/shuixiong");

                    GFSDKPlugin.getInstance().pay(activity, payInfo);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * The first call checks READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE. If both are already
     * granted it calls init; otherwise, or if the check throws, it requests both with request code
     * 1. The request's result reaches _onRequestPermissionsResult, which forwards it to the plugin
     * and then calls init.
     */
    public static void requestPermissions(){
        final AppActivity activity = (AppActivity) AppActivity.getContext();
        if(permissionsRequested){
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString("sdkApi.requestPermissionsNext();");
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean phoneStatePermissionGranted = ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
                    boolean externaGranted = ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                    if (phoneStatePermissionGranted && externaGranted) {
                        init();
                    } else {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                }catch (Exception e){
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                }
            }
        });
        // Set on the calling thread right after the runnable is posted, so the flag is already
        // true before the permission check runs.
        permissionsRequested = true;
    }




}
