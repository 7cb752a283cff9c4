/*
 * Hosts the game as the AppActivity subclass and forwards its lifecycle, back, configuration,
 * result and permission callbacks to the GarvitiaSDKWarper singleton, which passes them on to the
 * Garvitia and TapDB SDKs. In the forwarding methods the superclass handler runs first and the
 * wrapper second. Back is the exception: there the wrapper decides whether the default handling
 * runs. initWarp registers the Google Play wrapper class that later supplies product prices.
 */
package garvitia.src;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.WarpFactory;

public class GarviTiaMgameAppActivity extends AppActivity
{
    /**
     * Registers the pay wrapper by class name, so the factory creates GarvitiaGooglePayWarp
     * whenever a Google Pay wrapper is needed.
     */
    @Override
    protected void initWarp()
    {
        WarpFactory.Instance().setGooglePayClassName(GarvitiaGooglePayWarp.class.getName());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Init must come before any Lua-driven UI call, because it stores the Garvitia instance
        // and the activity that those calls use; onCreate is forwarded after it.
        GarvitiaSDKWarper.getInstance().Init(this);
        GarvitiaSDKWarper.getInstance().onCreate(this, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        GarvitiaSDKWarper.getInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GarvitiaSDKWarper.getInstance().onStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    	 GarvitiaSDKWarper.getInstance().onResume(this);
    }

    @Override
    public void onBackPressed() {
        // The wrapper returns the SDK's answer; when it is true the SDK has handled Back and the
        // default handling, which may finish the activity, is skipped.
        if(!GarvitiaSDKWarper.getInstance().onBackPressed(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration aNewConfig) {
        super.onConfigurationChanged(aNewConfig);

    	 GarvitiaSDKWarper.getInstance().onConfigurationChanged(this, aNewConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    	 GarvitiaSDKWarper.getInstance().onDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to AppActivity's onActivityResult (SDKWarp) and to the SDK wrapper.
        super.onActivityResult(requestCode, resultCode, data);
        GarvitiaSDKWarper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
    

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the wrapper, which hands them to both SDKs.
        GarvitiaSDKWarper.getInstance().onRequestPermissionsResult(this,requestCode, permissions, grantResults);
    }
}
