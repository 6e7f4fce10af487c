// Stand-in for Google Sign-In (a sign-in service that can't run here): the sign-in intent is answered by the
// host; there is no Google account or server on this machine, so signing out has nothing to clear.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(SIGN_IN_ACTION).putExtra("server_client_id", mOptions.mServerClientId);
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
