/*
 * Immutable record of one successful aggregated login, built by FusionChannelBase.toUserInfo from
 * the channel's login map and the server's verification result, then handed to the login listener.
 * Apart from channelExInfo every field is final and there are no setters, so all values are fixed
 * at construction.
 */
package com.zg.fusion.bean.user;

import java.util.Map;

/**
 * 聚合 SDK 用户登录信息封装
 */
public class FusionUserInfo {


    private final String userId;
    private final String newSign;
    private final String timestamp;
    private final String cpExt;
    private final String guid;
    private final String channelId;
    private final String channelVersion;
    private final String packageId;
    /**
     * Kept as a string; the login path in FusionChannelBase puts "0" here when the channel gave no
     * age, so values built there are never empty.
     */
    private final String age;
    /**
     * Not final but never reassigned after construction. The constructor keeps the caller's map
     * reference, so later changes to that map show through getChannelExInfo(). It is null whenever
     * the channel's onChannelVerifySuccess returns null, as the base implementation does.
     */
    private Map<String, String> channelExInfo;


    /**
     * 构造方法
     *
     * @param userId         登录校验返回的用户id
     * @param newSign        聚合渠道的签名 result.getNew_sign()
     * @param timestamp      登录时间戳 result.getTimestamp()
     * @param cpExt          result.getCp_ext()
     * @param guid           guid
     * @param channelId      渠道id
     * @param age            用户年龄
     * @param channelExInfo  渠道扩展数据
     */
    public FusionUserInfo(String userId, String newSign, String timestamp, String cpExt, String guid, String channelId, String channelVersion, String packageId, String age, Map<String, String> channelExInfo) {
        this.userId = userId;
        this.newSign = newSign;
        this.timestamp = timestamp;
        this.cpExt = cpExt;
        this.guid = guid;
        this.channelId = channelId;
        this.channelVersion = channelVersion;
        this.packageId = packageId;
        this.age = age;
        this.channelExInfo = channelExInfo;
    }

    /**
     * 用户id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 聚合渠道的签名
     */
    public String getNewSign() {
        return newSign;
    }

    /**
     * 登录时间戳
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getCpExt() {
        return cpExt;
    }

    public String getGuid() {
        return guid;
    }

    /**
     * 渠道id
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * 渠道版本
     */
    public String getChannelVersion() {
        return channelVersion;
    }

    /**
     * 包id
     */
    public String getPackageId() {
        return packageId;
    }

    /**
     * 用户年龄
     */
    public String getAge() {
        return age;
    }

    /**
     * 渠道扩展数据
     */
    public Map<String, String> getChannelExInfo() {
        return channelExInfo;
    }

    /**
     * Prints every field, including newSign and the whole channelExInfo map; a null map prints as
     * "null".
     */
    @Override
    public String toString() {
        return "FusionUserInfo{" +
                "userId='" + userId + '\'' +
                ", newSign='" + newSign + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", cpExt='" + cpExt + '\'' +
                ", guid='" + guid + '\'' +
                ", channelId='" + channelId + '\'' +
                ", channelVersion='" + channelVersion + '\'' +
                ", packageId='" + packageId + '\'' +
                ", age='" + age + '\'' +
                ", channelExInfo=" + channelExInfo +
                '}';
    }
}
