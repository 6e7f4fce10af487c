/*
 * Groups static helpers, each of which either makes one call to a platform or UI library
 * constructor or instance method and returns its result, or does nothing. The class keeps no
 * state, so the helpers can be called in any order.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.graphics.drawable.Drawable;
import android.media.session.MediaSessionManager;
import android.security.keystore.KeyGenParameterSpec;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;

import dalvik.system.DelegateLastClassLoader;

/**
 * Holds only static methods and no fields.
 */
public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle createDecoratedMediaCustomViewStyle() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * Passes id, name and importance straight to the NotificationChannel constructor; importance
     * is one of the NotificationManager importance levels.
     */
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static ResourcesLoader createResourcesLoader() {
        return new ResourcesLoader();
    }

    /**
     * Returns the app bar's foreground drawable, which is null when none is set.
     */
    public static Drawable getAppBarLayoutForeground(AppBarLayout appBarLayout) {
        return appBarLayout.getForeground();
    }

    /**
     * Packs a remote controller's package name, process id and user id into the value
     * MediaSessionManager uses to identify it.
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    /**
     * purposes is a bit mask of KeyProperties purpose flags, such as encrypt or'ed with decrypt;
     * the returned builder still needs build() to produce a spec.
     */
    public static KeyGenParameterSpec.Builder createKeyGenParameterSpecBuilder(String keystoreAlias, int purposes) {
        return new KeyGenParameterSpec.Builder(keystoreAlias, purposes);
    }

    /**
     * The returned loader searches dexPath for classes before it asks the parent, the reverse of
     * the usual parent-first order.
     */
    public static DelegateLastClassLoader createDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }

    // Intentionally empty outline.
    public static void emptyOutline() {}

    /**
     * Passes the styled attribute data on unchanged so the view can later report which attributes
     * set its values; the typed array is not recycled here.
     */
    public static void saveRecyclerViewAttributeData(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    public static void saveViewPagerAttributeData(ViewPager2 viewPager2, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        viewPager2.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }

    /**
     * true marks the app bar as a keyboard navigation cluster, a group that focus traversal can
     * jump between as a unit.
     */
    public static void setAppBarKeyboardNavigationCluster(AppBarLayout appBarLayout, boolean isCluster) {
        appBarLayout.setKeyboardNavigationCluster(isCluster);
    }

    /**
     * color is a packed ARGB int that tints the ambient part of the outline shadow.
     */
    public static void setBottomAppBarAmbientShadowColor(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineAmbientShadowColor(color);
    }

    // Intentionally empty outline.
    public static void secondEmptyOutline() {}

    /**
     * Works like the ambient helper but tints the directional spot shadow.
     */
    public static void setBottomAppBarSpotShadowColor(BottomAppBar bottomAppBar, int color) {
        bottomAppBar.setOutlineSpotShadowColor(color);
    }

    // Intentionally empty outline.
    public static void thirdEmptyOutline() {}
}
