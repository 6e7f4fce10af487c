/*
 * Sends portal requests through NetworkManager. Results come back in onNetworkResult, because the
 * constructor registers this object as the CustomCallBack's network callback. onNetworkResult logs
 * each result, then acts on its API name: it stores version info and may start domain testing, or
 * it records a server's timing. Finally it reports a success flag, the action name and a data
 * string to the ApiCallback, if one is set. A malformed URL never reaches the network: it becomes
 * a 999 result and goes into onNetworkResult straight away on the calling thread.
 */
package com.application.yongbao.util;

import android.content.Context;
import android.os.Handler;

import com.application.yongbao.object.ApiResult;
import com.application.yongbao.object.UrlInfo;
import com.application.yongbao.object.VersionInfo;

import org.json.JSONException;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;

// 포털 API를 NetworkManager로 요청하고 결과를 Utility와 ApiCallback에 전달
public class ApiManager implements CustomCallBack.NetworkCallback {

    public static final String GET_APP_VERSION = "get_app_version";
    public static final String TEST_DOMAIN = "test_domain";
    public static final String KEEP_SESSION = "keep_session";
    private static final String KEEP_SESSION_PATH = "/app/session";                 // 세션 유지 API 경로

    private final String TAG = getClass().getSimpleName();
    private Context mContext;
    private CustomCallBack mCustomCallBack;
    private NetworkManager mNetworkManager;
    /**
     * Stays null until setHandler is called and is passed to Utility.showLog as it is.
     */
    private Handler mHandler;                                                       // 로그를 보여줄 핸들러
    /**
     * One flag is shared by all version requests: a later getVersion call overwrites it, and its
     * value when a response arrives decides whether testing starts.
     */
    private boolean isTestDomain;                                                   // 버전 정보를 받은 뒤 도메인 테스트 여부

    public ApiManager(Context context, CustomCallBack customCallBack) {
        this.mContext = context;
        this.mCustomCallBack = customCallBack;
        // This replaces any network callback already set on the CustomCallBack, so if two managers
        // share one CustomCallBack, only the later one receives results.
        this.mCustomCallBack.setNetworkCallback(this);
        this.mNetworkManager = new NetworkManager(customCallBack);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    // 버전 정보 요청(isTestDomain이 true면 받은 뒤 도메인 목록을 테스트)
    public void getVersion(boolean isTestDomain) {
        this.isTestDomain = isTestDomain;
        request(GET_APP_VERSION, Utility.getVersionUrl(mContext));
    }

    // 서버 하나가 응답하는지 테스트
    public void testDomain(String url) {
        request(TEST_DOMAIN, url);
    }

    // 로그인 세션 유지 요청(Version 헤더와 JSESSIONID 쿠키 포함)
    public void keepSession() {
        try {
            mNetworkManager.getRestfulWithHeader(KEEP_SESSION, new URL(Utility.getApiServer(mContext) + KEEP_SESSION_PATH), mContext);
        } catch (MalformedURLException e) {
            // Unlike request(), this failure carries an empty server URL, so its log line shows no
            // address.
            onNetworkResult(new ApiResult(999, "MalformedURLException", null, e, null, KEEP_SESSION, "", ""));
        }
    }

    private void request(String apiName, String url) {
        try {
            mNetworkManager.getRestful(apiName, new URL(url));
        } catch (MalformedURLException e) {
            onNetworkResult(new ApiResult(999, "MalformedURLException", null, e, null, apiName, url, ""));
        }
    }

    @Override
    public void onNetworkResult(ApiResult result) {
        String apiName = result.getApiName();
        // Only exactly 200 counts as success; other 2xx codes and the 995–999 exception codes all
        // fail.
        boolean isSuccess = result.getResponseCode() == HttpURLConnection.HTTP_OK;
        Utility.showLog(mHandler, apiName + " " + result.getServerUrl() + " " + result.getResponseCode() + " " + result.getResponseMsg());

        switch (apiName) {
            case GET_APP_VERSION:
                if (isSuccess) {
                    try {
                        Utility.setVersionInfo(new VersionInfo(result.getJsonObj()));
                    } catch (JSONException e) {
                        // If the version body does not parse, setVersionInfo is skipped, the
                        // caller is told false and domain testing does not start.
                        isSuccess = false;
                    }
                }
                // String.valueOf turns a missing body into the text "null", so the callback never
                // receives a null string here.
                sendApiResult(isSuccess, apiName, String.valueOf(result.getJsonObj()));
                if (isSuccess && isTestDomain) {
                    Utility.testApiServer(this, true);
                }
                break;
            case TEST_DOMAIN:
                if (isSuccess) {
                    // 응답이 빠른 서버가 앞에 오도록 정렬
                    Utility.getUrlInfoList().add(new UrlInfo(result.getServerUrl(), Long.parseLong(result.getElapsedTime())));
                    Utility.getUrlInfoList().sort(Comparator.comparingLong(UrlInfo::getElapsedTime));
                } else {
                    // A failed server goes into a separate list with time -1, so it never joins
                    // the ordered list of working servers.
                    Utility.getFailUrlInfoList().add(new UrlInfo(result.getServerUrl(), -1));
                }
                sendApiResult(isSuccess, apiName, result.getServerUrl());
                break;
            default:
                // keep_session and any other name land here, with the response message as the
                // data.
                sendApiResult(isSuccess, apiName, result.getResponseMsg());
                break;
        }
    }

    private void sendApiResult(boolean isSuccess, String action, String data) {
        // Without an ApiCallback the result is dropped after logging. The manager inside
        // KeepSessionService gets a fresh CustomCallBack, so its keep_session results end here.
        if (mCustomCallBack.getApiCallback() != null) {
            mCustomCallBack.getApiCallback().onApiResult(isSuccess, action, data);
        }
    }
}
