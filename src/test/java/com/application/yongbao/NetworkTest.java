/*
 * Robolectric tests that run NetworkManager against an HttpServer on the loopback address, started
 * fresh for each test. The server stores each request's method, headers, body and query in fields
 * and answers with JSON, or with HTML on /page. Results come back through a CustomCallBack into
 * mResult, and await waits for them. The tests check request shape, how answers and failures map
 * to response codes, the version comparison in Utility, and the pass-through helpers of
 * Trace$$ExternalSyntheticApiModelOutline0.
 */
package com.application.yongbao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.content.Context;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;

import com.application.yongbao.object.ApiResult;
import com.application.yongbao.object.VersionInfo;
import com.application.yongbao.util.CustomCallBack;
import com.application.yongbao.util.NetworkManager;
import com.application.yongbao.util.Utility;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private HttpServer mServer;
    private String mUrl;
    /**
     * These request fields are written on the server's handler thread and read by the test thread
     * only after await returns, so each holds the latest request.
     */
    private String mMethod;
    private String mBody;
    private String mQuery;
    private Headers mHeaders;
    /**
     * Set by the network callback; await reads it and then resets it to null.
     */
    private ApiResult mResult;
    private NetworkManager mNetworkManager;

    @Before
    public void setUp() throws Exception {
        // a server that remembers the request and answers JSON, or a page on /page
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One handler at "/" gets every path that has no more specific context, so /a, /b and the
        // rest all land here.
        mServer.createContext("/", exchange -> {
            mMethod = exchange.getRequestMethod();
            mHeaders = exchange.getRequestHeaders();
            // The body is read in full before the reply is sent, so mBody holds the whole request
            // before the client can see a result.
            mBody = new String(exchange.getRequestBody().readAllBytes());
            mQuery = exchange.getRequestURI().getQuery();
            byte[] answer = (exchange.getRequestURI().getPath().equals("/page") ? "<html>" : "{\"status\":\"200\"}").getBytes();
            // The exact length is given because the size of the reply is known.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        mServer.start();
        // Port 0 lets the system pick a free port, and the URL is built from the port actually
        // bound.
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        CustomCallBack callBack = new CustomCallBack();
        callBack.setNetworkCallback(result -> mResult = result);
        mNetworkManager = new NetworkManager(callBack);
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    /**
     * Waits up to 15 seconds. Each pass sleeps, then idles the main looper so that a result posted
     * there can reach the callback.
     */
    private ApiResult await() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (mResult == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ApiResult result = mResult;
        // Resetting lets the next await wait for a fresh result and not return the one already
        // read.
        mResult = null;
        return result;
    }

    @Test
    public void requestsCarryMethodHeadersCookieAndBody() throws Exception {
        // The stored session id reappears below as the cookie "JSESSIONID=S9" on the calls that
        // send headers.
        Utility.setSessionId(mContext, "S9");
        mNetworkManager.postRestfulWithDataHeader("api", new URL(mUrl + "/a"), true, "{\"k\":1}", mContext);
        ApiResult result = await();
        assertEquals("POST", mMethod);
        assertEquals("application/json", mHeaders.getFirst("Content-Type"));
        assertEquals("1.35-oz", mHeaders.getFirst("Version"));
        assertNotNull(mHeaders.getFirst("User-Agent"));
        assertEquals("JSESSIONID=S9", mHeaders.getFirst("Cookie"));
        assertEquals("{\"k\":1}", mBody);
        assertEquals(200, result.getResponseCode());
        assertEquals("200", result.getJsonObj().getString("status"));
        // The server URL is scheme, host and port, with no path: "/a" is dropped.
        assertEquals(mUrl, result.getServerUrl());

        mNetworkManager.getRestful("api", new URL(mUrl + "/b"));
        await();
        assertEquals("GET", mMethod);
        // Plain getRestful sends neither the Version header nor the session cookie.
        assertNull(mHeaders.getFirst("Version"));
        assertNull(mHeaders.getFirst("Cookie"));
        mNetworkManager.getRestfulWithHeader("api", new URL(mUrl + "/b"), mContext);
        await();
        assertEquals("JSESSIONID=S9", mHeaders.getFirst("Cookie"));
        mNetworkManager.postRestful("api", new URL(mUrl + "/c"));
        await();
        assertEquals("POST", mMethod);
        mNetworkManager.postRestfulWithHeader("api", new URL(mUrl + "/c"), mContext);
        await();
        assertEquals("1.35-oz", mHeaders.getFirst("Version"));
        mNetworkManager.postRestfulWithData("api", new URL(mUrl + "/c"), false, "x=1");
        await();
        assertEquals("x=1", mBody);
        // With the JSON flag false, the JSON content type is not sent.
        assertNotEquals("application/json", mHeaders.getFirst("Content-Type"));
        mNetworkManager.getRestfulWithData("api", new URL(mUrl + "/d"), false, "x=2");
        await();
        assertEquals("GET", mMethod);
        // GET with data sends the data as the query string, not as a body.
        assertEquals("x=2", mQuery);
    }

    @Test
    public void answersAndFailuresMapToCodes() throws Exception {
        // The "test_domain" name accepts a non-JSON page as 200 with a null JSON object. The same
        // page under "api" gives 999 on the next call.
        mNetworkManager.getRestful("test_domain", new URL(mUrl + "/page"));
        ApiResult result = await();
        assertEquals(200, result.getResponseCode());
        assertNull(result.getJsonObj());
        mNetworkManager.getRestful("api", new URL(mUrl + "/page"));
        assertEquals(999, await().getResponseCode());
        // With the server stopped, the same URL now gets 996.
        mServer.stop(0);
        mNetworkManager.getRestful("api", new URL(mUrl + "/a"));
        assertEquals(996, await().getResponseCode());
        // The .invalid domain is reserved and never resolves, which maps to 998.
        mNetworkManager.getRestful("api", new URL("http://host.invalid/a"));
        assertEquals(998, await().getResponseCode());
        mNetworkManager.getRestful("api", new URL("http://127.0.0.1/a"));
        // The URL has no explicit port, so the server URL comes back without one.
        assertEquals("http://127.0.0.1", await().getServerUrl());
    }

    @Test
    public void timeoutMapsTo995() throws Exception {
        // This handler never replies within 6 seconds. NetworkManager gives up first and reports
        // 995, well inside await's 15-second limit.
        mServer.createContext("/slow", exchange -> {
            try {
                Thread.sleep(6000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        mNetworkManager.getRestful("api", new URL(mUrl + "/slow"));
        assertEquals(995, await().getResponseCode());
    }

    /**
     * Only the version string changes; the other fields are fixed placeholders.
     */
    private VersionInfo version(String version) throws Exception {
        return new VersionInfo(new JSONObject("{\"version\":\"" + version + "\",\"force\":\"0\",\"downloadAppUrl\":\"/d\","
                + "\"extra\":\"\",\"domainList\":[],\"ipList\":[]}"));
    }

    @Test
    public void updateIsNeededOnlyForNewerVersionsComparedAsNumbers() throws Exception {
        // With no version info, no update is reported.
        Utility.setVersionInfo(null);
        assertFalse(Utility.isNeedUpdate(mContext));
        // Parts are compared as numbers, not text. 1.4 and 1.9 are older because 4 and 9 are less
        // than 35, and 1.35.0 counts as equal, so none of these needs an update.
        String[] older = {"1.35", "1.4", "1.9", "0.99", "1.35.0"};
        for (String version : older) {
            Utility.setVersionInfo(version(version));
            assertFalse(version, Utility.isNeedUpdate(mContext));
        }
        // 1.100 is newer because 100 is more than 35, and 1.35.1 is newer because of its extra
        // part.
        String[] newer = {"1.36", "1.100", "2.0", "1.35.1"};
        for (String version : newer) {
            Utility.setVersionInfo(version(version));
            assertTrue(version, Utility.isNeedUpdate(mContext));
        }
        // Clears the static version info so that other tests do not see it.
        Utility.setVersionInfo(null);
    }

    @Test
    public void apiHelpersReturnOrSetWhatTheyName() {
        // Each helper is checked only for passing its arguments through to the object it builds.
        NotificationChannel channel = Trace$$ExternalSyntheticApiModelOutline0.createNotificationChannel("id", "name", 3);
        assertEquals("id", channel.getId());
        assertEquals("name", channel.getName());
        assertEquals(3, channel.getImportance());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.createDecoratedMediaCustomViewStyle());
        assertNotNull(Trace$$ExternalSyntheticApiModelOutline0.createResourcesLoader());
        assertEquals("pkg", Trace$$ExternalSyntheticApiModelOutline0.createRemoteUserInfo("pkg", 1, 2).getPackageName());
        assertEquals("alias", Trace$$ExternalSyntheticApiModelOutline0.createKeyGenParameterSpecBuilder("alias", 3).build().getKeystoreAlias());
        ClassLoader parent = getClass().getClassLoader();
        assertSame(parent, Trace$$ExternalSyntheticApiModelOutline0.createDelegateLastClassLoader("", parent).getParent());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] colors = new int[2];
        // The overrides record the colors in the array, so the check does not rely on what the
        // platform view does with them.
        BottomAppBar bar = new BottomAppBar(activity) {
            @Override public void setOutlineAmbientShadowColor(int color) { colors[0] = color; }
            @Override public void setOutlineSpotShadowColor(int color) { colors[1] = color; }
        };
        Trace$$ExternalSyntheticApiModelOutline0.setBottomAppBarAmbientShadowColor(bar, 0xFF112233);
        Trace$$ExternalSyntheticApiModelOutline0.setBottomAppBarSpotShadowColor(bar, 0xFF445566);
        assertArrayEquals(new int[]{0xFF112233, 0xFF445566}, colors);
        com.google.android.material.appbar.AppBarLayout appBar = new com.google.android.material.appbar.AppBarLayout(activity);
        Trace$$ExternalSyntheticApiModelOutline0.setAppBarKeyboardNavigationCluster(appBar, true);
        assertTrue(appBar.isKeyboardNavigationCluster());
        appBar.setForeground(new android.graphics.drawable.ColorDrawable());
        assertSame(appBar.getForeground(), Trace$$ExternalSyntheticApiModelOutline0.getAppBarLayoutForeground(appBar));
        RecyclerView recyclerView = new RecyclerView(activity);
        // Only checks that the call completes with an empty attribute array and null arguments.
        Trace$$ExternalSyntheticApiModelOutline0.saveRecyclerViewAttributeData(recyclerView, activity, new int[0], null, null, 0, 0);
    }
}
