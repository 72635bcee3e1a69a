/*
 * Parameters of this game and package that go with every fusion request, on top of the device
 * parameters of FusionCommonParamUtil: the game ids and package id from the manifest, replaced by
 * what the init reply hands out (updateTfParams), which also updates the ad plan of the device
 * parameters. The reply's pay_url is not used: the pay page comes from the setting reply.
 */
package com.zg.fusion.utils.initable;

import android.text.TextUtils;

import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.common.base.utils.initable.privacy.FusionCommonParamUtil;

import java.util.HashMap;
import java.util.Map;

public class FusionParamUtil {

    private volatile String packageId;

    private FusionParamUtil() {
    }

    private static final class Holder {
        private static final FusionParamUtil instance = new FusionParamUtil();
    }

    public static FusionParamUtil getInstance() {
        return Holder.instance;
    }

    public Map<String, String> getCommonInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("game_id", FusionManifestUtil.getInstance().getAsString("fusion_zg_game_id"));
        map.put("pf_game_id", FusionManifestUtil.getInstance().getAsString("fusion_zg_child_game_id"));
        String packageId = this.packageId;
        if (TextUtils.isEmpty(packageId)) {
            packageId = FusionManifestUtil.getInstance().getAsString("fusion_zg_package_id");
        }
        map.put("package_id", packageId);
        return map;
    }

    /**
     * 保存初始化接口返回的投放参数
     */
    public void updateTfParams(String tfPlanid, String tfPfname, String packageId, String payUrl) {
        FusionCommonParamUtil.getInstance().updatePlanId(tfPlanid, tfPfname);
        if (!TextUtils.isEmpty(packageId)) {
            this.packageId = packageId;
        }
    }
}
