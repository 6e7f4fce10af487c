/*
 * Parses the version-check response JSON; ApiManager builds it from a successful get_app_version
 * result and passes it to Utility.setVersionInfo. Every key except downloadAppDomain is required:
 * if one is missing, getString or getJSONArray throws JSONException, and ApiManager then reports
 * the version request as failed. The domain and IP arrays are copied into new string lists in
 * array order.
 */
package com.application.yongbao.object;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

// 포털의 버전 정보 응답
public class VersionInfo {

    private String mVersion;                                                        // 최신 앱 버전
    private String mForce;                                                          // 강제 업데이트 여부("1"이면 강제)
    private String mDownloadAppUrl;                                                 // 앱 다운로드 경로
    private String mDownloadAppDomain;                                              // 앱 다운로드 도메인(없으면 "")
    private String mExtra;                                                          // 페이지 확인용 문자열(AES 암호화, Base64)
    private List<String> mDomainList;                                               // 서버 도메인 목록
    private List<String> mIpList;                                                   // 서버 IP 목록

    public VersionInfo(JSONObject jsonObj) throws JSONException {
        this.mVersion = jsonObj.getString("version");
        this.mForce = jsonObj.getString("force");
        this.mDownloadAppUrl = jsonObj.getString("downloadAppUrl");
        // optString returns the fallback "" for an absent key, so a response without a download
        // domain still parses.
        this.mDownloadAppDomain = jsonObj.optString("downloadAppDomain", "");
        this.mExtra = jsonObj.getString("extra");
        this.mDomainList = toList(jsonObj.getJSONArray("domainList"));
        this.mIpList = toList(jsonObj.getJSONArray("ipList"));
    }

    /**
     * Builds a new list even for an empty array, so after a successful parse the domain and IP
     * getters return an empty list rather than null.
     */
    private static List<String> toList(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public String getVersion() {
        return mVersion;
    }

    public String getForce() {
        return mForce;
    }

    public String getDownloadAppUrl() {
        return mDownloadAppUrl;
    }

    public String getDownloadAppDomain() {
        return mDownloadAppDomain;
    }

    public String getExtra() {
        return mExtra;
    }

    public List<String> getDomainList() {
        return mDomainList;
    }

    public List<String> getIpList() {
        return mIpList;
    }
}
