/*
 * IM read state of the platform server. exchangeImToken trades the platform session for an IM
 * token (kept for the group calls, sent as header "Im-Token"); the callback also runs, with "",
 * when the exchange fails, so the caller's request then fails on its own.
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import com.obvivan.framework.GfSDKConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class ImApi {
    public interface ExchangeTokenCallback {
        void onExchangeToken(String code);
    }

    private static volatile String imToken = "";

    public static void exchangeImToken(final ExchangeTokenCallback callback) {
        Api.post("/sdk/im/token", new JSONObject(), false, new Api.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                imToken = jsonObject.optString("im_token");
            }

            @Override
            public void onSuccess(JSONArray jsonArray) {
            }

            @Override
            public void onFail() {
                imToken = "";
            }

            @Override
            public void onResponse() {
                callback.onExchangeToken(imToken);
            }
        });
    }

    public static void getGroupsUserIsRead(ArrayList<String> groupIds, Api.HttpCallback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("group_ids", new JSONArray(groupIds));
        } catch (Exception e) {
            // a JSONArray of strings always fits
        }
        Api.send(GfSDKConfig.HH_SDK_HOST, "/sdk/im/groups/read-state", body, Collections.singletonMap("Im-Token", imToken), false, cb);
    }

    public static void setGroupUserRead(String groupId, Api.HttpCallback cb) {
        Api.send(GfSDKConfig.HH_SDK_HOST, "/sdk/im/groups/read", Api.fields("group_id", groupId),
                Collections.singletonMap("Im-Token", imToken), false, cb);
    }
}
