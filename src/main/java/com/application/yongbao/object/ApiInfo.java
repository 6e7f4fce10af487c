/*
 * Holds everything one request to the server needs: the API name that later labels its result, the
 * target URL, the HTTP method, body data with a flag saying whether it is JSON, version and
 * session id strings, and the CustomCallBack to report through. There are no setters, so every
 * field keeps the value the constructor gave it.
 */
package com.application.yongbao.object;

import com.application.yongbao.util.CustomCallBack;

import java.net.URL;

// 서버에 보낼 API 요청 하나
public class ApiInfo {

    private String mApiName;
    private URL mUrl;
    private String mMethod;
    private boolean isJsonData;
    private String mData;
    private String mVersion;
    private String mSessionId;
    private CustomCallBack mCustomCallBack;

    /**
     * No argument is checked, so a null passed here is stored and later returned by its getter as
     * null.
     */
    public ApiInfo(String apiName, URL url, String method, boolean isJsonData, String data, String version,
                   String sessionId, CustomCallBack customCallBack) {
        this.mApiName = apiName;
        this.mUrl = url;
        this.mMethod = method;
        this.isJsonData = isJsonData;
        this.mData = data;
        this.mVersion = version;
        this.mSessionId = sessionId;
        this.mCustomCallBack = customCallBack;
    }

    public String getApiName() {
        return mApiName;
    }

    public URL getUrl() {
        return mUrl;
    }

    public String getMethod() {
        return mMethod;
    }

    public boolean isJsonData() {
        return isJsonData;
    }

    public String getData() {
        return mData;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public CustomCallBack getCustomCallBack() {
        return mCustomCallBack;
    }
}
