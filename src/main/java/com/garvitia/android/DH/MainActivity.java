/*
 * Splash screen subclass that picks the next activity: one method opens the downloader, the other
 * the game's app activity, each calling end() before starting its intent.
 */
package com.garvitia.android.DH;

import android.content.Intent;

import garvitia.src.GarviTiaMgameAppActivity;
import garvitia.src.GarvitiaDownloaderActivity;

import org.cocos2dx.lua.SplashScreen;

public class MainActivity extends SplashScreen {

    protected void startDownloaderActivity(){
        Intent mainIntent = new Intent(this, GarvitiaDownloaderActivity.class);
        end();

        startActivity(mainIntent);
    }

    protected void startAppActivity(){
        Intent mainIntent = new Intent(this, GarviTiaMgameAppActivity.class);
        end();

        startActivity(mainIntent);
    }
}
