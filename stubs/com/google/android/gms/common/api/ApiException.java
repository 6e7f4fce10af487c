// Stand-in for Google Play services (a sign-in service that can't run here): a failed sign-in.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
