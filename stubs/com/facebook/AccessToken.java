// Stand-in for the Facebook SDK (a sign-in service that can't run here): the token of a login.
package com.facebook;

public class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
