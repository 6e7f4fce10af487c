/*
 * Wraps a web portal in a full-screen WebView and bridges its pages to native features. On the
 * first resume the login page loads while a hidden second WebView opens a DNS-over-HTTPS help
 * page, whose HTML is read back through a JavaScript bridge and polled until it reports a result.
 * During launch each finished page is checked for a marker taken from the version info; on a miss
 * the next domain in the URL list is tried, and after the last one the API server is tested once.
 * JSON messages from portal pages drive session keeping, language, biometric login, social sign-in
 * and affiliate data. Bridge callbacks arrive off the main thread, so they hand UI work to
 * mHandler or to mWebView.post.
 */
package com.application.yongbao;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.application.yongbao.object.UrlInfo;
import com.application.yongbao.object.VersionInfo;
import com.application.yongbao.util.AndroidBug5497Workaround;
import com.application.yongbao.util.ApiManager;
import com.application.yongbao.util.CustomCallBack;
import com.application.yongbao.util.KeepSessionService;
import com.application.yongbao.util.MovableFloatingActionButton;
import com.application.yongbao.util.NetworkReceiver;
import com.application.yongbao.util.Utility;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives ApiManager results through the CustomCallBack wired up in onCreate; onApiResult reacts
 * to the domain test and starts the marker check on the first domain.
 */
