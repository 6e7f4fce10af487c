// Stand-in for the AppsFlyer SDK (ad attribution, whose server can't be reached here): it keeps the deep link
// listener; no attribution server answers, so it never finds a link by itself, and only a test's own call to
// deliverDeepLink hands the listener a result.
package com.appsflyer;

import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private DeepLinkListener mDeepLinkListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void subscribeForDeepLink(DeepLinkListener listener) {
        mDeepLinkListener = listener;
    }

    public void deliverDeepLink(DeepLinkResult result) {
        if (mDeepLinkListener != null) {
            mDeepLinkListener.onDeepLinking(result);
        }
    }
}
