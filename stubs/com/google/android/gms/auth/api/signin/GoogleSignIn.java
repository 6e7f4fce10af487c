// Stand-in for Google Sign-In (a sign-in service that can't run here): the account comes from the result
// intent answered to getSignInIntent(), as its extra "id_token".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("id_token");
        if (idToken == null) {
            return new Task<>(null, new ApiException("no signed-in account"));
        }
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
