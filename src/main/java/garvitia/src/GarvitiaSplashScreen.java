/*
 * Splash screen whose base class decides the next step; this class only names the two targets, the
 * Garvitia downloader or the game activity, each started after end().
 */
package garvitia.src;

import android.content.Intent;

import org.cocos2dx.lua.SplashScreen;

public class GarvitiaSplashScreen extends SplashScreen {

    protected void startDownloaderActivity() {
        Intent intent = new Intent(GarvitiaSplashScreen.this,GarvitiaDownloaderActivity.class);
        end();
        startActivity(intent);
    }

    protected void startAppActivity()
    {
        Intent intent = new Intent(GarvitiaSplashScreen.this, GarviTiaMgameAppActivity.class);
        end();
        startActivity(intent);

    }
}
