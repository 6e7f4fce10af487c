/*
 * Carries one request's outcome back to ApiManager.onNetworkResult, which switches on the API name
 * and treats only code 200 as success. Headers and the exception are stored but have no getters
 * here. ApiManager also builds its own instance, with code 999, message MalformedURLException and
 * an empty elapsed time, when a URL cannot be parsed, so that failure takes the same path as a
 * network reply.
 */
package com.application.yongbao.object;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

// 서버가 API 요청에 응답한 결과
public class ApiResult {

    private int mResponseCode;                                                      // HTTP 코드, 예외는 995~999
    private String mResponseMsg;
    private Map<String, List<String>> mHeaderMap;
    private Exception mException;
    private JSONObject mJsonObj;                                                    // 200일 때 응답 JSON(test_domain은 null)
    private String mApiName;
    private String mServerUrl;                                                      // scheme://host(:port)
    /**
     * A successful test_domain result must carry digits here, because ApiManager turns this string
     * into a number with Long.parseLong.
     */
    private String mElapsedTime;                                                    // 연결에 걸린 시간(ms), 예외면 ""

    public ApiResult(int responseCode, String responseMsg, Map<String, List<String>> headerMap, Exception exception,
                     JSONObject jsonObj, String apiName, String serverUrl, String elapsedTime) {
        this.mResponseCode = responseCode;
        this.mResponseMsg = responseMsg;
        this.mHeaderMap = headerMap;
        this.mException = exception;
        this.mJsonObj = jsonObj;
        this.mApiName = apiName;
        this.mServerUrl = serverUrl;
        this.mElapsedTime = elapsedTime;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMsg() {
        return mResponseMsg;
    }

    public JSONObject getJsonObj() {
        return mJsonObj;
    }

    public String getApiName() {
        return mApiName;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public String getElapsedTime() {
        return mElapsedTime;
    }
}
