// Stand-in for Umeng's UMessage (com.umeng.message.entity): a push message read from its JSON.
package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * The message JSON: {"msg_id": ..., "body": {...}, "extra": {...}}; extra holds the app's own keys.
 */
public class UMessage {

    public String msg_id;
    public String extra;
    private final JSONObject raw;

    public UMessage(JSONObject json) {
        this.raw = json;
        this.msg_id = json.optString("msg_id", null);
        JSONObject extraJson = json.optJSONObject("extra");
        this.extra = extraJson == null ? null : extraJson.toString();
    }

    public JSONObject getRaw() {
        return raw;
    }
}
