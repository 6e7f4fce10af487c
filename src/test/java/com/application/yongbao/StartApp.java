package com.application.yongbao;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import portal.PortalServer;

// The start: MainActivity in its host (Robolectric), against the stand-in portal on this machine; prints what the
// screen holds after the launch. Run it with: mvn -q test -Dtest=StartApp (a plain mvn test doesn't pick it up).
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PortalServer portal = new PortalServer();
        // commit writes synchronously, so the version URL points at the portal before MainActivity
        // starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("yongbao", Context.MODE_PRIVATE).edit()
                .putString("version_url", portal.getVersionUrl()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs main-thread work scheduled up to 1.5 s ahead on the paused looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // About one second of real time lets background requests finish and post their answers.
        for (int i = 0; i < 100; i++) {                                             // network answers, if any
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WebView webView = activity.findViewById(R.id.web_view);
        System.out.println("launch screen showing: " + (activity.findViewById(R.id.launch_layout).getVisibility() == View.VISIBLE));
        System.out.println("web view loaded: " + shadowOf(webView).getLastLoadedUrl()
                + " with headers " + shadowOf(webView).getLastAdditionalHttpHeaders());
        System.out.println("home button showing: " + activity.findViewById(R.id.fab).isShown());
        // Only a dialog still showing is printed; one already dismissed counts as none.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + (dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage() : "none"));
        portal.stop();
    }
}
