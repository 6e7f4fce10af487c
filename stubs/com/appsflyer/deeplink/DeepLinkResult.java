// Stand-in for the AppsFlyer SDK (ad attribution that can't run here): the outcome of a deep link look-up.
package com.appsflyer.deeplink;

public class DeepLinkResult {
    public enum Status { FOUND, NOT_FOUND, ERROR }

    private final DeepLink mDeepLink;
    private final Status mStatus;

    public DeepLinkResult(DeepLink deepLink, Status status) {
        mDeepLink = deepLink;
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }

    public DeepLink getDeepLink() {
        return mDeepLink;
    }
}
