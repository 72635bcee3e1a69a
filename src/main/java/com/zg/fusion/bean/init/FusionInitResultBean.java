/*
 * Holds the result of an init request, filled from JSON by Gson through the @SerializedName keys,
 * so a Java field can be renamed freely but changing a key string breaks the mapping. The
 * top-level bean carries plain string settings plus two nested objects, InitNoticeBean and
 * RestrictPackageBean, which Gson builds from the init_notice and restrict_package objects of the
 * same response. Keys missing from the JSON leave their fields null, including the boxed Boolean
 * and Integer ones, so readers must null-check before unboxing. Setters are plain assignments with
 * no validation.
 */
package com.zg.fusion.bean.init;

import com.google.gson.annotations.SerializedName;

/**
 * Flag-like values such as is_register and is_debug are kept as strings exactly as sent; nothing
 * here parses them, so any comparison against expected values happens in the caller.
 */
public class FusionInitResultBean {
    @SerializedName("tf_planid")
    private String tfPlanid;
    @SerializedName("tf_pfname")
    private String tfPfname;
    @SerializedName("package_id")
    private String packageId;
    @SerializedName("is_register")
    private String isRegister;
    @SerializedName("is_debug")
    private String isDebug;
    /**
     * Null when the response has no init_notice object; otherwise each field of InitNoticeBean is
     * filled on its own, so a notice with only some fields set is possible.
     */
    @SerializedName("init_notice")
    private InitNoticeBean initNotice;
    /**
     * Null when restrict_package is absent, so getRestrictPackage() must be checked before reading
     * resStatus or message.
     */
    @SerializedName("restrict_package")
    private RestrictPackageBean restrictPackage;
    @SerializedName("pay_url")
    private String payUrl;

    public String getTfPlanid() {
        return tfPlanid;
    }

    public void setTfPlanid(String tfPlanid) {
        this.tfPlanid = tfPlanid;
    }

    public String getTfPfname() {
        return tfPfname;
    }

    public void setTfPfname(String tfPfname) {
        this.tfPfname = tfPfname;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(String isRegister) {
        this.isRegister = isRegister;
    }

    public String getIsDebug() {
        return isDebug;
    }

    public void setIsDebug(String isDebug) {
        this.isDebug = isDebug;
    }

    public InitNoticeBean getInitNotice() {
        return initNotice;
    }

    public void setInitNotice(InitNoticeBean initNotice) {
        this.initNotice = initNotice;
    }

    public RestrictPackageBean getRestrictPackage() {
        return restrictPackage;
    }

    public void setRestrictPackage(RestrictPackageBean restrictPackage) {
        this.restrictPackage = restrictPackage;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    /**
     * Many fields here are typed Object, so Gson accepts any JSON shape for them: a string arrives
     * as String, a number as Double, an object as a map, an array as a list and a JSON null as
     * null. Callers must check the runtime type before casting any of them.
     */
    public static class InitNoticeBean {
        @SerializedName("channel")
        private String channel;
        @SerializedName("game_id")
        private String gameId;
        @SerializedName("type_id")
        private String typeId;
        /**
         * Start and end times stay raw strings; nothing here parses them or checks that the start
         * comes before the end.
         */
        @SerializedName("start_time")
        private String startTime;
        @SerializedName("end_time")
        private String endTime;
        @SerializedName("game_version")
        private String gameVersion;
        @SerializedName("content")
        private Object content;
        @SerializedName("align")
        private String align;
        @SerializedName("image")
        private Object image;
        @SerializedName("image_land")
        private Object imageLand;
        @SerializedName("url")
        private Object url;
        @SerializedName("url_type")
        private Object urlType;
        @SerializedName("template_type")
        private Object templateType;
        @SerializedName("is_appointment")
        private String isAppointment;
        @SerializedName("notice_cfg")
        private String noticeCfg;
        /**
         * Boxed Boolean, so a missing isban key stays null rather than false.
         */
        @SerializedName("isban")
        private Boolean isban;
        @SerializedName("title")
        private Object title;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getGameVersion() {
            return gameVersion;
        }

        public void setGameVersion(String gameVersion) {
            this.gameVersion = gameVersion;
        }

        public Object getContent() {
            return content;
        }

        public void setContent(Object content) {
            this.content = content;
        }

        public String getAlign() {
            return align;
        }

        public void setAlign(String align) {
            this.align = align;
        }

        public Object getImage() {
            return image;
        }

        public void setImage(Object image) {
            this.image = image;
        }

        public Object getImageLand() {
            return imageLand;
        }

        public void setImageLand(Object imageLand) {
            this.imageLand = imageLand;
        }

        public Object getUrl() {
            return url;
        }

        public void setUrl(Object url) {
            this.url = url;
        }

        public Object getUrlType() {
            return urlType;
        }

        public void setUrlType(Object urlType) {
            this.urlType = urlType;
        }

        public Object getTemplateType() {
            return templateType;
        }

        public void setTemplateType(Object templateType) {
            this.templateType = templateType;
        }

        public String getIsAppointment() {
            return isAppointment;
        }

        public void setIsAppointment(String isAppointment) {
            this.isAppointment = isAppointment;
        }

        public String getNoticeCfg() {
            return noticeCfg;
        }

        public void setNoticeCfg(String noticeCfg) {
            this.noticeCfg = noticeCfg;
        }

        /**
         * Unboxing this result straight into a boolean throws NullPointerException when isban was
         * absent from the JSON.
         */
        public Boolean getIsban() {
            return isban;
        }

        public void setIsban(Boolean isban) {
            this.isban = isban;
        }

        public Object getTitle() {
            return title;
        }

        public void setTitle(Object title) {
            this.title = title;
        }
    }

    /**
     * Pairs a numeric status with a message string from the restrict_package object.
     */
    public static class RestrictPackageBean {
        /**
         * Integer rather than int, so a missing res_status stays null instead of defaulting to 0;
         * unboxing that null throws NullPointerException.
         */
        @SerializedName("res_status")
        private Integer resStatus;
        @SerializedName("message")
        private String message;

        public Integer getResStatus() {
            return resStatus;
        }

        public void setResStatus(Integer resStatus) {
            this.resStatus = resStatus;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
