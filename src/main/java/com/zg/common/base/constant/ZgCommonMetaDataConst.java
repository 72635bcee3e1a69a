/*
 * String keys for the app key, statistics channel name and plan ID; interface fields are
 * implicitly public static final.
 */
package com.zg.common.base.constant;

public interface ZgCommonMetaDataConst {

    /**
     * ZGAPPKey
     */
    String KEY_ZG_FUSION_APP_KEY = "fusion_zg_app_key";
    /**
     * 统计渠道号
     */
    String KEY_ZG_FUSION_PF_NAME = "fusion_zg_pfname";

    /**
     * 计划ID
     */
    String KEY_ZG_FUSION_PLAN_ID = "fusion_zg_planId";


}
