/*
 * Public-field bean; the constructor turns a null phone or real name into "", while id, userName
 * and idCard are kept as passed.
 */
package com.obvivan.sdk.bean;

/**
 * 悬浮窗"我的"页用到的账号资料（Api.getUserInfo 的顶层字段）。
 */
public class UserBaseInfo {
    public String id;
    public String userName;
    public String phone;
    public String realName;
    public String idCard;

    public UserBaseInfo(String id, String userName, String phone, String realName, String idCard) {
        this.id = id;
        this.userName = userName;
        this.phone = phone == null ? "" : phone;
        this.realName = realName == null ? "" : realName;
        this.idCard = idCard;
    }
}
