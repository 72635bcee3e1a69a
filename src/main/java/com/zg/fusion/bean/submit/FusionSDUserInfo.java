/*
 * One role-data report kept in a local file until it is uploaded: the user it belongs to and the
 * data itself. Written and read back with Gson.
 */
package com.zg.fusion.bean.submit;

import com.zg.common.base.bean.submit.FusionSubmitDataInfo;

public class FusionSDUserInfo {
    private String userId;
    private FusionSubmitDataInfo dataInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public FusionSubmitDataInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(FusionSubmitDataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }
}
