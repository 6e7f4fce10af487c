package com.application.yongbao.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.application.yongbao.R;
import com.application.yongbao.object.UrlInfo;
import com.application.yongbao.object.VersionInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

// 앱 전체에서 쓰는 저장 값과 공통 기능
public class Utility {

    private static final String TAG = "Utility";
    private static final String PREFERENCES_NAME = "yongbao";
    private static final String SESSION_ID = "session_id";
    private static final String LANGUAGE = "language";
    private static final String USER_ID = "user_id";
    private static final String BIOMETRIC_TOKEN = "biometric_token";
    private static final String NEVER_SHOW_BIOMETRIC = "never_show_biometric";
    private static final String NEVER_REMINDER = "never_reminder";
    private static final String NOTIFICATION_SECOND_DENY = "notification_second_deny";
    private static final String SECOND_DENY = "second_deny";
    private static final String API_SERVER = "api_server";
    private static final String AF_CODE = "af_code";
    private static final String AF_KEYWORD = "af_keyword";
    private static final String VERSION_URL = "version_url";                        // 문자열 리소스와 같은 이름
    private static final String AES_KEY = "yongbao-oz-1.35!";                       // 페이지 확인 문자열의 AES 키(16바이트)
    private static final String DECRYPT_FAIL = "\u0000";                            // 복호화 실패: 페이지 HTML에 나올 수 없는 값
    private static final int SHOW_LOG = 99;                                         // MainActivity의 SHOW_LOG 메시지

    private static VersionInfo mVersionInfo;                                        // 마지막으로 받은 버전 정보
    private static final List<UrlInfo> mUrlInfoList = new ArrayList<>();            // 응답한 서버(빠른 순)
    private static final List<UrlInfo> mFailUrlInfoList = new ArrayList<>();        // 응답하지 않은 서버

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    private static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    private static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    private static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getSessionId(Context context) {
        return getString(context, SESSION_ID, "");
    }

    public static void setSessionId(Context context, String sessionId) {
        setString(context, SESSION_ID, sessionId);
    }

    public static String getLanguage(Context context) {
        return getString(context, LANGUAGE, "");
    }

    public static void setLanguage(Context context, String language) {
        setString(context, LANGUAGE, language);
    }

    public static String getUserId(Context context) {
        return getString(context, USER_ID, "");
    }

    public static void setUserId(Context context, String userId) {
        setString(context, USER_ID, userId);
    }

    public static String getBiometricToken(Context context) {
        return getString(context, BIOMETRIC_TOKEN, "");
    }

    public static void setBiometricToken(Context context, String token) {
        setString(context, BIOMETRIC_TOKEN, token);
    }

    public static String getAfCode(Context context) {
        return getString(context, AF_CODE, "");
    }

    public static void setAfCode(Context context, String afCode) {
        setString(context, AF_CODE, afCode);
    }

    public static String getAfKeyword(Context context) {
        return getString(context, AF_KEYWORD, "");
    }

    public static void setAfKeyword(Context context, String afKeyword) {
        setString(context, AF_KEYWORD, afKeyword);
    }

    public static String getApiServer(Context context) {
        return getString(context, API_SERVER, null);
    }

    public static void setApiServer(Context context, String apiServer) {
        setString(context, API_SERVER, apiServer);
    }

    // 버전 정보 API 주소: 저장된 값이 있으면 그 값, 없으면 문자열 리소스
    public static String getVersionUrl(Context context) {
        return getString(context, VERSION_URL, context.getString(R.string.version_url));
    }

    public static boolean getNeverShowBiometricStatus(Context context) {
        return getBoolean(context, NEVER_SHOW_BIOMETRIC);
    }

    public static void setNeverShowBiometricStatus(Context context, boolean status) {
        setBoolean(context, NEVER_SHOW_BIOMETRIC, status);
    }

    public static boolean getNeverReminderStatus(Context context) {
        return getBoolean(context, NEVER_REMINDER);
    }

    public static void setNeverReminderStatus(Context context, boolean status) {
        setBoolean(context, NEVER_REMINDER, status);
    }

    public static boolean isNotificationSecondDeny(Context context) {
        return getBoolean(context, NOTIFICATION_SECOND_DENY);
    }

    public static void setNotificationSecondDeny(Context context, boolean isDeny) {
        setBoolean(context, NOTIFICATION_SECOND_DENY, isDeny);
    }

    public static boolean isSecondDeny(Context context) {
        return getBoolean(context, SECOND_DENY);
    }

    public static void setSecondDeny(Context context, boolean isDeny) {
        setBoolean(context, SECOND_DENY, isDeny);
    }

    public static VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    public static void setVersionInfo(VersionInfo versionInfo) {
        mVersionInfo = versionInfo;
    }

    public static List<UrlInfo> getUrlInfoList() {
        return mUrlInfoList;
    }

    public static List<UrlInfo> getFailUrlInfoList() {
        return mFailUrlInfoList;
    }

    // 서버 버전이 앱 버전보다 높으면 업데이트 필요(점으로 나눈 숫자를 차례로 비교)
    public static boolean isNeedUpdate(Context context) {
        if (mVersionInfo == null) {
            return false;
        }
        try {
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String[] app = appVersion.split("\\.");
            String[] server = mVersionInfo.getVersion().split("\\.");
            for (int i = 0; i < Math.max(app.length, server.length); i++) {
                int appPart = i < app.length ? Integer.parseInt(app[i].trim()) : 0;
                int serverPart = i < server.length ? Integer.parseInt(server[i].trim()) : 0;
                if (serverPart != appPart) {
                    return serverPart > appPart;
                }
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }

    // 도메인 목록(isDomain) 또는 IP 목록의 서버를 모두 테스트
    public static void testApiServer(ApiManager apiManager, boolean isDomain) {
        mUrlInfoList.clear();
        mFailUrlInfoList.clear();
        List<String> urls = isDomain ? mVersionInfo.getDomainList() : mVersionInfo.getIpList();
        for (String url : urls) {
            apiManager.testDomain(url);
        }
    }

    // 버전 정보의 extra(AES 암호화, Base64)를 복호화
    public static String decryptAES(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            String decrypted = new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), StandardCharsets.UTF_8);
            return decrypted.isEmpty() ? DECRYPT_FAIL : decrypted;
        } catch (Exception e) {
            Log.d(TAG, "decryptAES fail", e);
            return DECRYPT_FAIL;
        }
    }

    // MainActivity의 로그 화면에 한 줄 추가
    public static void showLog(Handler handler, String log) {
        Log.d(TAG, log);
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(SHOW_LOG);
        Bundle bundle = new Bundle();
        bundle.putString("show_log", log);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    // 저장된 언어를 액티비티 리소스에 적용(setContentView 전에 호출)
    public static void checkLanguage(Activity activity) {
        String language = getLanguage(activity);
        if (language.equals("")) {
            return;
        }
        Locale locale;
        switch (language) {
            case "cn":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "vn":
                locale = new Locale("vi");
                break;
            default:
                locale = new Locale(language);
                break;
        }
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
