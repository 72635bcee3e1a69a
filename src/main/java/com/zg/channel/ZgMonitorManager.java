/*
 * Fans statistics and monitoring events out to a list of IMonitorProxy implementations, which are
 * created by reflection from a comma-separated manifest value. onApplicationCreate must run first.
 * It rebuilds proxyList, wires each proxy's upload callback back to this manager, and starts each
 * proxy. Every later call, such as agreement, OAID, login, pay or lifecycle, loops over that list,
 * so before the first onApplicationCreate those calls do nothing. Each proxy call is guarded on
 * its own, so one throwing proxy does not stop the rest.
 */
package com.zg.channel;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.monitor.api.IMonitorProxy;
import com.zg.monitor.api.IOnUploadTfDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计上报模块
 */
public class ZgMonitorManager implements IMonitorProxy {
    /**
     * Prefix joined to module names that begin with a dot, so ".Foo" resolves to
     * com.zg.monitor.proxy.Foo.
     */
    private static final String DEFAULT_PROXY_PATH = "com.zg.monitor.proxy";
    /**
     * Holds the proxies built by the last onApplicationCreate. Every fan-out method iterates this
     * list, and only onApplicationCreate clears and refills it.
     */
    private final List<IMonitorProxy> proxyList = new ArrayList<>();
    /**
     * Single receiver for tf data from all proxies. While it is null, uploads from proxies are
     * dropped.
     */
    private IOnUploadTfDataListener listener;

    /**
     * 单例
     */
    public static ZgMonitorManager getInstance() {
        // Uses the holder idiom: the JVM creates the instance on first access to Holder, and
        // class-initialisation locking ensures there is only one instance.
        return Holder.instance;
    }

    /**
     * 单例持有者
     */
    private static final class Holder {
        private static final ZgMonitorManager instance = new ZgMonitorManager();
    }

    /**
     * 单例
     */
    private ZgMonitorManager() {
    }

    @Override
    public void onApplicationCreate(Application application, String gameId, String platform) {
        // Clearing first means a repeated call replaces the proxies from an earlier call instead
        // of adding to them.
        proxyList.clear();
        String moduleNameStr = FusionManifestUtil.getInstance().getAsString("zg_module_collect_name");
        // A missing or empty manifest value leaves proxyList empty, so every other method becomes
        // a no-op.
        if (TextUtils.isEmpty(moduleNameStr)) {
            return;
        }
        // For example, ".A,,com.x.B" splits into ".A", "" and "com.x.B". The empty entry is
        // skipped and the other two are tried as class names. Entries are not trimmed, so a space
        // before a name stays part of it.
        String[] moduleNameList = moduleNameStr.split(",");
        if (moduleNameList == null || moduleNameList.length <= 0) {
            return;
        }
        for (String moduleName : moduleNameList) {
            if (TextUtils.isEmpty(moduleName)) {
                continue;
            }
            IMonitorProxy monitorProxy = this.newProxyInstance(moduleName);
            // Names that fail to load, or that are not IMonitorProxy, yield null and are left out.
            if (monitorProxy != null) {
                proxyList.add(monitorProxy);
            }
        }
        if (proxyList.isEmpty()) {
            return;
        }
        for (IMonitorProxy proxy : proxyList) {
            try {
                // Each proxy gets a forwarding listener that reads this.listener at upload time
                // rather than now. Because of that, setUploadDataListener may be called before or
                // after this method and still receives the data.
                proxy.setUploadDataListener(new IOnUploadTfDataListener() {
                    @Override
                    public void uploadTfData(final Map<String, String> data) {
                        IOnUploadTfDataListener currentListener = ZgMonitorManager.this.listener;
                        if (null != currentListener) {
                            currentListener.uploadTfData(data);
                        }
                    }
                });
                // Runs after the listener is attached, so uploads a proxy makes during its own
                // start-up already have a route. An exception here is caught per proxy; that proxy
                // stays in proxyList and still receives later calls.
                proxy.onApplicationCreate(application, gameId, platform);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAgreementAccept(Application application) {
        // This method and the other fan-out methods catch Throwable, so even an Error from one
        // proxy does not stop the loop for the rest.
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.onAgreementAccept(application);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setOaid(String oaid) {
        // Reached from ZgOaidCallback with a non-empty OAID. Proxies created by a later
        // onApplicationCreate do not receive the OAID sent here.
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.setOaid(oaid);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUploadDataListener(IOnUploadTfDataListener listener) {
        // Only stores the reference. The forwarding listeners built in onApplicationCreate look it
        // up on every upload.
        this.listener = listener;
    }

    @Override
    public void onLaunchApp(Context context) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.onLaunchApp(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private IMonitorProxy newProxyInstance(String proxyClassName) {
        if (TextUtils.isEmpty(proxyClassName)) {
            return null;
        }
        // A leading dot marks a short name under DEFAULT_PROXY_PATH, so ".Baz" becomes
        // "com.zg.monitor.proxy.Baz". Any other name is used as a full class name.
        if (proxyClassName.startsWith(".")) {
            proxyClassName = DEFAULT_PROXY_PATH + proxyClassName;
        }
        try {
            Class clazz = Class.forName(proxyClassName);
            if (clazz == null) {
                return null;
            }
            // Rejects classes that do not implement IMonitorProxy before instantiating, so the
            // cast below cannot fail.
            if (!IMonitorProxy.class.isAssignableFrom(clazz)) {
                return null;
            }
            // Needs an accessible no-argument constructor. A missing class, a throwing constructor
            // or an abstract class all end in the catch and give null.
            return (IMonitorProxy) clazz.newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void collectLogin(String userId, String channel) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.collectLogin(userId, channel);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void collectRegister(String userId, String channel) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.collectRegister(userId, channel);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume(Context context) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.onResume(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause(Context context) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.onPause(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void collectPay(Context context, String orderNo, String userId, String productId, int count, String currency, String payWay, String productName, float totalPrice, boolean isVirtualCurrencyAmount, Map<String, String> map) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.collectPay(context, orderNo, userId, productId, count, currency, payWay, productName, totalPrice, isVirtualCurrencyAmount, map);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void collectOrderId(Context context, String orderNo, String userId, String productId, float price, Map<String, String> orderIdMap) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.collectOrderId(context, orderNo, userId, productId, price, orderIdMap);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onExit(Context context) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.onExit(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void collectLevel(Context context, int type, String level, String roleName, String nick, String nickLevel, String zoneName, int power, long balance) {
        for (IMonitorProxy proxy : proxyList) {
            try {
                proxy.collectLevel(context, type, level, roleName, nick, nickLevel, zoneName, power, balance);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a tf record from the user id, the type as text (3 becomes "3") and a fixed pf_name,
     * then hands it straight to the current listener. When there is no listener, no map is built.
     */
    private void uploadTfLog(String fusionUserId, int type) {
        IOnUploadTfDataListener currentListener = this.listener;
        if (null != currentListener) {
            Map<String, String> map = new HashMap<>();
            map.put("user_id", fusionUserId);
            map.put("type", "" + type);
            map.put("pf_name", "baidu");
            currentListener.uploadTfData(map);
        }
    }
}
