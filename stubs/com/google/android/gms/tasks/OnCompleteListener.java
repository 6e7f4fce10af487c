// Stand-in for Google Play services (a sign-in service that can't run here).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
