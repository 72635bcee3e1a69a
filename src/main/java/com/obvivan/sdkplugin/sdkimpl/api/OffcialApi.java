/*
 * The community ("official") side of the platform server: red-dot counts of the float ball and
 * float window (customer service, forum/messages, gifts) and the nickname. These calls need an
 * official token, traded for the platform access token by exchangeOfficialToken(Api) and kept in
 * UserManager (getOfficialToken / isOfficailTokenExpire); it goes with each call as field
 * "official_token". Count replies are objects whose int field "data" is the count. The exchange
 * callback runs only when a token was given out; the background calls (exchange, counts) stay
 * quiet on failure, the nickname save shows the server's message.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import com.obvivan.sdk.utils.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class OffcialApi {

    public interface ExchangeTokenCallback {
        void onExchangeToken(String officialToken);
    }

    /** Exchanges the current session's access token. */
    public static void exchangeOfficialToken(ExchangeTokenCallback callback) {
        exchangeOfficialTokenApi(UserManager.getInstance().getAccessToken(), callback);
    }

    public static void exchangeOfficialTokenApi(String accessToken, final ExchangeTokenCallback callback) {
        Api.post("/sdk/official/token", Api.fields("access_token", accessToken), true, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                String token = jsonObject.optString("official_token");
                if (token.isEmpty()) {
                    return;
                }
                // expired_at is in seconds
                UserManager.getInstance().setOfficialToken(token, jsonObject.optLong("expired_at") * 1000L);
                if (callback != null) {
                    callback.onExchangeToken(token);
                }
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
            }

            @Override
            public void onResponse() {
            }
        });
    }

    public static void getServiceNotice(Api.HttpCallback cb) {
        Api.post("/sdk/official/service-notice", withToken(), true, cb);
    }

    public static void getForumNotice(Api.HttpCallback cb) {
        Api.post("/sdk/official/forum-notice", withToken(), true, cb);
    }

    public static void getGiftNotice(String paymentAgent, String gameUniqueName, Api.HttpCallback cb) {
        JSONObject body = withToken();
        try {
            body.put("payment_agent", paymentAgent == null ? "" : paymentAgent);
            body.put("game_unique_name", gameUniqueName == null ? "" : gameUniqueName);
        } catch (Exception ignored) {
            // string values always fit
        }
        Api.post("/sdk/official/gift-notice", body, true, cb);
    }

    public static void saveNickname(String nickname, Api.HttpCallback cb) {
        JSONObject body = withToken();
        try {
            body.put("nickname", nickname == null ? "" : nickname);
        } catch (Exception ignored) {
            // string values always fit
        }
        Api.post("/sdk/official/nickname", body, false, cb);
    }

    private static JSONObject withToken() {
        String token = UserManager.getInstance().getOfficialToken();
        return Api.fields("official_token", token == null ? "" : token);
    }
}
