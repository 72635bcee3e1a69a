/*
 * The data of the setting reply (?ct=api_url&ac=get_setting): the base URL of each kind of
 * service by type ("3" pay notify host, "5" pay page host), each ending with "/", and the notice
 * page URL for portrait and landscape. The constant empty stands for "no setting".
 */
package com.zg.fusion.bean.init;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class FusionUrlResultBean {

    public static final FusionUrlResultBean empty = new FusionUrlResultBean();

    @SerializedName("urls")
    private Map<String, String> urls;
    @SerializedName("notice_url")
    private String noticeUrl;
    @SerializedName("notice_url_land")
    private String noticeUrlLand;

    public Map<String, String> getUrls() {
        return urls;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public String getNoticeUrlLand() {
        return noticeUrlLand;
    }
}
