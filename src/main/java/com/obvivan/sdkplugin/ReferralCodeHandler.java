/*
 * Delivers one referral HTTP response to ReferralCallback.getReferralCode, passing the JSON for
 * success and failure alike, so the receiver must inspect the payload to tell them apart; a null
 * callback drops the result.
 */
package com.obvivan.sdkplugin;

import com.obvivan.sdkplugin.sdkimpl.http.GFReferralHttpResponseHandler;

import org.json.JSONObject;

class ReferralCodeHandler extends GFReferralHttpResponseHandler {
    final GFSDKPlugin.ReferralCallback callback;

    ReferralCodeHandler(GFSDKPlugin.ReferralCallback callback) {
        this.callback = callback;
    }

    public void onResponse(int code, String response) {
        super.onResponse(code, response);
    }

    /**
     * Failure runs the base handler's own handling before the JSON is passed on.
     */
    public void onResponseFail(JSONObject jsonObject) {
        super.onResponseFail(jsonObject);
        if (this.callback != null) {
            this.callback.getReferralCode(jsonObject);
        }

    }

    public void onResponseSuccess(JSONObject jsonObject) {
        if (this.callback != null) {
            this.callback.getReferralCode(jsonObject);
        }

    }
}
