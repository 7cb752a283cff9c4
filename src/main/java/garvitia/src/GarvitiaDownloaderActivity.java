/*
 * Downloader screen that changes only where it goes when done: it opens the game activity and
 * finishes itself, so Back from the game does not return here.
 */
package garvitia.src;

import android.content.Intent;

import org.cocos2dx.lua.downloader.SampleDownloaderActivity;

public class GarvitiaDownloaderActivity extends SampleDownloaderActivity {

    @Override
    public void startAppActivity() {
        Intent myIntent = new Intent(this, GarviTiaMgameAppActivity.class);
        startActivity(myIntent); 
        finish();
    }
}
