/*
 * Drives MainActivity under Robolectric against a per-test PortalServer whose version URL is
 * written into the "yongbao" preferences, so the activity's version lookup, domain probes and page
 * loads reach it instead of the string resource. Tests act as the page would, calling the
 * WebView's JavaScript bridges on a separate thread, and read results back from the shadow
 * WebView, the latest dialog, started intents, toasts and Utility's stored values. The portal
 * answers on real threads while the main looper stays paused, so waits poll with real sleeps and
 * idle the looper between checks. Utility's static version info and probe lists outlive a test, so
 * each test starts by clearing them.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.biometrics.BiometricManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.yongbao.util.KeepSessionService;
import com.application.yongbao.util.Utility;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context shared with the activity, so preference reads and writes here see the
     * same "yongbao" file the activity uses.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in each setUp and stopped in tearDown; fields such as mDomainList, mVersion
     * and mForce are changed before launch to shape its answers.
     */
    private PortalServer mPortal;
    private ActivityController<MainActivity> mController;
    /**
     * Set by launch; when a language change recreates the activity, mController.get() returns a
     * new instance while this field keeps the old one.
     */
    private MainActivity mActivity;
    /**
     * The main page view; js, loaded and evaluated all read this one, so a test that recreates the
     * activity must reassign it.
     */
    private WebView mWebView;

    @Before
    public void setUp() throws Exception {
        mPortal = new PortalServer();
        // Utility keeps version info and both probe lists in static fields that survive from one
        // test to the next in the same JVM; without this reset, results left by a previous test
        // would satisfy reloadAndProbe's wait at once.
        Utility.setVersionInfo(null);
        Utility.getUrlInfoList().clear();
        Utility.getFailUrlInfoList().clear();
        // Granting the notification permission keeps the start-up permission request out of the
        // way; the notification test denies it again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Same file name and key that Utility.getVersionUrl reads, so the stored portal address
        // wins over R.string.version_url; commit rather than apply finishes the write before
        // launch.
        mContext.getSharedPreferences("yongbao", Context.MODE_PRIVATE).edit()
                .putString("version_url", mPortal.getVersionUrl()).commit();
    }

    @After
    public void tearDown() {
        mPortal.stop();
    }

    private void launch() {
        // setup runs the activity through create, start, resume and visible, so the launch screen,
        // the first page load and the helper WebView already exist when this returns.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mWebView = mActivity.findViewById(R.id.web_view);
    }

    private void idleFor(long ms) {
        // The paused main looper only runs delayed work when its clock moves; this advances it by
        // ms and runs every task due in that span, e.g. idleFor(1500) lets the launch screen's
        // timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Background work runs in real time, so the loop sleeps 10 ms between checks and then
        // idles the main looper to run whatever those threads posted; it fails with "timed out"
        // once 10000 ms of wall time have passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // a JavaScript interface called by its name, as the page does: on the WebView's own bridge thread
    private void call(WebView webView, String name, String method, String arg) throws Exception {
        // Looks up the object registered under name with addJavascriptInterface, the same object a
        // page reaches as window.<name>.
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Method m = bridge.getClass().getMethod(method, String.class);
        // Lets invoke work even when the bridge object's class is not itself public.
        m.setAccessible(true);
        // A one-slot array because the lambda may only capture effectively final locals; it
        // carries an invoke failure, such as an InvocationTargetException for an exception inside
        // the bridge, back to the test thread.
        Exception[] thrown = new Exception[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                m.invoke(bridge, arg);
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        bridgeThread.start();
        // join makes the bridge call finish before the test goes on, so its direct effects, such
        // as stored preferences, are visible without waiting.
        bridgeThread.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
        // The bridge may post UI work to the main thread; idling here runs it, so the caller can
        // assert on loads, dialogs and evaluated scripts right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void js(String json) throws Exception {
        // The page's general channel: one JSON object whose key (directUrl, sessionId, lang,
        // checkBio and so on) picks the action on the native side.
        call(mWebView, "JsToNative", "sendToNative", json);
    }

    private String loaded() {
        // Only loadUrl calls, javascript: URLs included, are recorded here; evaluateJavascript
        // calls show up in evaluated instead.
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    private String evaluated() {
        return shadowOf(mWebView).getLastEvaluatedJavascript();
    }

    private String page() throws Exception {
        // Fetches the portal's real page over the network, so showHTML can be handed HTML that
        // carries the portal's marker.
        return new String(new java.net.URL(mPortal.getUrl()).openStream().readAllBytes());
    }

    private WebView dohWebView() {
        // The helper WebView is the one child of the layout besides the main view; null once it
        // has been removed, which the DoH test checks for.
        ViewGroup layout = mActivity.findViewById(R.id.layout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof WebView && layout.getChildAt(i) != mWebView) {
                return (WebView) layout.getChildAt(i);
            }
        }
        return null;
    }

    private AlertDialog dialog() {
        // Robolectric's most recently created AlertDialog, so it must be read after the action
        // that is expected to show one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void click(AlertDialog dialog, int button) {
        // Runs the button's click listener and then the main looper, so any dismiss, intent or
        // load it posts has happened.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Takes the oldest started activity not yet read, so each call consumes one intent; null
        // when none was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and metaState is 0; the 400 ms idle after each event
        // lets the button's posted or delayed handling run before the next event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idleFor(400);
    }

    // a reload without a known API server: version answer, then the domain probes
    private void reloadAndProbe() throws Exception {
        // With no stored API server, a home request fetches version info from the portal and then
        // probes the domains of that answer.
        js("{\"directUrl\":\"home\"}");
        // The probes finish off the main thread; the sum counts answering and refused domains
        // alike, so the wait ends once two probe results have been filed in either list.
        waitFor(() -> Utility.getUrlInfoList().size() + Utility.getFailUrlInfoList().size() == 2);
    }

    // every domain refuses: the IP list (the portal) answers
    private void reloadWithFailingDomains() throws Exception {
        // Replacing the first domain with a refused address leaves no answering domain, so the
        // activity falls back to the version answer's IP list, which leads to the portal.
        mPortal.mDomainList.set(0, PortalServer.getRefusedUrl());
        launch();
        js("{\"directUrl\":\"home\"}");
        // Completion is judged by the main view loading the portal's URL, the IP entry that
        // answered.
        waitFor(() -> mPortal.getUrl().equals(loaded()));
    }

    @Test
    public void launchShowsLaunchScreenThenPortalLoginAndHomeButton() {
        launch();
        // After setup the launch screen shows version 1.35 while the screen is held in portrait
        // and the login page loads with an App-Name header.
        View launchLayout = mActivity.findViewById(R.id.launch_layout);
        assertEquals(View.VISIBLE, launchLayout.getVisibility());
        assertEquals("1.35", ((TextView) mActivity.findViewById(R.id.version_text)).getText().toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
        assertEquals("https://portal.example/login", loaded());
        assertEquals("Android-oz-1.35", shadowOf(mWebView).getLastAdditionalHttpHeaders().get("App-Name"));

        // A progress report below 100 updates the loading bar but leaves the launch screen up;
        // only the 1500 ms timer removes it here, freeing rotation.
        shadowOf(mWebView).getWebChromeClient().onProgressChanged(mWebView, 30);
        assertEquals(30, ((ProgressBar) mActivity.findViewById(R.id.loading_bar)).getProgress());
        assertEquals(View.VISIBLE, launchLayout.getVisibility());
        idleFor(1500);
        assertEquals(View.GONE, launchLayout.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, mActivity.getRequestedOrientation());
        // The home button appears at full tint and fades to mfab_alpha_bg_color within the next
        // 3000 ms.
        View fab = mActivity.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        int color = mContext.getColor(R.color.mfab_alpha_bg_color);
        assertNotEquals(color, fab.getBackgroundTintList().getDefaultColor());
        idleFor(3000);
        assertEquals(color, fab.getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void homeButtonDragsSnapsToEdgeOpensGameHallAndResets() {
        launch();
        idleFor(1500);
        View fab = mActivity.findViewById(R.id.fab);
        View parent = (View) fab.getParent();
        touch(fab, MotionEvent.ACTION_DOWN, 300, 400);
        // Dragging far past the right and top edges shows the position is clamped: x stops at
        // parent width minus button width and y at 0.
        touch(fab, MotionEvent.ACTION_MOVE, 5000, -50);
        assertEquals(parent.getWidth() - fab.getWidth(), fab.getX(), 0.5);
        assertEquals(0, fab.getY(), 0.5);
        // Releasing at (5, 200) snaps the button to the nearer left edge, x 0, and keeps the
        // finger's height less 28, half of the 56-pixel size used by the reset position, giving y
        // 172.
        touch(fab, MotionEvent.ACTION_UP, 5, 200);
        assertEquals(0, fab.getX(), 0.5);
        assertEquals(200 - 28, fab.getY(), 0.5);

        touch(fab, MotionEvent.ACTION_DOWN, 10, 200);
        // A 2-pixel and 1-pixel move counts as a tap rather than a drag, so it opens the game hall
        // dialog whose message ends with the app version.
        touch(fab, MotionEvent.ACTION_UP, 12, 201);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.game_hall_message) + "\nv1.35", message(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        // The positive button loads the stored API server, so one is stored before the second tap.
        Utility.setApiServer(mContext, mPortal.getUrl());
        touch(fab, MotionEvent.ACTION_DOWN, 10, 200);
        touch(fab, MotionEvent.ACTION_UP, 10, 200);
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(mPortal.getUrl(), loaded());

        // A configuration change moves the button back to the bottom-right corner, 56 pixels in
        // from each edge.
        mController.configurationChange(new Configuration(mActivity.getResources().getConfiguration()));
        idleFor(0);
        assertEquals(parent.getWidth() - 56, fab.getX(), 0.5);
        assertEquals(parent.getHeight() - 56, fab.getY(), 0.5);
    }

    @Test
    public void reloadLoadsKnownApiServerOrDirectUrl() throws Exception {
        launch();
        // A known API server skips probing: home loads it at once, and a full directUrl loads that
        // URL with the App-Name header after clearing the cache.
        Utility.setApiServer(mContext, mPortal.getUrl());
        js("{\"directUrl\":\"home\"}");
        assertEquals(mPortal.getUrl(), loaded());
        js("{\"directUrl\":\"https://portal.example/game\"}");
        assertEquals("https://portal.example/game", loaded());
        assertEquals("Android-oz-1.35", shadowOf(mWebView).getLastAdditionalHttpHeaders().get("App-Name"));
        assertTrue(shadowOf(mWebView).wasClearCacheCalled());
        // When the current page is on another host, home leaves that page as the last loaded URL.
        mWebView.loadUrl("https://other.example/");
        js("{\"directUrl\":\"home\"}");
        assertEquals("https://other.example/", loaded());
    }

    @Test
    public void reloadWithoutApiServerFetchesVersionAndLoadsAnsweringDomain() throws Exception {
        launch();
        reloadAndProbe();
        // The version answer is kept in Utility; the answering domain comes first in the success
        // list, the other lands in the fail list, and the main view loads the answering one.
        assertEquals("1.35", Utility.getVersionInfo().getVersion());
        assertEquals(mPortal.getUrl(), Utility.getUrlInfoList().get(0).getUrl());
        assertEquals(1, Utility.getFailUrlInfoList().size());
        assertEquals(mPortal.getUrl(), loaded());
    }

    @Test
    public void newerVersionShowsForcedUpdateThatOpensDownloadAndFinishes() throws Exception {
        // Server version 1.36 against app 1.35 compares 1 with 1, then 36 with 35, so
        // Utility.isNeedUpdate is true; mForce "1" makes the update compulsory.
        mPortal.mVersion = "1.36";
        mPortal.mForce = "1";
        launch();
        reloadAndProbe();
        // A finished page makes the activity load a javascript: URL that hands the document's HTML
        // to the HTMLOUT bridge; the test plays that bridge with the portal's real page.
        shadowOf(mWebView).getWebViewClient().onPageFinished(mWebView, mPortal.getUrl());
        assertTrue(loaded().startsWith("javascript:window.HTMLOUT.showHTML("));
        call(mWebView, "HTMLOUT", "showHTML", page());
        // A page carrying the marker passes the check, and its server is stored as the API server.
        assertEquals(mPortal.getUrl(), Utility.getApiServer(mContext));
        AlertDialog dialog = dialog();
        assertEquals(mActivity.getString(R.string.update_message), message(dialog));
        // A forced update hides the positive button, so the only way out is the negative one,
        // which opens the portal's /download path and ends the activity.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(mPortal.getUrl() + "/download", nextStarted().getDataString());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void optionalUpdateOffersCancelAndUsesDownloadDomain() throws Exception {
        // Version 2.0 also outranks 1.35 at the first part, 2 against 1, but without mForce the
        // dialog keeps its positive button; a set download domain replaces the server in the
        // download link.
        mPortal.mVersion = "2.0";
        mPortal.mDownloadAppDomain = "https://download.example";
        launch();
        reloadAndProbe();
        // The update dialog appears once page progress reaches 100.
        shadowOf(mWebView).getWebChromeClient().onProgressChanged(mWebView, 100);
        idleFor(0);
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://download.example/download", nextStarted().getDataString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void pageWithoutMarkerLoadsNextDomainThenIpListOnce() throws Exception {
        // A second answering domain, the portal's URL plus a slash, gives two probe successes, so
        // a failed page check has a next domain to move to.
        mPortal.mDomainList.set(1, mPortal.getUrl() + "/");
        launch();
        reloadAndProbe();
        assertEquals(2, Utility.getUrlInfoList().size());
        // HTML without the marker fails the check: the next answering domain is loaded and no API
        // server is stored.
        call(mWebView, "HTMLOUT", "showHTML", "<head></head>");
        assertEquals(Utility.getUrlInfoList().get(1).getUrl(), loaded());
        assertNull(Utility.getApiServer(mContext));
        // A failure on the last domain shows the set-up dialog and probes the IP list, which
        // refills the success list with the portal alone.
        call(mWebView, "HTMLOUT", "showHTML", "<head></head>");
        assertEquals(mActivity.getString(R.string.set_up_message), message(dialog()));
        waitFor(() -> Utility.getUrlInfoList().size() == 1);
        assertEquals(mPortal.getUrl(), loaded());
        // With the portal stopped, a further failure must not start a second IP round; the short
        // real sleep gives any background probe time to run, and both lists stay as they were.
        mPortal.stop();
        call(mWebView, "HTMLOUT", "showHTML", "<head></head>");
        Thread.sleep(300);
        idleFor(0);
        assertEquals(1, Utility.getUrlInfoList().size());
        assertEquals(0, Utility.getFailUrlInfoList().size());
    }

    @Test
    public void markerThatWontDecryptFailsThePageCheck() throws Exception {
        // An extra value that the AES step can't turn into the page's marker; decryptAES then
        // returns its failure value, which no page contains, so even the real page fails the
        // check.
        mPortal.mExtra = "bm90IGVuY3J5cHRlZA==";
        launch();
        reloadAndProbe();
        call(mWebView, "HTMLOUT", "showHTML", page());
        assertNull(Utility.getApiServer(mContext));
    }

    @Test
    public void allDomainsFailingProbesIpListOnceAndAsksToSetUpDoh() throws Exception {
        reloadWithFailingDomains();
        // Utility.testApiServer clears both lists before the IP round, so the refused domain no
        // longer counts as a failure.
        assertEquals(0, Utility.getFailUrlInfoList().size());

        WebView doh = dohWebView();
        // The helper page reports the lookup as resolved with No; 500 ms later the set-up dialog
        // shows, and its neutral button records never-reminder.
        call(doh, "HTMLOUT", "showSource", "<td data-ref=\"isDoh\" class=\"resolved\">No</td>");
        idleFor(500);
        AlertDialog dialog = dialog();
        assertEquals(mActivity.getString(R.string.set_up_message), message(dialog));
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertTrue(Utility.getNeverReminderStatus(mContext));
    }

    @Test
    public void dohCheckReadsHelperPageRetriesAndRemovesHelper() throws Exception {
        launch();
        WebView doh = dohWebView();
        // The helper WebView is created at launch and loads its check page by itself.
        assertEquals("https://1.1.1.1/help", shadowOf(doh).getLastLoadedUrl());
        // Its page finish injects showSource, which returns the page source through the helper's
        // own HTMLOUT bridge.
        shadowOf(doh).getWebViewClient().onPageFinished(doh, "https://1.1.1.1/help");
        assertTrue(shadowOf(doh).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.showSource("));
        // A cell without the resolved class means the check is still running; loading about:blank
        // first lets the next assertion see that the 500 ms retry loaded a fresh showSource
        // script.
        call(doh, "HTMLOUT", "showSource", "<td data-ref=\"isDoh\">Checking...</td>");
        doh.loadUrl("about:blank");
        idleFor(500);
        assertTrue(shadowOf(doh).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.showSource("));
        // A resolved answer ends the check and the helper view is taken out of the layout.
        call(doh, "HTMLOUT", "showSource", "<td data-ref=\"isDoh\" class=\"resolved\">Yes</td>");
        assertNull(dohWebView());
    }

    @Test
    public void setUpDialogOpensDownloadPageOrSkips() throws Exception {
        reloadWithFailingDomains();
        call(dohWebView(), "HTMLOUT", "showSource", "<td data-ref=\"isDoh\" class=\"resolved\">No</td>");
        idleFor(500);
        AlertDialog dialog = dialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(Utility.getNeverReminderStatus(mContext));
        dialog.show();
        Utility.setApiServer(mContext, "https://api.example");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://api.example/download", nextStarted().getDataString());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void sslErrorsCancelOnMainViewAndAskOnHelper() {
        launch();
        // Index 0 records proceed and index 1 records cancel; a null SslError is passed.
        boolean[] proceeded = new boolean[2];
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            @Override public void proceed() { proceeded[0] = true; }
            @Override public void cancel() { proceeded[1] = true; }
        };
        // On the main view an SSL error is cancelled outright.
        shadowOf(mWebView).getWebViewClient().onReceivedSslError(mWebView, handler, null);
        assertTrue(proceeded[1]);
        proceeded[1] = false;
        WebView doh = dohWebView();
        // On the helper view a dialog is shown, and pressing its positive button still cancels
        // rather than proceeds.
        shadowOf(doh).getWebViewClient().onReceivedSslError(doh, handler, null);
        assertEquals(mActivity.getString(R.string.ssl_error_message), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(proceeded[0]);
        assertTrue(proceeded[1]);
    }

    @Test
    public void sessionIsStoredAndKeptAliveWithItsCookie() throws Exception {
        launch();
        Utility.setApiServer(mContext, mPortal.getUrl());
        // The service is created by hand and its binder registered for the activity's bindService
        // call, so the activity binds to this very instance.
        ServiceController<KeepSessionService> service = Robolectric.buildService(KeepSessionService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(mActivity, KeepSessionService.class),
                service.get().onBind(new Intent()));
        js("{\"sessionId\":\"S1\"}");
        assertEquals("S1", Utility.getSessionId(mContext));
        // Moving the main looper clock five minutes fires the keep-alive timer; the request
        // reaches the portal on another thread, so the test waits until the portal has seen the
        // stored session id.
        idleFor(5 * 60 * 1000);
        waitFor(() -> "S1".equals(mPortal.mSessionId));
        assertTrue(service.get().isKeepSession);
        // A finished page load is expected to clear the WebView history; unbinding turns the
        // service's keep-session flag off.
        shadowOf(mWebView).getWebViewClient().onPageFinished(mWebView, mPortal.getUrl());
        assertTrue(shadowOf(mWebView).wasClearHistoryCalled());
        service.get().onUnbind(new Intent());
        assertFalse(service.get().isKeepSession);
    }

    @Test
    public void pageBridgeHandlesVersionLanguageUserAndAppInit() throws Exception {
        launch();
        Utility.setUserId(mContext, "u1");
        Utility.setBiometricToken(mContext, "T");
        Utility.setNeverShowBiometricStatus(mContext, true);
        // The same userId keeps the stored biometric token; a different one replaces the user and
        // clears both the token and the never-show flag.
        js("{\"userId\":\"u1\"}");
        assertEquals("T", Utility.getBiometricToken(mContext));
        js("{\"userId\":\"u2\"}");
        assertEquals("u2", Utility.getUserId(mContext));
        assertEquals("", Utility.getBiometricToken(mContext));
        assertFalse(Utility.getNeverShowBiometricStatus(mContext));

        Utility.setAfCode(mContext, "AF");
        Utility.setAfKeyword(mContext, "k'w");
        // appInit passes the stored affiliate code and keyword to the page inside double quotes,
        // so the keyword's apostrophe is left as is.
        js("{\"webState\":\"appInit\"}");
        assertEquals("javascript:FE.AffiliateHandler.handleAffiliate(\"AF\", \"k'w\")", evaluated());

        // "en" is stored without recreating the activity, while "vn" recreates it and
        // Utility.checkLanguage maps it to the "vi" locale, so the new instance reads Vietnamese
        // strings.
        js("{\"lang\":\"en\"}");
        assertEquals("en", Utility.getLanguage(mContext));
        assertSame(mActivity, mController.get());
        js("{\"lang\":\"vn\"}");
        assertEquals("vn", Utility.getLanguage(mContext));
        assertNotSame(mActivity, mController.get());
        assertEquals("Đồng ý", mController.get().getString(R.string.ok));
        // The recreated activity has its own WebView, so later js calls must go to it.
        mWebView = mController.get().findViewById(R.id.web_view);
        // versionId names the element that gets the app version appended through jQuery.
        js("{\"versionId\":\"ver\"}");
        assertEquals("javascript:jQuery('#ver').append('1.35');", loaded());
    }

    @Test
    public void biometricBridgeAsksRegistersAndLogsIn() throws Exception {
        launch();
        ShadowBiometricManager manager = Shadow.extract(mActivity.getSystemService(BiometricManager.class));
        // With the shadow reporting that the device can authenticate, the support check answers
        // 'true' and checkBio asks the page to show its prompt.
        manager.setCanAuthenticate(true);
        js("{\"checkDeviceSupportBio\":\"1\"}");
        assertEquals("javascript:FE.MemberMenuHandler.isDeviceSupportBiometric('true')", evaluated());
        js("{\"checkBio\":\"1\"}");
        assertEquals("javascript:FE.DialogHandler.showBioAskPopup()", evaluated());
        // dontAskBio sets the never-show flag, so the second checkBio evaluates nothing and the
        // last script is still the support check.
        js("{\"dontAskBio\":\"1\"}");
        js("{\"checkDeviceSupportBio\":\"1\"}");
        js("{\"checkBio\":\"1\"}");
        assertTrue(evaluated().contains("isDeviceSupportBiometric"));
        assertTrue(Utility.getNeverShowBiometricStatus(mContext));

        js("{\"registerBio\":\"1\"}");
        assertEquals("javascript:FE.BiometricHandler.registerBioLogin()", evaluated());
        // The register script's callback gets JSON; a status other than "200" leaves the token
        // empty, while "200" stores bioToken.
        shadowOf(mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"status\":\"500\",\"bioToken\":\"X\"}");
        assertEquals("", Utility.getBiometricToken(mContext));
        shadowOf(mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"status\":\"200\",\"bioToken\":\"TOK\"}");
        js("{\"checkBioForManualRegister\":\"1\"}");
        assertEquals("javascript:FE.BiometricHandler.getCurrentBioToken('TOK')", evaluated());

        Utility.setUserId(mContext, "u1");
        // bioLogin first shows the page's button, then after 1000 ms the system prompt; success
        // sends the stored user id and token to the page, and an error's message appears as a
        // toast.
        js("{\"bioLogin\":\"1\"}");
        assertEquals("javascript:LoginHandler.showBioLoginButton()", evaluated());
        idleFor(1000);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idleFor(0);
        assertEquals("javascript:LoginHandler.handleBioLogin('u1', 'TOK')", evaluated());
        js("{\"bioLogin\":\"1\"}");
        idleFor(1000);
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "Too many attempts");
        idleFor(0);
        assertEquals("Too many attempts", ShadowToast.getTextOfLatestToast());

        js("{\"resetToken\":\"1\"}");
        assertEquals("", Utility.getBiometricToken(mContext));
    }

    @Test
    public void thirdPartySignInSendsAnsweredTokenToPage() throws Exception {
        launch();
        js("{\"accountAction\":\"signIn\",\"accountPlatform\":\"google\"}");
        Intent google = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // A cancelled result evaluates nothing; an OK one passes id_token, or access_token for the
        // other platform, together with the platform name to the page.
        shadowOf(mActivity).receiveResult(google, Activity.RESULT_CANCELED, null);
        assertNull(evaluated());
        js("{\"accountAction\":\"signIn\",\"accountPlatform\":\"google\"}");
        google = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("id_token", "G1"));
        assertEquals("javascript:window['FE'].ThirdPartyLoginHandler.getToken('G1', 'google')", evaluated());

        js("{\"accountAction\":\"signIn\",\"accountPlatform\":\"facebook\"}");
        Intent facebook = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(facebook, Activity.RESULT_OK, new Intent().putExtra("access_token", "F1"));
        assertEquals("javascript:window['FE'].ThirdPartyLoginHandler.getToken('F1', 'facebook')", evaluated());
        js("{\"accountAction\":\"signIn\",\"accountPlatform\":\"facebook\"}");
        facebook = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        // A cancelled second sign-in adds no script, so the last one still carries F1; sign-out
        // for both platforms is only expected not to throw.
        shadowOf(mActivity).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertTrue(evaluated().contains("'F1'"));
        js("{\"accountAction\":\"signOut\",\"accountPlatform\":\"google\"}");
        js("{\"accountAction\":\"signOut\",\"accountPlatform\":\"facebook\"}");
    }

    @Test
    public void copyToNativeFillsClipboard() throws Exception {
        launch();
        call(mWebView, "JsToNative", "copyToNative", "code-123");
        ClipData clip = mContext.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("code-123", clip.getItemAt(0).getText().toString());
    }

    private boolean override(String url) {
        return shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, url);
    }

    @Test
    public void linksOpenTheirAppsOrStorePages() {
        launch();
        // true means the WebView must not load the URL itself; false, as for the portal's own
        // page, lets it load.
        assertTrue(override("itms-services://?action=download"));
        assertNull(nextStarted());
        // mailto opens a send intent, op=openurl and social-site links open in an outside viewer,
        // and itms-services is swallowed with no intent.
        assertTrue(override("mailto:a@example.com"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());
        assertTrue(override("https://portal.example/x?op=openurl"));
        assertEquals("https://portal.example/x?op=openurl", nextStarted().getDataString());
        assertTrue(override("https://www.facebook.com/page"));
        assertEquals("https://www.facebook.com/page", nextStarted().getDataString());
        assertFalse(override("https://portal.example/game"));

        // Messaging links open the app's store page unless Utility finds the package both
        // installed and enabled; only then is the link sent straight to that package.
        assertTrue(override("tg://resolve?domain=x"));
        assertEquals("market://details?id=org.telegram.messenger", nextStarted().getDataString());
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        telegram.applicationInfo = new android.content.pm.ApplicationInfo();
        telegram.applicationInfo.packageName = telegram.packageName;
        telegram.applicationInfo.enabled = false;
        shadowOf(mContext.getPackageManager()).installPackage(telegram);
        assertTrue(override("https://t.me/x"));
        assertEquals("market://details?id=org.telegram.messenger", nextStarted().getDataString());
        mContext.getPackageManager().setApplicationEnabledSetting("org.telegram.messenger",
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        assertTrue(override("https://t.me/x"));
        Intent intent = nextStarted();
        assertEquals("org.telegram.messenger", intent.getPackage());
        assertEquals("https://t.me/x", intent.getDataString());

        // Each scheme paired with the package whose store page it opens when that app is absent.
        String[][] apps = {{"whatsapp:send", "com.whatsapp"}, {"gcash:pay", "com.globe.gcash.android"},
                {"paytmmp:pay", "net.one97.paytm"}, {"gpay:pay", "com.google.android.apps.nbu.paisa.user"},
                {"phonepe:pay", "com.phonepe.app"}};
        for (String[] app : apps) {
            assertTrue(override(app[0]));
            assertEquals("market://details?id=" + app[1], nextStarted().getDataString());
        }

        // upi links open as a plain view intent; with checkActivities on, an intent nobody handles
        // throws, and the activity answers with a toast instead.
        assertTrue(override("upi://pay?pa=x"));
        assertEquals("upi://pay?pa=x", nextStarted().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(override("upi://pay?pa=x"));
        assertEquals("No UPI app found. Please install one to proceed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsSaveDataUrlsOrUseDownloadManager() throws Exception {
        launch();
        // A data: URL is decoded and saved in the public Downloads folder with the MIME subtype as
        // extension, here .plain, followed by a toast and one notification.
        shadowOf(mWebView).getDownloadListener().onDownloadStart("data:text/plain;base64,aGVsbG8=", "", "", "text/plain", 5);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".plain"));
        assertEquals("hello", new String(Files.readAllBytes(files[0].toPath())));
        assertEquals(mActivity.getString(R.string.file_download_message), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(mContext.getSystemService(NotificationManager.class)).size());

        // Any other URL becomes one DownloadManager request for that exact address.
        shadowOf(mWebView).getDownloadListener().onDownloadStart("https://portal.example/f.apk", "", "", "", 1);
        DownloadManager manager = mContext.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("https://portal.example/f.apk"), shadowOf(shadowOf(manager).getRequest(0)).getUri());
    }

    @SuppressWarnings("unchecked")
    private Uri[][] chooseFile() {
        Uri[][] result = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = value -> result[0] = value;
        shadowOf(mWebView).getWebChromeClient().onShowFileChooser(mWebView, callback, null);
        return result;
    }

    @Test
    public void fileUploadWithCameraPermissionReturnsPickedOrCapturedFiles() {
        // With the camera granted, the chooser includes a capture intent instead of asking for the
        // permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the device's shared storage, which FileProvider's external-path names
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        launch();
        Uri[][] result = chooseFile();
        // The chooser's first initial intent is the camera capture, whose output URI comes from
        // the app's FileProvider authority.
        Intent chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri captured = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals("com.application.yongbao.oz", captured.getAuthority());
        // An OK result without data means a photo was taken, so the captured URI is returned; a
        // data URI or several clip data items are returned as picked, and a cancel returns null.
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{captured}, result[0]);

        result = chooseFile();
        chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://f/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://f/1")}, result[0]);

        result = chooseFile();
        chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        Intent several = new Intent();
        several.setClipData(ClipData.newRawUri("", Uri.parse("content://f/1")));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://f/2")));
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_OK, several);
        assertEquals(2, result[0].length);

        result = chooseFile();
        chooser = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(result[0]);
    }

    // the user's answer to the permission dialog, as the system hands it back
    private void denyCamera() {
        // Robolectric records requestPermissions as a started activity for result; answering it
        // with these extras delivers a CAMERA denial to the activity's permission callback.
        Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
    }

    @Test
    public void fileUploadWithoutCameraPermissionSendsNothingAndAfterSecondDenialOffersSettings() {
        launch();
        Uri[][] result = chooseFile();
        // Without the camera permission the chooser asks for it with request code 9999 and, once
        // denied, hands null to the page.
        assertEquals(9999, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        denyCamera();
        assertNull(result[0]);

        // When the system would show a rationale, the next request also sets the second-deny flag.
        shadowOf(mContext.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        chooseFile();
        assertTrue(Utility.isSecondDeny(mContext));
        denyCamera();
        // With the flag set and no rationale left, the chooser sends null at once and offers the
        // app's details settings page through a dialog.
        shadowOf(mContext.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        result = chooseFile();
        assertNull(result[0]);
        assertEquals(mActivity.getString(R.string.permission_message), message(dialog()));
        click(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void notificationPermissionAskedAtStartUntilSecondDenial() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch();
        // A denied notification permission is requested at start with code 10001; a launch that
        // sees the rationale sets the second-deny flag, and a later launch without it asks no
        // more.
        assertEquals(10001, shadowOf(mActivity).getLastRequestedPermission().requestCode);
        assertFalse(Utility.isNotificationSecondDeny(mContext));

        shadowOf(mContext.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        launch();
        assertTrue(Utility.isNotificationSecondDeny(mContext));

        shadowOf(mContext.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, false);
        launch();
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
    }

    private void network(int type, boolean connected) {
        // Installs a shadow NetworkInfo for one connection type; the broadcast that follows makes
        // the activity's receiver read these states.
        ConnectivityManager manager = mContext.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkChangesAreToasted() {
        launch();
        // Wi-Fi up gives the wifi toast, mobile up the mobile toast, and nothing connected the
        // disconnected toast.
        network(ConnectivityManager.TYPE_MOBILE, false);
        network(ConnectivityManager.TYPE_WIFI, true);
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertEquals(mActivity.getString(R.string.wifi_connected), ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_WIFI, false);
        network(ConnectivityManager.TYPE_MOBILE, true);
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertEquals(mActivity.getString(R.string.mobile_connected), ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_MOBILE, false);
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertEquals(mActivity.getString(R.string.network_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesThroughWebHistoryThenCloses() {
        launch();
        // Back goes one step in web history while there is one, and finishes the activity
        // otherwise.
        shadowOf(mWebView).setCanGoBack(true);
        mActivity.onBackPressed();
        assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
        assertFalse(mActivity.isFinishing());
        shadowOf(mWebView).setCanGoBack(false);
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void logPanelShowsLinesUntilHidden() throws Exception {
        launch();
        TextView logView = mActivity.findViewById(R.id.log_view);
        reloadAndProbe();
        // Each request adds a line with its name, server and status; after the log button hides
        // the panel, later events add no lines.
        assertTrue(logView.getText().toString().contains("get_app_version " + mPortal.getUrl() + " 200"));
        mActivity.findViewById(R.id.log_btn).performClick();
        assertEquals(View.GONE, mActivity.findViewById(R.id.log_layout).getVisibility());
        String shown = logView.getText().toString();
        call(mWebView, "HTMLOUT", "showHTML", "<head></head>");
        assertEquals(shown, logView.getText().toString());
    }

    @Test
    public void oneLinkStoresAffiliateAndAddsItToTheFirstDomainLoad() throws Exception {
        launch();
        // A found deep link stores deep_link_value and deep_link_sub1 as the affiliate code and
        // keyword.
        AppsFlyerLib.getInstance().deliverDeepLink(new DeepLinkResult(
                new DeepLink(new JSONObject("{\"deep_link_value\":\"AF7\",\"deep_link_sub1\":\"promo\"}")),
                DeepLinkResult.Status.FOUND));
        assertEquals("AF7", Utility.getAfCode(mContext));
        assertEquals("promo", Utility.getAfKeyword(mContext));
        // The first domain load after probing appends /af/<code>/<keyword> to the answering
        // domain.
        reloadAndProbe();
        assertEquals(mPortal.getUrl() + "/af/AF7/promo", loaded());
    }

    @Test
    public void keyboardWorkaroundSizesContentToVisibleFrame() {
        launch();
        View content = mActivity.findViewById(R.id.layout);
        android.graphics.Rect frame = new android.graphics.Rect();
        content.getWindowVisibleDisplayFrame(frame);
        // The content layout's height is set to the visible window frame's height, the area left
        // above a soft keyboard.
        assertEquals(frame.height(), content.getLayoutParams().height);
    }
}
