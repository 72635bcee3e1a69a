/*
 * Stores the customer-service address from init in a static field and sorts it into WeChat or QQ
 * service. The weixin scheme marks WeChat. A QQ scheme, or an address whose host is qq.com or a
 * subdomain of it, marks QQ. Checks lowercase the url with Locale.ROOT, so case does not matter,
 * and a null or empty url is neither kind.
 */
package com.zg.sdk.user.login.kefu;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 客服地址 (初始化配置 forget_url).
 * 微信客服: weixin://客服微信号 ; QQ 客服: mqqwpa:// 、mqq:// 或 qq.com 下的网址.
 */
public class ZgKefuHelper {

    private static final String WX_SCHEME = "weixin://";

    private static String kefuUrl;

    public static void initKefuUrl(String url) {
        kefuUrl = url;
    }

    public static String getKefuUrl() {
        return kefuUrl;
    }

    public static boolean isWxKefu(String url) {
        return !TextUtils.isEmpty(url) && url.toLowerCase(Locale.ROOT).startsWith(WX_SCHEME);
    }

    public static boolean isQQKefu(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("mqqwpa://") || lower.startsWith("mqq://")) {
            return true;
        }
        int start = lower.indexOf("://");
        if (start < 0) {
            return false;
        }
        String host = lower.substring(start + 3);
        int end = host.indexOf('/');
        if (end >= 0) {
            host = host.substring(0, end);
        }
        end = host.indexOf('?');
        if (end >= 0) {
            host = host.substring(0, end);
        }
        return host.equals("qq.com") || host.endsWith(".qq.com");
    }

    /**
     * weixin://abc123 -> abc123 ; 其他地址返回空串
     */
    public static String getKefuNumber(String url) {
        if (!isWxKefu(url)) {
            return "";
        }
        String number = url.substring(WX_SCHEME.length());
        int end = number.indexOf('?');
        if (end >= 0) {
            number = number.substring(0, end);
        }
        end = number.indexOf('/');
        if (end >= 0) {
            number = number.substring(0, end);
        }
        return number.trim();
    }

    private ZgKefuHelper() {
    }
}
