/*
 * From binding until unbinding, a main-looper handler calls keepSession on an ApiManager every
 * five minutes, posting the next run each time it runs. onBind starts the loop at once, onUnbind
 * and onDestroy remove the pending message, and the public keepSession restarts the schedule from
 * now. The ApiManager gets its own CustomCallBack in onCreate, so request outcomes are only
 * logged.
 */
package com.application.yongbao.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

// 바인드되어 있는 동안 일정 시간마다 세션 유지 요청을 보내는 서비스
public class KeepSessionService extends Service {

    private static final int KEEP_SESSION = 0;                                      // 세션 유지 핸들러 Message ID
    private static final int KEEP_SESSION_DELAY_TIME = 5 * 60 * 1000;               // 세션 유지 요청 간격(5분)
    private final IBinder mBinder = new KeepSessionBinder();
    private ApiManager mApiManager;
    public boolean isKeepSession;

    public class KeepSessionBinder extends Binder {
        public KeepSessionService getService() {
            return KeepSessionService.this;
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case KEEP_SESSION:
                    mApiManager.keepSession();
                    // The next run is posted only after this one, so at most one message is
                    // pending, and the five minutes count from this run.
                    mHandler.sendEmptyMessageDelayed(KEEP_SESSION, KEEP_SESSION_DELAY_TIME);
                    break;
            }
            return true;
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        mApiManager = new ApiManager(this, new CustomCallBack());
    }

    @Override
    public IBinder onBind(Intent intent) {
        keepSession();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopKeepSession();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        stopKeepSession();
        super.onDestroy();
    }

    public void keepSession() {
        isKeepSession = true;
        // Removing the pending message first stops a second loop from starting when this is called
        // while the loop is already running.
        mHandler.removeMessages(KEEP_SESSION);
        mHandler.sendEmptyMessage(KEEP_SESSION);
    }

    private void stopKeepSession() {
        isKeepSession = false;
        mHandler.removeMessages(KEEP_SESSION);
    }
}
