package com.application.yongbao.util;

import android.content.Context;
import android.os.AsyncTask;

import com.application.yongbao.R;
import com.application.yongbao.object.ApiInfo;

import java.net.URL;

/**
 * Builds an ApiInfo for each GET or POST call and starts a new NetworkAsyncTask with it, so every
 * request runs in its own task and reports to the one callback given to the constructor. The
 * methods differ only in the HTTP method, the optional body and whether version and session
 * headers are added.
 */
public class NetworkManager {

    private final String TAG = getClass().getSimpleName();
    /**
     * Holds only the most recent request's ApiInfo; every call overwrites it.
     */
    private ApiInfo mApiInfo;
    private CustomCallBack mCustomCallBack;

    public NetworkManager(CustomCallBack customCallBack) {
        this.mCustomCallBack = customCallBack;
    }

    public void getRestful(String apiName, URL url) {
        // A null body and version with an empty session id make the task send no body, no Cookie
        // header and no Version or User-Agent header.
        mApiInfo = new ApiInfo(apiName, url, "GET", false, null, null, "", mCustomCallBack);
        NetworkAsyncTask asyncTask = new NetworkAsyncTask();
        // THREAD_POOL_EXECUTOR lets this manager's requests run in parallel rather than one after
        // another, so the shared callback can get results in a different order than the calls; the
        // apiName in each ApiResult tells them apart.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void getRestfulWithData(String apiName, URL url, boolean isJsonData, String data) {
        // For GET the task appends data to the URL as a query string instead of sending a body.
        mApiInfo = new ApiInfo(apiName, url, "GET", isJsonData, data, null, "", mCustomCallBack);
        NetworkAsyncTask asyncTask = new NetworkAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void getRestfulWithHeader(String apiName, URL url, Context context) {
        // The version value is the literal prefix joined with the version_suffix string resource;
        // the same expression is repeated in the other header methods.
        String version = "1.35" + context.getResources().getString(R.string.version_suffix);
        String sessionId = Utility.getSessionId(context);

        mApiInfo = new ApiInfo(apiName, url, "GET", false, null, version, sessionId, mCustomCallBack);
        NetworkAsyncTask asyncTask = new NetworkAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestful(String apiName, URL url) {
        mApiInfo = new ApiInfo(apiName, url, "POST", false, null, null, "", mCustomCallBack);
        NetworkAsyncTask asyncTask = new NetworkAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithData(String apiName, URL url, boolean isJsonData, String data) {
        mApiInfo = new ApiInfo(apiName, url, "POST", isJsonData, data, null, "", mCustomCallBack);
        NetworkAsyncTask asyncTask = new NetworkAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithHeader(String apiName, URL url, Context context) {
        String version = "1.35" + context.getResources().getString(R.string.version_suffix);
        String sessionId = Utility.getSessionId(context);

        mApiInfo = new ApiInfo(apiName, url, "POST", false, null, version, sessionId, mCustomCallBack);
        NetworkAsyncTask asyncTask = new NetworkAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

    public void postRestfulWithDataHeader(String apiName, URL url, boolean jsonData, String data, Context context) {
        String version = "1.35" + context.getResources().getString(R.string.version_suffix);
        String sessionId = Utility.getSessionId(context);

        mApiInfo = new ApiInfo(apiName, url, "POST", jsonData, data, version, sessionId, mCustomCallBack);
        NetworkAsyncTask asyncTask = new NetworkAsyncTask();
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mApiInfo);
    }

}
