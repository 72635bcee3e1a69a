/*
 * Keeps the setting reply of init: the base URL of each kind of service by type, and the notice
 * page URLs. saveToLocal/getFromLocal keep the last reply in CommonSp so that init can go on with
 * it when the setting request fails; init makes one reply the one served.
 */
package com.zg.fusion.init;

import android.text.TextUtils;

import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.CommonSp;
import com.zg.fusion.bean.init.FusionUrlResultBean;

import java.util.Map;

public class FusionUrlsManager {

    private static final String KEY_URL_CONFIG = "key_fusion_url_config";

    private volatile FusionUrlResultBean urlBean;

    private FusionUrlsManager() {
    }

    private static final class Holder {
        private static final FusionUrlsManager instance = new FusionUrlsManager();
    }

    public static FusionUrlsManager getInstance() {
        return Holder.instance;
    }

    public static void saveToLocal(FusionUrlResultBean bean) {
        if (bean == null) {
            return;
        }
        CommonSp.putString(KEY_URL_CONFIG, FusionGsonUtil.toJson(bean));
    }

    public static FusionUrlResultBean getFromLocal() {
        String json = CommonSp.getString(KEY_URL_CONFIG, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return FusionGsonUtil.fromJson(json, FusionUrlResultBean.class);
    }

    public void init(FusionUrlResultBean bean) {
        this.urlBean = bean;
    }

    /**
     * 获取对应类型的基础地址 (以 "/" 结尾), 没有时返回 ""
     */
    public String getBaseUrl(int type) {
        FusionUrlResultBean bean = urlBean;
        Map<String, String> urls = bean != null ? bean.getUrls() : null;
        String url = urls != null ? urls.get(String.valueOf(type)) : null;
        return url != null ? url : "";
    }

    /**
     * 获取对应类型的接口地址, 如 getUrl(5, "wap", "index") = base(5) + "?ct=wap&ac=index"
     */
    public String getUrl(int type, String ct, String ac) {
        return getBaseUrl(type) + "?ct=" + ct + "&ac=" + ac;
    }

    /**
     * 公告页面地址
     */
    public String getNotice(boolean isPortrait) {
        FusionUrlResultBean bean = urlBean;
        if (bean == null) {
            return "";
        }
        String url = isPortrait ? bean.getNoticeUrl() : bean.getNoticeUrlLand();
        return url != null ? url : "";
    }
}