public class MainActivity extends FragmentActivity implements CustomCallBack.ApiCallback {
    private final String TAG = this.getClass().getSimpleName();
    private Context mContext;
    private WebView mWebView;
    /**
     * Zero-size WebView created in findViews that only loads the DNS-over-HTTPS check page; it is
     * taken out of the layout once the page reports Yes or No.
     */
    private WebView mDohWebView;
    private NetworkReceiver mNetworkReceiver;
    private ClipboardManager mClipboardManager;
    private ApiManager mApiManager;
    private AlertDialog mSetUpDialog;
    private AlertDialog mPermissionDialog;
    private AlertDialog mGameHallDialog;
    private AlertDialog mUpdateDialog;
    private GoogleSignInClient mGoogleSignInClient;
    private CallbackManager mCallbackManager;
    /**
     * Pending file-chooser callback from onShowFileChooser; every path that answers it (with URIs,
     * or null for cancel) clears it afterwards, so a later chooser request starts fresh.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    private BiometricManager mBiometricManager;
    private BiometricPrompt mBiometricPrompt;
    private BiometricPrompt.PromptInfo mPromptInfo;

    /**
     * The request codes are distinct so onActivityResult and onRequestPermissionsResult can tell
     * the flows apart; REQUEST_PERMISSION_NOTIFICATION doubles as the download notification id.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private final static int REQUEST_PERMISSION_CAMERA = 9999;
    private final static int REQUEST_PERMISSION_NOTIFICATION = 10001;
    private final static int RC_SIGN_IN = 9998;
    private KeepSessionService mKeepSessionService;
    /**
     * isServiceConnected holds between onServiceConnected and onServiceDisconnected; isBindService
     * keeps the bindService result so onDestroy unbinds only a binding that succeeded.
     */
    private boolean isServiceConnected, isBindService;
    /**
     * isCreate is true only from onCreate to the first onResume; isOpenByOneLink is set by a deep
     * link and consumed in onApiResult; isNeedCheckExtra stays true until the launch screen is
     * hidden, so only launch-time pages get the marker check.
     */
    private boolean isCreate, isOpenByOneLink, isDoh, isNeedCheckExtra;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires KeepSessionService's onBind to return its KeepSessionBinder.
            mKeepSessionService = ((KeepSessionService.KeepSessionBinder) service).getService();
            isServiceConnected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceConnected = false;
            // rebind so the session keeps being refreshed
            Intent i = new Intent(MainActivity.this, KeepSessionService.class);
            isBindService = bindService(i, mServiceConnection, BIND_AUTO_CREATE);
        }
    };

    private View mDecorView;
    /**
     * Immersive sticky mode hides the status and navigation bars and lays content out behind them;
     * it is applied again in onResume and whenever the bars come back.
     */
    private final int mUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private PercentRelativeLayout mLayout;
    private PercentRelativeLayout mLaunchLayout;
    private ProgressBar mLoadingBar;
    public TextView mLoadingText;
    private MovableFloatingActionButton mFab;
    private PercentRelativeLayout mLogLayout;
    private TextView mLogView;
    private Button mLogBtn;
    private LoginButton mFbBtn;

    /**
     * Message codes handled by mHandler; they are compared in its switch, so each must stay
     * unique.
     */
    private final int HIDE_LAUNCH_SCREEN = 0;
    private final int SET_MFAB_ALPHA = 1;
    private final int SET_LOADING_TEXT = 2;
    private final int LOAD_URL = 3;
    private final int CHECK_DOH = 4;
    private final int WAIT_CHECK_DOH = 5;
    /**
     * Delays in milliseconds: the floating button fades 3000 ms after it appears, and the
     * DNS-over-HTTPS page is polled every 500 ms.
     */
    private final static int MFAB_DELAY_TIME = 3000;
    private final static int DOH_DELAY_TIME = 500;
    private final int REMOVE_DOH_WEBVIEW = 6;
    private final static String CLOUDFLARE_URL = "https://1.1.1.1/help";
    private final static String LOGIN_URL = "https://portal.example/login";
    private final int SHOW_LOG = 99;
    private Uri mCapturedImageURI = null;

    /**
     * isClearHistory is set when a session id arrives and is consumed by the next onPageFinished;
     * isLoadError is only read and reset in onPageFinished.
     */
    private boolean isLoadError, isClearHistory;
    /**
     * Guards the fallback to the API server test so it runs at most once, whether reached from
     * showHTML or from a failed domain test.
     */
    private boolean isIp;
    /**
     * Index into Utility.getUrlInfoList() of the domain whose page is being checked for the
     * marker.
     */
    private int mDomainIndex;
    /**
     * True while the DNS-over-HTTPS result is still pending; checkSetUpStatus keeps waiting while
     * it is set.
     */
    private boolean isCheckDoh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.checkLanguage(this);
        setContentView(R.layout.activity_main);
        AndroidBug5497Workaround.assistActivity(this);
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ApiManager reports back through this callback object, which forwards results to
        // onApiResult.
        CustomCallBack callBack = new CustomCallBack();
        callBack.setApiCallback(this);
        mApiManager = new ApiManager(mContext, callBack);
        mApiManager.setHandler(mHandler);
        mNetworkReceiver = new NetworkReceiver(this);
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // initGoogleFb must run before findViews, since findViews registers the login button's
        // callback with the mCallbackManager created here.
        initGoogleFb();
        findViews();

        // The deep-link subscription is made before the first resume so a deep link can set
        // isOpenByOneLink before the domain test result arrives.
        setOneLink();
        setBiometric();
        checkNotificationPermission();
        isCreate = true;
        isNeedCheckExtra = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // WebView timers are paused for the whole process in onPause, so they are resumed here to
        // keep the calls paired.
        mWebView.resumeTimers();
        mWebView.onResume();
        mDecorView.setSystemUiVisibility(mUiOptions);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on each resume and unregistered in onPause, so registrations stay balanced.
        registerReceiver(mNetworkReceiver, intentFilter);

        // Only on the first resume after onCreate: the login page loads and the launch screen is
        // hidden after 1500 ms even if no page has finished by then.
        if (isCreate) {
            loadUrl(LOGIN_URL);
            mHandler.sendEmptyMessageDelayed(HIDE_LAUNCH_SCREEN, 1500);
        }
        // The DNS-over-HTTPS page is reloaded on every resume, even after its WebView has been
        // removed from the layout.
        mDohWebView.loadUrl(CLOUDFLARE_URL);
        // Clears the flag only after both first-resume checks have read it.
        if (isCreate) {
            isCreate = !isCreate;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onPause();
        mWebView.pauseTimers();
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
        }
        // Cancels any open biometric prompt so it does not stay up while the activity is in the
        // background.
        if (mBiometricPrompt != null) {
            mBiometricPrompt.cancelAuthentication();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped before the WebViews are destroyed, so delayed messages such
        // as CHECK_DOH or WAIT_CHECK_DOH never reach a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        mWebView.destroy();
        mWebView = null;
        mDohWebView.destroy();
        if (isBindService) {
            isBindService = false;
            unbindService(mServiceConnection);
        }
        if (mBiometricPrompt != null) {
            mBiometricPrompt.cancelAuthentication();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is unlocked once the launch screen goes, so the movable button is put back
        // in place when the configuration changes.
        mFab.resetPosition();
    }

    /**
     * Built without an explicit Looper, so it uses the looper of the thread creating the activity,
     * the main thread; bridge threads post here to touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HIDE_LAUNCH_SCREEN:
                    // Stops the marker check for later pages once the launch screen is hidden;
                    // HIDE_LAUNCH_SCREEN may arrive many times and each step below is guarded.
                    isNeedCheckExtra = false;
                    if(mLaunchLayout.isShown()) {
                        mLaunchLayout.setVisibility(View.GONE);
                        // Portrait is only forced while the launch screen shows.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    // First time only: shows the button opaque and schedules the faded look;
                    // removeMessages keeps a single pending fade.
                    if (!mFab.isShown()) {
                        mFab.setImageResource(R.mipmap.icon_home_fab);
                        mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_bg_color)));
                        mHandler.removeMessages(SET_MFAB_ALPHA);
                        mHandler.sendEmptyMessageDelayed(SET_MFAB_ALPHA, MFAB_DELAY_TIME);
                        mFab.setVisibility(View.VISIBLE);
                    }
                    if(Utility.isNeedUpdate(mContext)) {
                        showUpdateDialog(Utility.getVersionInfo());
                    }
                    break;
                case SET_MFAB_ALPHA:
                    mFab.setImageResource(R.mipmap.icon_home_fab_a);
                    mFab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.mfab_alpha_bg_color)));
                    break;
                case SET_LOADING_TEXT:
                    mLoadingText.isShown();
                    break;
                case LOAD_URL:
                    String url = (String) msg.obj;
                    loadUrl(url);
                    break;
                // Re-injects the script that hands the page HTML to HTMLOUT.showSource, which
                // calls checkDohStatus again, so polling continues until the page reports a
                // result.
                case CHECK_DOH:
                    mDohWebView.loadUrl("javascript:window.HTMLOUT.showSource('<head>'+ " +
                            "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                    break;
                // Repeats the setup check; checkSetUpStatus reschedules this message while the
                // check is pending.
                case WAIT_CHECK_DOH:
                    checkSetUpStatus();
                    break;
                case REMOVE_DOH_WEBVIEW:
                    mLayout.removeView(mDohWebView);
                    break;
                // Log lines arrive in the bundle under the key "show_log" and are only appended
                // while the log view is visible.
                case SHOW_LOG:
                    Bundle bundle = msg.getData();
                    String log = bundle.getString("show_log");
                    if(mLogView.isShown()) {
                        mLogView.append(log + "\n");
                    }
                    break;
            }
            // Every message is reported as handled.
            return true;
        }
    });

    /**
     * Exposed to the main WebView as "JsToNative"; WebView calls these methods on a background
     * thread, not the UI thread.
     */
    private final class JsToNativeInterface{
        @JavascriptInterface
        public void copyToNative(String value) {
            copyToClipboard(value);
        }

        @JavascriptInterface
        public void sendToNative(String value) {
            // Posted to the UI thread because mWebView.getUrl and the view and dialog work below
            // must run there.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Messages from pages outside the portal hosts are ignored entirely.
                    if(!isPortalPage(mWebView.getUrl())) {
                        return;
                    }
                    String lang = "cn";
                    try {
                        // A string that is not JSON throws here and the whole message is dropped;
                        // otherwise each key below is handled on its own, so one message can carry
                        // several commands.
                        JSONObject jsonObject = new JSONObject(value);
                        if(value.contains("sessionId") && jsonObject.has("sessionId")) {
                            String sessionId = jsonObject.getString("sessionId");
                            // An empty session id is ignored; a non-empty one marks history to be
                            // cleared on the next finished page and starts session keeping, either
                            // directly on a connected service or by binding to it first.
                            if(!sessionId.equals("")) {
                                isClearHistory = true;
                                Utility.setSessionId(MainActivity.this, sessionId);
                                if(isServiceConnected) {
                                    if(!mKeepSessionService.isKeepSession) {
                                        mKeepSessionService.keepSession();
                                    }
                                } else {
                                    Intent i = new Intent(MainActivity.this, KeepSessionService.class);
                                    isBindService = bindService(i, mServiceConnection, BIND_AUTO_CREATE);
                                }
                            }
                        }
                        if(value.contains("versionId") && jsonObject.has("versionId")) {
                            String versionId = jsonObject.getString("versionId");
                            sendVersionToJs(versionId);
                        }
                        // Known codes map to themselves and unknown ones pass through, so lang
                        // always equals the sent value. Example: stored "" and "en" sent, it is
                        // stored without a restart; stored "cn" and "en" sent, it is stored and
                        // the activity is recreated.
                        if(value.contains("lang") && jsonObject.has("lang")) {
                            String language = jsonObject.getString("lang");
                            if(language.equals("en")) {
                                lang = "en";
                            } else if(language.equals("cn")) {
                                lang = "cn";
                            } else if(language.equals("vn")) {
                                lang = "vn";
                            } else {
                                lang = language;
                            }
                            if(Utility.getLanguage(mContext).equals("")) {
                                Utility.setLanguage(mContext, lang);
                            } else if(!lang.equals(Utility.getLanguage(mContext))) {
                                Utility.setLanguage(mContext, lang);
                                recreate();
                            }
                        }
                        // A direct URL is loaded through reloadWebView, where the value "home"
                        // means the API server root.
                        if(value.contains("directUrl") && jsonObject.has("directUrl")) {
                            String url = jsonObject.getString("directUrl");
                            reloadWebView(url);
                        }
                        // A different user id clears the stored biometric token and the never-ask
                        // flag, so the new user is not offered the previous user's biometric
                        // login.
                        if(value.contains("userId") && jsonObject.has("userId")) {
                            String userId = jsonObject.getString("userId");
                            if(!userId.equals(Utility.getUserId(mContext))) {
                                Utility.setNeverShowBiometricStatus(mContext, false);
                                Utility.setBiometricToken(mContext, "");
                            }
                            Utility.setUserId(mContext, userId);
                        }
                        // bioLogin "1" shows the page's biometric button and opens the prompt, but
                        // only when the device can authenticate and a token is stored; success
                        // leads to biometricLogin.
                        if (value.contains("bioLogin") && jsonObject.has("bioLogin")){
                            String bioLogin = jsonObject.getString("bioLogin");
                            if(bioLogin.equals("1")) {
                                if (mBiometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                                    String id = Utility.getBiometricToken(mContext);
                                    if(!id.equals("")) {
                                        showBiometricLogin();
                                        startBiometricAuth();
                                    }
                                }
                            }
                        }
                        // checkBio "1" asks the page to offer biometric sign-up when no token is
                        // stored and the user has not chosen never to be asked.
                        if (value.contains("checkBio") && jsonObject.has("checkBio")){
                            String checkBio = jsonObject.getString("checkBio");
                            if(checkBio.equals("1")) {
                                if (mBiometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                                    if(Utility.getBiometricToken(mContext).equals("")) {
                                        if(!Utility.getNeverShowBiometricStatus(mContext)) {
                                            showBiometricAlert();
                                        }
                                    }
                                }
                            }
                        }
                        // Reports device support to the page whatever the answer is.
                        if(value.contains("checkDeviceSupportBio") && jsonObject.has("checkDeviceSupportBio")) {
                            String supportBio = jsonObject.getString("checkDeviceSupportBio");
                            if(supportBio.equals("1")) {
                                setBiometricSupportStatus();
                            }
                        }
                        if (value.contains("dontAskBio") && jsonObject.has("dontAskBio")){
                            String dontAskBio = jsonObject.getString("dontAskBio");
                            if(dontAskBio.equals("1")) {
                                if (mBiometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                                    Utility.setNeverShowBiometricStatus(mContext, true);
                                }
                            }
                        }
                        // Sends the stored token, which may be empty, back to the page.
                        if(value.contains("checkBioForManualRegister") && jsonObject.has("checkBioForManualRegister")) {
                            String checkBioForManual = jsonObject.getString("checkBioForManualRegister");
                            if(checkBioForManual.equals("1")) {
                                if (mBiometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                                    setBiometricStatus();
                                }
                            }
                        }
                        if(value.contains("registerBio") && jsonObject.has("registerBio")) {
                            String registerBio = jsonObject.getString("registerBio");
                            if(registerBio.equals("1")) {
                                if (mBiometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                                    registerBiometric();
                                }
                            }
                        }
                        // Clearing the token also clears the never-ask flag, so the user can be
                        // offered biometric sign-up again.
                        if(value.contains("resetToken") && jsonObject.has("resetToken")) {
                            String resetToken = jsonObject.getString("resetToken");
                            if(resetToken.equals("1")) {
                                if (mBiometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                                    Utility.setNeverShowBiometricStatus(mContext, false);
                                    Utility.setBiometricToken(mContext, "");
                                }
                            }
                        }
                        // accountPlatform is read with getString, so a message with accountAction
                        // but no platform throws, and the keys after it, such as webState, are
                        // skipped; unknown actions or platforms do nothing.
                        if (value.contains("accountAction") && jsonObject.has("accountAction")) {
                            String accountAction = jsonObject.getString("accountAction");
                            String platform = jsonObject.getString("accountPlatform");
                            switch (accountAction){
                                case "signIn":
                                    switch (platform){
                                        case "google":
                                            googleSignIn();
                                            break;
                                        case "facebook":
                                            fbSignIn();
                                            break;
                                    }
                                    break;
                                case "signOut":
                                    switch (platform){
                                        case "google":
                                            googleSignOut();
                                            break;
                                        case "facebook":
                                            fbSignOut();
                                            break;
                                    }
                                    break;
                            }
                        }
                        // Only the "appInit" state has an action: the stored affiliate code and
                        // keyword are sent to the page.
                        if(value.contains("webState") && jsonObject.has("webState")) {
                            String status = jsonObject.getString("webState");
                            switch (status) {
                                case "appInit":
                                    sendAfInfo();
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Exposed as "HTMLOUT" on both WebViews: showSource serves the DNS-over-HTTPS page and
     * showHTML the launch-time marker check on the main page; both run on a background thread.
     */
    private final class JSInterface {
        @JavascriptInterface
        public void showSource(String html) {
            checkDohStatus(html);
        }

        @JavascriptInterface
        public void showHTML(String html) {
            // The marker comes from the decrypted extra field of the version info; if the page
            // HTML contains it, the current domain becomes the API server and the launch screen is
            // hidden.
            String extra =  Utility.decryptAES(Utility.getVersionInfo().getExtra());
            int domainSize = Utility.getUrlInfoList().size();
            if(html.contains(extra)) {
                Utility.showLog(mHandler, "Hijack success");
                Utility.setApiServer(mContext, Utility.getUrlInfoList().get(mDomainIndex).getUrl());
                mHandler.sendEmptyMessage(HIDE_LAUNCH_SCREEN);
            } else {
                Utility.showLog(mHandler, "Hijack fail");
                // Example with three domains: a miss on index 0 loads index 1 through LOAD_URL;
                // after a miss on index 2 the index becomes 3, equal to the size, and the one-time
                // API server test starts.
                mDomainIndex++;
                if(mDomainIndex < domainSize) {
                    String url = Utility.getUrlInfoList().get(mDomainIndex).getUrl();
                    Message msg = new Message();
                    msg.obj = url;
                    msg.what = LOAD_URL;
                    mHandler.sendMessage(msg);
                } else {
                    if(!isIp) {
                        isIp = true;
                        Utility.showLog(mHandler, "Hijack fail test ip");
                        // Sent before the server test so polling starts and the setup dialog can
                        // appear once the DNS-over-HTTPS result is known.
                        mHandler.sendEmptyMessage(WAIT_CHECK_DOH);
                        Utility.testApiServer(mApiManager, false);
                    }
                }
            }
        }
    }

    /**
     * Requests an ID token for the web client id, which onActivityResult hands to the page, plus
     * the account email; the Facebook callback manager is shared with the login button and
     * onActivityResult.
     */
    private void initGoogleFb() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mCallbackManager = CallbackManager.Factory.create();
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void findViews() {
        mLayout = findViewById(R.id.layout);
        mLaunchLayout = findViewById(R.id.launch_layout);
        View logoView = findViewById(R.id.logo_view);
        if(logoView != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
            logoView.startAnimation(animation);
        }
        mLoadingBar = findViewById(R.id.loading_bar);
        mLoadingText = findViewById(R.id.loading_text);
        TextView versionText = findViewById(R.id.version_text);
        // The version "1.35" also appears in getHeader, sendVersionToJs and the game hall dialog,
        // so all must change together.
        versionText.setText("1.35");

        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Two bridge objects under separate names: "HTMLOUT" returns page HTML, "JsToNative"
        // carries clipboard and command messages.
        mWebView.addJavascriptInterface(new JSInterface(), "HTMLOUT");
        mWebView.addJavascriptInterface(new JsToNativeInterface(), "JsToNative");
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setBackgroundColor(Color.WHITE);
        // Consuming long clicks blocks the WebView's default text selection and context menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // data: URLs are decoded and written locally; any other URL is queued with the
                // system download manager into the public Downloads folder under a name guessed
                // from the URL, disposition and MIME type.
                if(url.startsWith("data:")){
                    saveFileFromBase64Url(url);
                }else {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // iOS install links are swallowed; mailto links open the mail composer through
                // ACTION_SENDTO.
                if(url.startsWith("itms-services://")){
                    return true;
                }else if(url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    mContext.startActivity(intent);
                    return true;
                }else if (url.contains("openurl")) {
                    Uri myUri = Uri.parse(url);
                    if (myUri.getQueryParameterNames().contains("op")) {
                        String parameter = myUri.getQueryParameter("op");
                        if (parameter.equals("openurl")) {
                            setCookie(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    }
                }
                // Facebook pages open in an external app or browser.
                if(url.startsWith("https://www.facebook.com")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return true;
                } else if (url.startsWith("tg:") || url.startsWith("https://t.me")) {
                    Intent launchIntent;
                    if(!Utility.isAppInstalled(mContext, "org.telegram.messenger")) {
                        try {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.telegram.messenger"));
                        } catch (ActivityNotFoundException anfe) {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger"));
                        }
                    } else {
                        if(!Utility.isAppEnabled(mContext, "org.telegram.messenger")) {
                            try {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.telegram.messenger"));
                            } catch (ActivityNotFoundException anfe) {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.telegram.messenger"));
                            }
                        } else {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            launchIntent.setPackage("org.telegram.messenger");
                        }
                    }
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(launchIntent);
                    return true;
                } else if (url.startsWith("whatsapp:")) {
                    Intent launchIntent;
                    if(!Utility.isAppInstalled(mContext, "com.whatsapp")) {
                        try {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                        } catch (ActivityNotFoundException anfe) {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                        }
                    } else {
                        if(!Utility.isAppEnabled(mContext, "com.whatsapp")) {
                            try {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"));
                            } catch (ActivityNotFoundException anfe) {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                            }
                        } else {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            launchIntent.setPackage("com.whatsapp");
                        }
                    }
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(launchIntent);
                    return true;
                } else if (url.startsWith("gcash:")) {
                    Intent launchIntent;
                    if(!Utility.isAppInstalled(mContext, "com.globe.gcash.android")) {
                        try {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.globe.gcash.android"));
                        } catch (ActivityNotFoundException anfe) {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.globe.gcash.android"));
                        }
                    } else {
                        if(!Utility.isAppEnabled(mContext, "com.globe.gcash.android")) {
                            try {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.globe.gcash.android"));
                            } catch (ActivityNotFoundException anfe) {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.globe.gcash.android"));
                            }
                        } else {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                    }
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(launchIntent);
                    return true;
                } else if(url.startsWith("paytmmp:")) {
                    Intent launchIntent;
                    if(!Utility.isAppInstalled(mContext, "net.one97.paytm")) {
                        try {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.one97.paytm"));
                        } catch (ActivityNotFoundException anfe) {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.one97.paytm"));
                        }
                    } else {
                        if(!Utility.isAppEnabled(mContext, "net.one97.paytm")) {
                            try {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.one97.paytm"));
                            } catch (ActivityNotFoundException anfe) {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=net.one97.paytm"));
                            }
                        } else {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                    }
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(launchIntent);
                    return true;
                } else if(url.startsWith("gpay:")) {
                    Intent launchIntent;
                    if(!Utility.isAppInstalled(mContext, "com.google.android.apps.nbu.paisa.user")) {
                        try {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.nbu.paisa.user"));
                        } catch (ActivityNotFoundException anfe) {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.nbu.paisa.user"));
                        }
                    } else {
                        if(!Utility.isAppEnabled(mContext, "com.google.android.apps.nbu.paisa.user")) {
                            try {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.nbu.paisa.user"));
                            } catch (ActivityNotFoundException anfe) {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.nbu.paisa.user"));
                            }
                        } else {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                    }
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(launchIntent);
                    return true;
                } else if(url.startsWith("phonepe:")) {
                    Intent launchIntent;
                    if(!Utility.isAppInstalled(mContext, "com.phonepe.app")) {
                        try {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.phonepe.app"));
                        } catch (ActivityNotFoundException anfe) {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.phonepe.app"));
                        }
                    } else {
                        if(!Utility.isAppEnabled(mContext, "com.phonepe.app")) {
                            try {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.phonepe.app"));
                            } catch (ActivityNotFoundException anfe) {
                                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.phonepe.app"));
                            }
                        } else {
                            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                    }
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(launchIntent);
                    return true;
                } else if(url.startsWith("upi:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(mContext,
                                "No UPI app found. Please install one to proceed.",
                                Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Any other URL is left to the default handling, so the WebView loads it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each finished page hides the launch screen; after the first time the handler's
                // guards make this a no-op.
                mHandler.sendEmptyMessage(HIDE_LAUNCH_SCREEN);
                setCookie(url);
                // After a session id arrives the next page becomes the history root, so Back
                // cannot return to the login page; the API server's index.jsp is always treated as
                // a root too.
                if(isClearHistory) {
                    isClearHistory = false;
                    mWebView.clearHistory();
                }
                if (url.contains(Utility.getApiServer(mContext) + "/index.jsp")) {
                    mWebView.clearHistory();
                }
                if(isLoadError) {
                    isLoadError = false;
                } else {
                    // The WebView is made visible unless the load was flagged as an error, in
                    // which case only the flag is reset.
                    if(!mWebView.isShown()) {
                        mWebView.setVisibility(View.VISIBLE);
                    }
                }
                // During launch the page HTML, wrapped in a head tag, is sent to HTMLOUT.showHTML
                // for the marker check.
                if(isNeedCheckExtra) {
                    mWebView.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+ " +
                            "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Load errors also hide the launch screen so the user is not left on the splash.
                mHandler.sendEmptyMessage(HIDE_LAUNCH_SCREEN);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error on the main WebView cancels the load without a prompt.
                handler.cancel();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public Bitmap getDefaultVideoPoster() {
                // Returns a blank 10 by 10 bitmap instead of the platform's default video poster.
                return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(mLoadingBar.isShown()) {
                    mLoadingBar.setProgress(newProgress);
                }
                mLoadingText.isShown();
                // The launch screen is hidden once a page is half loaded, before onPageFinished.
                if(newProgress >= 50) {
                    mHandler.sendEmptyMessage(HIDE_LAUNCH_SCREEN);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Keeps the callback and returns true, committing to answer it later from the
                // permission flow or onActivityResult.
                mUploadMessage = filePathCallback;
                checkPermission();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // zero-sized helper view used to check DNS-over-HTTPS status
        mDohWebView = new WebView(this);
        // Added to the layout before its percent sizes are set, because the layout params only
        // exist once the view has a parent; both percents are then set to zero.
        mLayout.addView(mDohWebView);
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) mDohWebView.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo info = params.getPercentLayoutInfo();
        info.heightPercent = 0;
        info.widthPercent = 0;
        mDohWebView.getSettings().setJavaScriptEnabled(true);
        mDohWebView.getSettings().setDomStorageEnabled(true);
        mDohWebView.getSettings().setUseWideViewPort(true);
        mDohWebView.getSettings().setLoadWithOverviewMode(true);
        mDohWebView.getSettings().setSupportZoom(true);
        mDohWebView.getSettings().setBuiltInZoomControls(true);
        mDohWebView.getSettings().setDisplayZoomControls(false);
        // Only "HTMLOUT" is exposed here, so this view can report HTML but cannot send commands.
        mDohWebView.addJavascriptInterface(new JSInterface(), "HTMLOUT");
        mDohWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Static setting for all WebViews in the app: remote debugging is on only for debuggable
        // builds.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        mDohWebView.setBackgroundColor(Color.WHITE);
        mDohWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        mDohWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setCookie(url);
                // Marks the check as pending and resets the result, then injects the script that
                // passes the HTML to showSource.
                isCheckDoh = true;
                isDoh = false;
                mDohWebView.loadUrl("javascript:window.HTMLOUT.showSource('<head>'+ " +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // Both buttons cancel the load; the dialog only tells the user about the
                // certificate error.
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
                dialog.setMessage(R.string.ssl_error_message);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        handler.cancel();
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog sslErrorDialog = dialog.create();
                sslErrorDialog.show();
            }
        });

        initLogLayout();
        // The floating button opens the dialog that can reload the portal home.
        mFab = findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGameHallDialog();
            }
        });

        mFbBtn = findViewById(R.id.fb_btn);
        // The Facebook login button stays hidden; fbSignIn clicks it, onActivityResult forwards
        // the result through mCallbackManager, and a successful token is passed to the page.
        mFbBtn.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                String token = loginResult.getAccessToken().getToken();
                sendPlatformToken(token, "facebook");
            }

            @Override
            public void onCancel() { }

            @Override
            public void onError(@NonNull FacebookException error) {
                error.printStackTrace();
            }
        });

        // Third-party cookies are allowed only for the main WebView.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        mDecorView = getWindow().getDecorView();
        mDecorView.setSystemUiVisibility(mUiOptions);
        mDecorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // When the system bars come back, shown by the fullscreen flag being
                        // cleared, immersive mode is applied again.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            mDecorView.setSystemUiVisibility(mUiOptions);
                        }
                    }
                });
    }

    /**
     * Expects a URL like "data:image/png;base64,AAAA": the type is the text between the first "/"
     * and the first ";" ("png"), the file name is the current milliseconds plus ".png", and
     * everything after the first comma is decoded as Base64.
     */
    private void saveFileFromBase64Url(String url )
    {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String type = url.substring( url.indexOf( "/" ) + 1, url.indexOf( ";" ) );
        String name = System.currentTimeMillis() + "." + type;
        File file = new File(folder, name);
        try {
            if (!folder.exists())
                folder.mkdirs();
            if (!file.exists()) {
                file.createNewFile();
            }
            String base64EncodedString = url.substring(url.indexOf(",") + 1);
            byte decodedBytes[] = Base64.decode(base64EncodedString, Base64.DEFAULT);
            try (OutputStream os = new FileOutputStream(file)) {
                os.write(decodedBytes);
            }
            // The media scan makes the file visible to gallery and file apps; its completion
            // callback does nothing.
            MediaScannerConnection.scanFile(
                    this,
                    new String[]{file.toString()},
                    null,
                    (path, uri) -> {

                    }
            );
            // The notification is sent only when notification permission is granted; the toast
            // always appears.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                sendDownloadNotification();
            }
            Toast.makeText(mContext, getString(R.string.file_download_message), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            //Here we catch any exception to avoid crash
            Log.d("Swing", "Error writing:" + file, e);
        }
    }

    /**
     * The log panel is closed with its own button; log lines come in through the SHOW_LOG message.
     */
    private void initLogLayout() {
        mLogLayout = findViewById(R.id.log_layout);
        mLogView = findViewById(R.id.log_view);
        mLogView.setMovementMethod(new ScrollingMovementMethod());
        mLogBtn = findViewById(R.id.log_btn);
        mLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts a notification that opens the system downloads list; the PendingIntent is immutable
     * and the notification clears when tapped.
     */
    private void sendDownloadNotification() {
        Intent targetIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                targetIntent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.application.yongbao.oz")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(getString(R.string.file_download_message))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // From Android O a notification needs a channel, so one with the same id as the builder's
        // is created before posting; creating it again later is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "com.application.yongbao.oz";
            NotificationChannel channel = new NotificationChannel(id, "Notify", NotificationManager
                    .IMPORTANCE_DEFAULT);
            channel.setDescription("Notify Description");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id is fixed, so each new download notification replaces the previous one.
        notificationManager.notify(REQUEST_PERMISSION_NOTIFICATION, notificationBuilder.build());
    }

    /**
     * Asks at most twice. Example: first launch, no rationale and the flag false, so it asks;
     * after a denial the rationale is true, so the flag is set and it asks again; after a second
     * denial the rationale is false and the flag is true, so it stays silent. A later grant clears
     * the flag.
     */
    private void checkNotificationPermission() {
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED) {
            if(Utility.isNotificationSecondDeny(mContext)) {
                Utility.setNotificationSecondDeny(mContext, false);
            }
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.POST_NOTIFICATIONS)) {
            Utility.setNotificationSecondDeny(mContext, true);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSION_NOTIFICATION);
        } else {
            if(!Utility.isNotificationSecondDeny(mContext)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PERMISSION_NOTIFICATION);
            }
        }
    }

    /**
     * Same two-step pattern for the camera; when the user has denied twice, the pending chooser is
     * answered with null and a dialog pointing to app settings is shown instead of asking again.
     */
    private void checkPermission() {
        if(ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            if(Utility.isSecondDeny(mContext)) {
                Utility.setSecondDeny(mContext, false);
            }
            openImageChooserActivity();
        } else {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                Utility.setSecondDeny(mContext, true);
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            } else {
                if(Utility.isSecondDeny(mContext)) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    showPermissionDialog();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                }
            }
        }
    }

    private void openImageChooserActivity() {
        // The capture target lives in a CameraFolder under the public Pictures folder; the file is
        // not created here, only its path.
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "CameraFolder");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }

        File file = new File(imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        // The URI is kept in mCapturedImageURI so handleActivityResult can return it when the
        // camera was used instead of the picker.
        mCapturedImageURI = FileProvider.getUriForFile(this, "com.application.yongbao.oz", file);

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");

        // The chooser shows content pickers for images, with the camera capture added as an extra
        // first option.
        Intent chooserIntent = Intent.createChooser(i, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * For a found deep link, stores its value and the optional deep_link_sub1 keyword, and sets
     * isOpenByOneLink so the first domain load gets an affiliate path; a JSON error is rethrown
     * unchecked.
     */
    private void setOneLink() {
        AppsFlyerLib.getInstance().subscribeForDeepLink(deepLinkResult -> {
            DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
            if (dlStatus == DeepLinkResult.Status.FOUND) {
                DeepLink deepLinkObj = deepLinkResult.getDeepLink();
                String linkValue = deepLinkObj.getDeepLinkValue();
                JSONObject result = deepLinkObj.getClickEvent();
                String keyword = "";
                if (result.has("deep_link_sub1")) {
                    try {
                        keyword = result.getString("deep_link_sub1");
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                isOpenByOneLink = true;
                Utility.setAfCode(mContext, linkValue);
                Utility.setAfKeyword(mContext, keyword);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setBiometric() {
        // Callbacks run on the main executor, so they can touch views and the WebView directly.
        Executor executor = ContextCompat.getMainExecutor(this);
        mBiometricManager = BiometricManager.from(this);
        mBiometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Every error, including a user cancel, shows the library's message as a toast.
                Toast.makeText(mContext, errString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                biometricLogin();
            }

            @Override
            public void onAuthenticationFailed() {
                // A failed match does nothing here; the prompt stays open for another try.
                super.onAuthenticationFailed();
            }
        });

        // A negative button text is needed because device-credential fallback is not allowed in
        // this prompt.
        mPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(android.R.string.dialog_alert_title))
                .setNegativeButtonText(getString(android.R.string.cancel))
                .build();
    }

    private void startBiometricAuth() {
        mBiometricPrompt.authenticate(mPromptInfo);
    }

    private void sendVersionToJs(String id) {
        // Appends the version to the page element with the given id, using jQuery loaded by the
        // page.
        mWebView.loadUrl("javascript:jQuery('#"+id+"').append('1.35');");
    }

    private void setCookie(String url) {
        // Flushing writes cookies to persistent storage so they outlast the process; the url
        // argument is not read.
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().flush();
    }

    public void reloadWebView(String url) {
        // With no API server stored yet, a version fetch runs instead of any load; "home" loads
        // the API server root, and any other value is loaded with the cache cleared and the app
        // header.
        if(Utility.getApiServer(mContext) == null) {
            mApiManager.getVersion(true);
        } else {
            if(url.equals("home")) {
                loadUrl(Utility.getApiServer(mContext));
            } else {
                mWebView.clearCache(true);
                mWebView.loadUrl(url, getHeader());
            }
        }
    }

    // only the portal's own pages (the login page, the API server, the checked domains) may use the bridge
    private boolean isPortalPage(String url) {
        String host = Uri.parse(String.valueOf(url)).getHost();
        if(host == null) {
            return false;
        }
        boolean isPortal = host.equals(Uri.parse(LOGIN_URL).getHost())
                || host.equals(Uri.parse(String.valueOf(Utility.getApiServer(mContext))).getHost());
        // Every checked domain is compared; |= keeps an earlier match.
        for(UrlInfo urlInfo : Utility.getUrlInfoList()) {
            isPortal |= host.equals(Uri.parse(urlInfo.getUrl()).getHost());
        }
        return isPortal;
    }

    /**
     * Every load made through loadUrl or reloadWebView carries this header naming the platform and
     * version.
     */
    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("App-Name", "Android-oz-1.35");
        return header;
    }

    private void loadUrl(String url) {
        // Clearing the cache before each load makes every page come from the network rather than
        // stale copies.
        mWebView.clearCache(true);
        mWebView.loadUrl(url,getHeader());
    }

    private void checkDohStatus(String html) {
        // Matches the status cell of the help page. "Checking..." schedules another read 500 ms
        // later; "Yes" or "No" ends the check, records the result and removes the view. HTML with
        // none of these leaves isCheckDoh set, so checkSetUpStatus keeps waiting.
        if (html.contains("<td data-ref=\"isDoh\">Checking...</td>") ) {
            mHandler.sendEmptyMessageDelayed(CHECK_DOH, DOH_DELAY_TIME);
        } else if (html.contains("<td data-ref=\"isDoh\" class=\"resolved\">Yes</td>")) {
            isCheckDoh = false;
            isDoh = true;
            mHandler.sendEmptyMessage(REMOVE_DOH_WEBVIEW);
        } else if (html.contains("<td data-ref=\"isDoh\" class=\"resolved\">No</td>")) {
            isCheckDoh = false;
            isDoh = false;
            mHandler.sendEmptyMessage(REMOVE_DOH_WEBVIEW);
        }
    }

    private void checkSetUpStatus() {
        // While the check is pending it reschedules itself every 500 ms, and removeMessages keeps
        // only one pending copy; once resolved with no DNS-over-HTTPS, the setup dialog appears
        // unless the user chose never to be reminded.
        if(isCheckDoh) {
            mHandler.removeMessages(WAIT_CHECK_DOH);
            mHandler.sendEmptyMessageDelayed(WAIT_CHECK_DOH, DOH_DELAY_TIME);
        } else {
            if (!isDoh) {
                if(!Utility.getNeverReminderStatus(mContext)) {
                    showSetUpDialog();
                }
            }
        }
    }

    private void copyToClipboard(String value) {
        // Copies the text as plain text with an empty label.
        ClipData clip = ClipData.newPlainText("", value);
        mClipboardManager.setPrimaryClip(clip);
    }

    private void showBiometricLogin() {
        // The page's biometric button is shown by its own LoginHandler; the script's result is
        // ignored, as in the other page calls below.
        mWebView.evaluateJavascript("javascript:LoginHandler.showBioLoginButton()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    private void showBiometricAlert() {
        mWebView.evaluateJavascript("javascript:FE.DialogHandler.showBioAskPopup()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    private void setBiometricSupportStatus() {
        String status;
        if(mBiometricManager.canAuthenticate(BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
            status = "true";
        } else {
            status = "false";
        }
        // The support flag is passed as the string "true" or "false", not as a boolean.
        mWebView.evaluateJavascript("javascript:FE.MemberMenuHandler.isDeviceSupportBiometric('"+status+"')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    private void setBiometricStatus() {
        String token = Utility.getBiometricToken(mContext);
        mWebView.evaluateJavascript("javascript:FE.BiometricHandler.getCurrentBioToken('"+token+"')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    private void registerBiometric() {
        // The result arrives as the JSON form of the value the page returns; a bioToken is stored
        // only when status is "200", and a result that is not a JSON object is logged and ignored.
        mWebView.evaluateJavascript("javascript:FE.BiometricHandler.registerBioLogin()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    if(jsonObject.has("status")) {
                        String status = jsonObject.getString("status");
                        if(status.equals("200")) {
                            if(jsonObject.has("bioToken")) {
                                String id = jsonObject.getString("bioToken");
                                Utility.setBiometricToken(mContext, id);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void biometricLogin() {
        String userId = Utility.getUserId(mContext);
        String biometricToken = Utility.getBiometricToken(mContext);
        // The user id and token stored by sendToNative and registerBiometric are passed to the
        // page's biometric login.
        mWebView.evaluateJavascript("javascript:LoginHandler.handleBioLogin('"+userId+"', '"+biometricToken+"')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    private void sendPlatformToken(String token, String platform) {
        // Passes a Google ID token or a Facebook access token to the page with the platform name.
        mWebView.evaluateJavascript("javascript:window['FE'].ThirdPartyLoginHandler.getToken('"+token+"', '"+platform+"')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    private void sendAfInfo() {
        String af = Utility.getAfCode(mContext);
        String keyword = Utility.getAfKeyword(mContext);
        // JSONObject.quote escapes and quotes both values, so they reach the page as string
        // literals.
        mWebView.evaluateJavascript("javascript:FE.AffiliateHandler.handleAffiliate("+JSONObject.quote(af)+", "+JSONObject.quote(keyword)+")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    private void googleSignIn() {
        // Signs out first so the previous account is cleared before the sign-in screen opens; the
        // sign-out runs asynchronously and is not awaited.
        googleSignOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void googleSignOut() {
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) { }
        });
    }

    private void fbSignIn() {
        // Logs out first, then clicks the hidden login button so the Facebook login flow starts
        // again.
        fbSignOut();
        mFbBtn.performClick();
    }

    private void fbSignOut() {
        LoginManager.getInstance().logOut();
    }

    private void showPermissionDialog() {
        // Created once and reused, as with the other dialogs here; a dialog already showing is
        // dismissed and shown again.
        if (mPermissionDialog == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setCancelable(true);
            dialog.setMessage(R.string.permission_message);
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's system settings page so the user can grant the camera
                    // permission by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    if(mPermissionDialog.isShowing()) {
                        mPermissionDialog.dismiss();
                    }
                }
            });
            mPermissionDialog = dialog.create();
        } else {
            if(mPermissionDialog.isShowing()) {
                mPermissionDialog.dismiss();
            }
        }
        mPermissionDialog.show();
    }

    private void showSetUpDialog() {
        if (mSetUpDialog == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            // Cannot be dismissed by Back or an outside tap; "set up" opens the app download page
            // on the API server and closes the activity, and "never remind" stores the flag read
            // by checkSetUpStatus.
            dialog.setCancelable(false);
            dialog.setMessage(R.string.set_up_message);
            dialog.setPositiveButton(R.string.set_up, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = Utility.getApiServer(mContext) + Utility.getVersionInfo().getDownloadAppUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    finish();
                }
            });
            dialog.setNeutralButton(R.string.never_reminder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utility.setNeverReminderStatus(mContext, true);
                }
            });
            dialog.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    if(mSetUpDialog.isShowing()) {
                        mSetUpDialog.dismiss();
                    }
                }
            });
            mSetUpDialog = dialog.create();
        } else {
            if(mSetUpDialog.isShowing()) {
                mSetUpDialog.dismiss();
            }
        }
       mSetUpDialog.show();
    }

    private void showGameHallDialog() {
        if (mGameHallDialog == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setCancelable(true);
            dialog.setMessage(getString(R.string.game_hall_message) + "\nv1.35");
            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK loads the API server root, or fetches the version first when no server is
                    // stored.
                    reloadWebView("home");
                }
            });
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int which) {
                    if(mGameHallDialog.isShowing()) {
                        mGameHallDialog.dismiss();
                    }
                }
            });
            mGameHallDialog = dialog.create();
        } else {
            if(mGameHallDialog.isShowing()) {
                mGameHallDialog.dismiss();
            }
        }
        mGameHallDialog.show();
    }

    private void showUpdateDialog(VersionInfo versionInfo) {
        if (mUpdateDialog == null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            // Cannot be dismissed; when force is not "0" the only button is update, so the user
            // must update. The buttons are fixed at first creation, and later calls reuse the same
            // dialog.
            dialog.setCancelable(false);
            dialog.setMessage(R.string.update_message);
            if(versionInfo.getForce().equals("0")) {
                // positive 取消
                dialog.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
            }
            // negative 更新
            dialog.setNegativeButton(R.string.update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty download domain falls back to the API server as the base of the
                    // download URL.
                    String url = (Utility.getVersionInfo().getDownloadAppDomain().equals("") ? Utility.getApiServer(mContext)
                            : Utility.getVersionInfo().getDownloadAppDomain()) + Utility.getVersionInfo().getDownloadAppUrl();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    finish();
                }
            });
            mUpdateDialog = dialog.create();
        } else {
            if(mUpdateDialog.isShowing()) {
                mUpdateDialog.dismiss();
            }
        }
        mUpdateDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and only leaves the activity at its start.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled; a grant opens the chooser, and a denial or empty
        // result answers the pending chooser with null.
        if(requestCode == REQUEST_PERMISSION_CAMERA) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImageChooserActivity();
            } else {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in fails or is cancelled; the error is only
            // logged and nothing is sent to the page.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String tokenId = account.getIdToken();
                sendPlatformToken(tokenId, "google");
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else if(requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result without a pending chooser callback is ignored.
            if (mUploadMessage == null) {
                return;
            }
            handleActivityResult(requestCode, resultCode, intent);
        } else {
            // Any other result is passed to the Facebook callback manager, and a pending chooser
            // is answered with null so it is not left open.
            mCallbackManager.onActivityResult(requestCode, resultCode, intent);
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadMessage == null) {
                return;
            }

            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // clipData is read first, but a non-null data string then replaces it.
                    // Example: three picked files with a data string give one URI; three files
                    // without one give three.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }

                    // no picked file means the camera capture was used
                    if(results == null) {
                        results = new Uri[]{mCapturedImageURI};
                    }
                } else {
                    results = new Uri[]{mCapturedImageURI};
                }
            }
            // A result other than OK leaves results null, which tells the WebView the chooser was
            // cancelled.
            mUploadMessage.onReceiveValue(results);
            mUploadMessage = null;
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String action, String data) {
        if(isSuccess) {
            if(action.equals("get_app_version")) {
            } else if(action.equals("test_domain")) {
                // A working domain list starts the marker check at index 0; a deep link adds
                // "/af/<code>/<keyword>" to the first URL, so code "abc" with an empty keyword
                // gives "/af/abc/".
                if (Utility.getUrlInfoList().size() > 0) {
                    mDomainIndex = 0;
                    String url = "";
                    if(isOpenByOneLink) {
                        isOpenByOneLink = false;
                        String param = "/af/" + Utility.getAfCode(mContext) + "/" + Utility.getAfKeyword(mContext);
                        url = Utility.getUrlInfoList().get(mDomainIndex).getUrl() + param;
                    } else {
                        url = Utility.getUrlInfoList().get(mDomainIndex).getUrl();
                    }
                    loadUrl(url);
                }
            }
        } else {
            if(action.equals("test_domain")) {
                int domainSize = Utility.getVersionInfo().getDomainList().size();
                // Only when every domain has failed, counted by the failed list matching the
                // domain list size: the DNS-over-HTTPS check is marked pending, polling starts,
                // and the API server is tested, once per isIp.
                if(Utility.getFailUrlInfoList().size() == domainSize) {
                    if(!isIp) {
                        isIp = true;
                        isCheckDoh = true;
                        checkSetUpStatus();
                        Utility.testApiServer(mApiManager, false);
                    }
                }
            }
        }
    }
}
