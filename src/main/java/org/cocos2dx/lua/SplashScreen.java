/*
 * Shows the splash layout, waits SPLASH_DELAY ms on the main looper, then calls one of two
 * abstract starters that a subclass supplies.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.welvalia.legendheroes.tw.R;

import org.cocos2dx.lua.downloader.SampleDownloaderActivity;

/**
 * Shows the splash, then hands off once: to the game when the main expansion file is there, else to the
 * downloader.
 */
public abstract class SplashScreen extends Activity {
    /**
     * In milliseconds: one second.
     */
    protected static final long SPLASH_DELAY = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_splash);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the splash was closed during the delay, nothing is started.
                if (isFinishing()) {
                    return;
                }
                // The main expansion file for this version must already be in the OBB folder.
                if (SampleDownloaderActivity.expansionFilesDelivered(SplashScreen.this)) {
                    startAppActivity();
                } else {
                    startDownloaderActivity();
                }
            }
        }, SPLASH_DELAY);
    }

    protected abstract void startDownloaderActivity();

    protected abstract void startAppActivity();

    protected void end() {
        finish();
    }
}
