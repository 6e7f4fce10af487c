/*
 * Holds two listener slots. ApiManager puts itself in the network slot, the network layer reports
 * raw ApiResults to it, and ApiManager forwards shorter results to whatever is in the API slot.
 * Each setter replaces the previous listener, and a slot that was never set stays null.
 */
package com.application.yongbao.util;

import com.application.yongbao.object.ApiResult;

// API 결과를 전달하는 콜백 모음
public class CustomCallBack {

    // ApiManager가 처리한 결과를 화면(MainActivity)에 전달
    public interface ApiCallback {
        void onApiResult(boolean isSuccess, String action, String data);
    }

    // NetworkAsyncTask가 받은 서버 응답을 ApiManager에 전달
    public interface NetworkCallback {
        void onNetworkResult(ApiResult result);
    }

    private ApiCallback mApiCallback;
    private NetworkCallback mNetworkCallback;

    public ApiCallback getApiCallback() {
        return mApiCallback;
    }

    public void setApiCallback(ApiCallback apiCallback) {
        this.mApiCallback = apiCallback;
    }

    public NetworkCallback getNetworkCallback() {
        return mNetworkCallback;
    }

    public void setNetworkCallback(NetworkCallback networkCallback) {
        this.mNetworkCallback = networkCallback;
    }
}
