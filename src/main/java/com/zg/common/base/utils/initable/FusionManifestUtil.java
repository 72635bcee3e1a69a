/*
 * Reads the application's manifest meta-data and package info through the PackageManager, exposed
 * as one shared instance. init must set a context before any getter, otherwise checkInit throws
 * UnsupportedOperationException. The meta-data Bundle is fetched on first use and cached in a
 * static field. Each typed getter falls back to its default when the bundle is missing. Package
 * name and version lookups query the PackageManager on every call.
 */
package com.zg.common.base.utils.initable;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 操作Manifest中Meta-data中的数据
 */
public class FusionManifestUtil {
    /**
     * Public and never cleared; checkInit treats null as not initialised.
     */
    public Context context;
    /**
     * The static cache is loaded once and not reloaded, even if init is later called with another
     * context. A null result is not cached, so a failed or empty lookup is tried again on the next
     * call.
     */
    private static Bundle metaData;

    private FusionManifestUtil() {
    }

    public static FusionManifestUtil getInstance() {
        // The holder class is initialised on first access, so the instance is created lazily and
        // exactly once by class initialisation.
        return Holder.instance;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * @return metaData
     */
    private Bundle getMetaData() {
        checkInit();
        if (metaData != null) {
            return metaData;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // appInfo.metaData is null when the manifest declares no meta-data entries, and
            // callers then receive their defaults.
            metaData = appInfo.metaData;
            return metaData;
        } catch (Exception e) {
            e.printStackTrace();
            showEx(e);
            return null;
        }
    }

    public boolean getMetaBoolean(String key, boolean defValue) {
        checkInit();
        Bundle bundle = getMetaData();
        if (bundle != null) {
            // An absent key, or a value stored under another type, returns defValue.
            return bundle.getBoolean(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     * 获得long型数据
     *
     * @param key 获得配置属性的key
     * @return Manifest中属性对应
     */
    public long getMetaILong(String key) {
        return getMetaILong(key, 0);
    }

    public long getMetaILong(String key, long defValue) {
        checkInit();
        Bundle bundle = getMetaData();
        if (bundle != null) {
            // As with the other getters, a missing key or a value of another type yields defValue.
            return bundle.getLong(key, defValue);
        }
        return defValue;
    }

    public int getMetaInt(String key) {
        return getMetaInt(key, 0);
    }

    public int getMetaInt(String key, int defValue) {
        checkInit();
        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getInt(key, defValue);
        }
        return defValue;
    }

    public String getMetaString(String key) {
        return getMetaString(key, "");
    }

    public String getMetaString(String key, String defValue) {
        checkInit();
        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.getString(key, defValue);
        }
        return defValue;
    }

    public Object get(String key) {
        checkInit();

        Bundle bundle = getMetaData();
        if (bundle != null) {
            return bundle.get(key);
        }
        return null;
    }

    public String getAsString(String key) {
        checkInit();

        Object value = get(key);
        try {
            // String.valueOf turns a missing key into the text "null", not a null reference.
            return String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获得包名
     */
    public String getPackageName() {
        checkInit();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // On any lookup failure the empty string is returned instead.
            return packInfo.packageName;
        } catch (Exception e) {
            showEx(e);
            return "";
        }
    }

    /**
     * 获取版本号
     */
    public int getVersionCode() {
        checkInit();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Returns the int versionCode field; on lookup failure it returns 1.
            return packInfo.versionCode;
        } catch (Exception e) {
            showEx(e);
            return 1;
        }
    }

    /**
     * 获取版本名称
     */
    public String getVersionName() {
        checkInit();
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // On lookup failure it returns "1.0".
            return packInfo.versionName;
        } catch (Exception e) {
            showEx(e);
            return "1.0";
        }
    }

    private void checkInit() {
        if (context == null) {
            throw new UnsupportedOperationException("ManifestUtil 未初始化成功, 请检查Application生命周期中是否正确调用FusionSdk对应的方法");
        }
    }

    /**
     * SingletonHolder
     */
    private static final class Holder {
        /**
         * Created once when Holder is first loaded and shared by every getInstance caller.
         */
        private static final FusionManifestUtil instance = new FusionManifestUtil();
    }

    /**
     * showEx and showLog have empty bodies, so exceptions passed here produce no output.
     */
    private static void showEx(Throwable e) {
    }

    private static void showLog(String msg) {
    }

}
