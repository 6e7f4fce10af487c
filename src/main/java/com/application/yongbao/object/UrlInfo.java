package com.application.yongbao.object;

// 테스트한 서버 하나의 주소와 응답 시간
public class UrlInfo {

    private String mUrl;                                                            // 서버 주소(scheme://host:port)
    private long mElapsedTime;                                                      // 연결에 걸린 시간(ms), 실패하면 -1

    public UrlInfo(String url, long elapsedTime) {
        this.mUrl = url;
        this.mElapsedTime = elapsedTime;
    }

    public String getUrl() {
        return mUrl;
    }

    public long getElapsedTime() {
        return mElapsedTime;
    }
}
