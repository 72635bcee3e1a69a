/*
 * The data of the update check reply (?ct=spread&ac=index). A non-null spread means a new package
 * must be installed: its title, text and download address.
 */
package com.zg.fusion.bean.init;

import com.google.gson.annotations.SerializedName;

public class FusionCheckUpdateResultBean {

    @SerializedName("spread")
    private SpreadBean spread;

    public SpreadBean getSpread() {
        return spread;
    }

    public static class SpreadBean {
        @SerializedName("title")
        private String title;
        @SerializedName("content")
        private String content;
        @SerializedName("url")
        private String url;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
