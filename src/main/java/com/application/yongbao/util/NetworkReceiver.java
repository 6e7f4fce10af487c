package com.application.yongbao.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.application.yongbao.MainActivity;
import com.application.yongbao.R;

/**
 * Shows a toast when connectivity changes. For each CONNECTIVITY_ACTION broadcast that is not the
 * sticky one replayed at registration, it checks the mobile and Wi-Fi networks and reports each
 * that is connected, or reports that neither is.
 */
public class NetworkReceiver extends BroadcastReceiver {

    private MainActivity mMainActivity;

    /**
     * The activity passed in must be a MainActivity, or this cast throws ClassCastException.
     */
    public NetworkReceiver(Activity activity) {
        this.mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only CONNECTIVITY_ACTION is handled; any other action does nothing.
        switch (intent.getAction()) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                // 네트워크 상태가 변경 되었을 때

                if (isInitialStickyBroadcast()) {
                    // 초기 상태 값을 받으면 동작하지 않음.(해당 액티비티가 동작하지 않았을 때 상태값을 받고 또 해당 액티비티가 동작할 때 상태값을 받으면 토스트가 두번 표시되는 현상 막기 위해서)
                } else {
                    // getNetworkInfo can return null for a network type the device lacks, so each
                    // result is null-checked and treated as disconnected.
                    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mobileNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                    if ((mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
                            || (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())) {
                        // Wifi나 셀룰러망이 연결 되었을 때
                        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected()) {
                            showToast(context, context.getResources().getString(R.string.mobile_connected));
                        }

                        // When both networks are connected, two toasts are queued: the mobile one
                        // first, then Wi-Fi.
                        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                            showToast(context, context.getResources().getString(R.string.wifi_connected));
                        }

                    } else {
                        // 셀룰러망이나 Wifi 모두 연결 안되 있을 때 발생
                        showToast(context, context.getResources().getString(R.string.network_disconnected));
                    }
                }
                break;
        }
    }

    private void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

}
