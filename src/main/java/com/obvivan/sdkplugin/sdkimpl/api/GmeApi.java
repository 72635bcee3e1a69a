/*
 * Voice-room (GME) calls of the platform server. heartbeat keeps the user's room time running;
 * the reply holds remaining_time (seconds) and is_homeower (1 for the room owner).
 */
package com.obvivan.sdkplugin.sdkimpl.api;

import org.json.JSONObject;

public class GmeApi {

    public static void heartbeat(Api.HttpCallback cb) {
        Api.post("/sdk/gme/heartbeat", new JSONObject(), true, cb);
    }
}
