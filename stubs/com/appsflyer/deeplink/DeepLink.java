// Stand-in for the AppsFlyer SDK (ad attribution that can't run here): a found link, read from its click event.
package com.appsflyer.deeplink;

import org.json.JSONObject;

public class DeepLink {
    private final JSONObject mClickEvent;

    public DeepLink(JSONObject clickEvent) {
        mClickEvent = clickEvent;
    }

    public String getDeepLinkValue() {
        return mClickEvent.optString("deep_link_value", null);
    }

    public JSONObject getClickEvent() {
        return mClickEvent;
    }
}
