/*
 * Handler of a referral request: onResponse gets the HTTP status and raw body; a {"code":0,...}
 * reply goes to onResponseSuccess with its data object, anything else to onResponseFail with the
 * reply object (or {"code":status,"msg":...} when the body is not JSON).
 */
package com.obvivan.sdkplugin.sdkimpl.http;

import com.obvivan.framework.util.GfLogUtil;

import org.json.JSONObject;

public abstract class GFReferralHttpResponseHandler {

    public void onResponse(int code, String response) {
        JSONObject reply;
        try {
            reply = new JSONObject(response);
        } catch (Exception e) {
            reply = new JSONObject();
            try {
                reply.put("code", code).put("msg", "网络异常，请稍后再试");
            } catch (Exception ignored) {
                // fixed keys
            }
            onResponseFail(reply);
            return;
        }
        if (code == 200 && reply.optInt("code", -1) == 0) {
            JSONObject data = reply.optJSONObject("data");
            onResponseSuccess(data == null ? new JSONObject() : data);
        } else {
            onResponseFail(reply);
        }
    }

    public void onResponseFail(JSONObject jsonObject) {
        GfLogUtil.e("referral request failed: " + jsonObject);
    }

    public abstract void onResponseSuccess(JSONObject jsonObject);
}
