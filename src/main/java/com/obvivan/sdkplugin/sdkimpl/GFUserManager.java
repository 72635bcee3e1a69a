/*
 * The platform session: the access token of the last login reply (own account, QR or union login)
 * that authorised requests, the IM page and the inner box use. A login reply also marks
 * GfSDKConfig logged in (which the heartbeat needs); logout clears both.
 */
package com.obvivan.sdkplugin.sdkimpl;

import com.obvivan.framework.GfSDKConfig;
import com.obvivan.framework.util.StringUtil;

import org.json.JSONObject;

public class GFUserManager {
    private static final GFUserManager sInstance = new GFUserManager();
    private volatile String accessToken = "";
    private volatile String tokenType = "";

    public static GFUserManager getInstance() {
        return sInstance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    /** Takes access_token, token_type, user_id and username of a login reply. */
    public void onLogin(JSONObject data) {
        String token = data.optString("access_token");
        if (StringUtil.isEmpty(token)) {
            return;
        }
        accessToken = token;
        tokenType = data.optString("token_type", "Bearer");
        GfSDKConfig.sNewUid = data.optString("user_id");
        GfSDKConfig.sUserName = data.optString("username");
        GfSDKConfig.getInstance().setIsLogin(true);
        Logger.log("platform session of user " + GfSDKConfig.sNewUid);
    }

    public void logout() {
        accessToken = "";
        tokenType = "";
        GfSDKConfig.getInstance().setIsLogin(false);
    }
}
