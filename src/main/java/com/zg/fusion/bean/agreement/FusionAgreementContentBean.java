/*
 * The data of the agreement reply (?ct=agreement&ac=get_agreement): the agreement's version,
 * title and text with the linked documents, the runtime permissions the app asks for, and two
 * switches: show the permission intro first, and request the permissions at all. Gson-mapped.
 */
package com.zg.fusion.bean.agreement;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FusionAgreementContentBean {

    /**
     * Accepting is remembered per version, so a new version is shown again.
     */
    @SerializedName("version")
    private String version;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    /**
     * Documents linked under the text, e.g. the user agreement and the privacy policy.
     */
    @SerializedName("agreements")
    private List<AgreementLink> agreements;
    @SerializedName("permissions")
    private FusionPermissionBean permissions;
    @SerializedName("show_permission_intro")
    private boolean showPermissionIntro;
    @SerializedName("request_permission")
    private boolean requestPermission;

    public String getVersion() {
        return version;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<AgreementLink> getAgreements() {
        return agreements;
    }

    public FusionPermissionBean getPermissions() {
        return permissions;
    }

    public boolean isShowPermissionIntro() {
        return showPermissionIntro;
    }

    public boolean isRequestPermission() {
        return requestPermission;
    }

    public static class AgreementLink {
        @SerializedName("name")
        private String name;
        @SerializedName("url")
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class FusionPermissionBean {
        @SerializedName("title")
        private String title;
        @SerializedName("items")
        private List<FusionPermissionItem> items;

        public String getTitle() {
            return title;
        }

        public List<FusionPermissionItem> getItems() {
            return items;
        }
    }

    public static class FusionPermissionItem {
        /**
         * Name shown to the user, e.g. "电话".
         */
        @SerializedName("name")
        private String name;
        /**
         * Why the app needs it.
         */
        @SerializedName("desc")
        private String desc;
        /**
         * The Android permission, or several separated by ",".
         */
        @SerializedName("real_name")
        private String realName;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getRealName() {
            return realName;
        }
    }
}
