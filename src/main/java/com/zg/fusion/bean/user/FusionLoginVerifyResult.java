/*
 * The data of the login verify reply (?ct=user&ac=login): the fusion user and the signed fields
 * that the game server checks again. Field names are the JSON keys.
 */
package com.zg.fusion.bean.user;

public class FusionLoginVerifyResult {
    private String user_id;
    private String new_sign;
    private String timestamp;
    private String guid;
    private String cp_ext;
    /**
     * The channel the server saw the login come from; empty means this channel.
     */
    private String f_channel;

    public String getUser_id() {
        return user_id;
    }

    public String getNew_sign() {
        return new_sign;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getGuid() {
        return guid;
    }

    public String getCp_ext() {
        return cp_ext;
    }

    public String getF_channel() {
        return f_channel;
    }
}
