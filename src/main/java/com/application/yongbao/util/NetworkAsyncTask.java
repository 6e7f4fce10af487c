/*
 * Performs one HTTP request off the main thread and hands an ApiResult to the caller's callback on
 * the main thread. doInBackground unpacks the ApiInfo and calls execJsonData, which opens the
 * connection, sends headers and any body, parses a 200 response into a JSONObject, and records
 * status, message, headers and timing in instance fields. When anything throws, handleException
 * overwrites those fields instead. onPostExecute then passes the result to the network callback
 * taken from the same ApiInfo. Only params[0] is used, and an AsyncTask runs once, so each
 * instance serves one request.
 */
package com.application.yongbao.util;

import android.os.AsyncTask;

import com.application.yongbao.object.ApiInfo;
import com.application.yongbao.object.ApiResult;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class NetworkAsyncTask extends AsyncTask<ApiInfo, Integer, ApiResult> {

    private final String TAG = getClass().getSimpleName();
    private int mResponseCode;
    private String mResponseMsg;
    private Map<String, List<String>> mHeaderMap;
    private Exception mException;
    private JSONObject mJsonObj;
    private CustomCallBack mCustomCallBack;

    @Override
    protected ApiResult doInBackground(ApiInfo... params) {
        // Kept in a field because onPostExecute, which runs on the main thread after this method
        // returns, needs the callback but receives only the result.
        mCustomCallBack = params[0].getCustomCallBack();
        return execJsonData(params[0].getApiName(), params[0].getUrl(), params[0].getMethod(), params[0].isJsonData(), params[0].getData(), params[0].getVersion(), params[0].getSessionId());
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        // Failed requests end here too, because execJsonData catches every exception and still
        // returns an ApiResult.
        mCustomCallBack.getNetworkCallback().onNetworkResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    // 서버에 API를 요청하는 메소드
    public ApiResult execJsonData(String apiName, URL url, String method, boolean isJsonData, String data, String version, String sessionId) {
        disableConnectionReuseIfNecessary();
        HttpURLConnection conn = null;
        String resultString = "";
        String elapsedTime = "";

        try {
            // GET 요청은 body 가 없으므로 data 를 query string 으로 보낸다
            if (data != null && method.equals("GET")) {
                url = new URL(url + (url.getQuery() == null ? "?" : "&") + data);
                // Clearing data stops the body-writing step below from also sending it as output.
                data = null;
            }

            if (!url.getProtocol().toLowerCase().equals("https")) {
                conn = (HttpURLConnection) url.openConnection();
            } else {
                conn = (HttpsURLConnection) url.openConnection();
            }

            // Both values are in milliseconds; a timeout raises SocketTimeoutException, which
            // handleException reports as code 995.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod(method);

            if(isJsonData) {
                conn.setRequestProperty("Content-Type", "application/json");
            }

            // The User-Agent from the system property and the Version header are sent only
            // together, so only the header-based NetworkManager calls get them.
            if (version != null) {
                String userAgent = System.getProperty("http.agent");
                conn.setRequestProperty("User-Agent", userAgent);
                conn.setRequestProperty("Version", version);
            }

            // An empty session id means no Cookie header; NetworkManager passes "" for its calls
            // without headers.
            if (!sessionId.equals("")) {
                conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
            }

            // The timing covers writing the body through reading the status code, so it includes
            // upload time; elapsedTime stays "" if an exception comes first.
            long start = System.currentTimeMillis();
            if (data != null) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.flush();
                os.close();
            }

            conn.connect();

            mResponseCode = conn.getResponseCode();
            long stop = System.currentTimeMillis();
            elapsedTime = String.valueOf(stop - start);
            mResponseMsg = conn.getResponseMessage();
            mHeaderMap = conn.getHeaderFields();
            mException = null;

            // For any status other than 200 the body is not read and the JSON object is null.
            // Scanner joins the lines with no separator between them.
            if (mResponseCode == HttpsURLConnection.HTTP_OK) {
                Scanner s = new Scanner(conn.getInputStream());
                while (s.hasNextLine()) {
                    resultString += s.nextLine();
                }

                // For this API the body is never parsed, so a non-JSON body cannot raise a
                // JSONException that would replace a 200 with code 999.
                if (apiName.equals("test_domain")) {
                    mJsonObj = null;
                } else {
                    mJsonObj = new JSONObject(resultString);
                }
            } else {
                mJsonObj = null;
            }
        } catch (Exception e) {
            handleException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        String hostName = url.getProtocol() + "://" + url.getHost();
        int port = url.getPort();
        String serverUrl;

        if (port != -1) {
            serverUrl = hostName + ":" + port;
        } else {
            serverUrl = hostName;
        }

        return new ApiResult(mResponseCode, mResponseMsg, mHeaderMap, mException, mJsonObj, apiName, serverUrl, elapsedTime);
    }

    private void disableConnectionReuseIfNecessary() {
    }

    /**
     * ConnectException extends SocketException, so it must be tested before SocketException or it
     * would be reported as 997. The codes 995 to 999 replace any HTTP status so the callback can
     * tell which failure happened, and mResponseMsg names the exception type.
     */
    private void handleException(Exception e) {
        e.printStackTrace();
        if (e instanceof SocketTimeoutException) {
            mResponseCode = 995;
            mResponseMsg = "SocketTimeoutException";
        } else if (e instanceof ConnectException) {
            mResponseCode = 996;
            mResponseMsg = "ConnectException";
        } else if (e instanceof SocketException) {
            mResponseCode = 997;
            mResponseMsg = "SocketException";
        } else if (e instanceof UnknownHostException) {
            mResponseCode = 998;
            mResponseMsg = "UnknownHostException";
        } else {
            mResponseCode = 999;
            mResponseMsg = "Exception";
        }

        mException = e;
        mJsonObj = null;
    }

}
