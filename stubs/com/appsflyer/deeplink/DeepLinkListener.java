// Stand-in for the AppsFlyer SDK (ad attribution that can't run here).
package com.appsflyer.deeplink;

public interface DeepLinkListener {
    void onDeepLinking(DeepLinkResult result);
}
