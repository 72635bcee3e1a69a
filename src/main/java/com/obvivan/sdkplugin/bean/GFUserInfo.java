/*
 * The logged-in user handed to the game's login callback: platform user id and the token the game
 * server verifies.
 */
package com.obvivan.sdkplugin.bean;

public class GFUserInfo {
    public String userId;
    public String cpToken;

    public GFUserInfo(String userId, String cpToken) {
        this.userId = userId;
        this.cpToken = cpToken;
    }

    @Override
    public String toString() {
        return "GFUserInfo{userId='" + userId + "', cpToken='" + cpToken + "'}";
    }
}
