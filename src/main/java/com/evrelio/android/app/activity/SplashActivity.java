/*
 * Shows the splash layout and configures MobclickAgent analytics. It then starts a timer thread
 * that opens MainFragmentActivity and finishes the splash after the wait. onDestroy stops that
 * thread by setting its cancelled flag and interrupting it, so leaving the splash early skips the
 * navigation.
 */
package com.evrelio.android.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.umeng.analytics.MobclickAgent;
import com.renrelix.android.fw2.utils.FrameworkUtils;
import com.evrelio.android.app.R;
import com.evrelio.android.app.EvrelioApplication;
import com.evrelio.android.app.base.BaseFragmentActivity;

/**
 * app的启动splash页面
 */
public class SplashActivity extends BaseFragmentActivity {

    private SplashTimerThread splashThread;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The MobclickAgent setup runs before the timer thread starts.
        MobclickAgent.setScenarioType(EvrelioApplication.getInstance(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.openActivityDurationTrack(false);
        splashThread = new SplashTimerThread();
        splashThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before the interrupt, so a thread that has already left its sleep still
        // sees it at the check that follows.
        splashThread.cancelled = true;
        splashThread.interrupt();
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainFragmentActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Waits about 1.5 s off the main thread and then opens the main screen unless cancelled is
     * set (onDestroy sets it and interrupts the wait); pause is only read here.
     */
    public class SplashTimerThread extends Thread {

        private Object pauseLock = new Object();
        private boolean paused = false;
        private volatile boolean cancelled;

        /**
         * Blocks on pauseLock only while paused is true; an interrupt during that wait is just
         * printed, and the thread then goes on to its sleep.
         */
        private void waitIfPaused() {
            synchronized (pauseLock) {
                if (paused) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void run() {
            try {
                FrameworkUtils.setEnabled(false);
                waitIfPaused();
                Thread.sleep(1500);

                // Covers a destroy that happens after the sleep has returned, when the interrupt
                // can no longer throw.
                if(!cancelled){
                    navigateToMain();
                }
            } catch (InterruptedException e) {
                // An interrupt during the sleep lands here, so navigateToMain is skipped.
                e.printStackTrace();
            }
        }
    }

}
