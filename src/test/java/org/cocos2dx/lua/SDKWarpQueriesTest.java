package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestSupport;

/** What Lua reads from SDKWarp: the open id list, the device token and the product config name. */
@RunWith(RobolectricTestRunner.class)
public class SDKWarpQueriesTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.game();
    }

    @Test
    public void openIdListDeviceTokenAndProductConfigName() {
        // An empty list still gives a Lua chunk that returns an empty table.
        assertEquals("do local ret = {  } return ret end", SDKWarp.getOpenIdList());
        // The ids a Facebook login brings (the Graph API can't be reached here).
        SDKWarp.sOpenIdList.add("101");
        SDKWarp.sOpenIdList.add("202");
        // Each id is quoted and followed by ", ", so a separator stays before the closing brace.
        assertEquals("do local ret = { \"101\", \"202\",  } return ret end", SDKWarp.getOpenIdList());
        // Firebase issues no token here.
        assertEquals("unknown", SDKWarp.getDeviceToken());
        // These values are fixed strings here: no device token is issued, so "unknown" comes back.
        assertEquals("product_config", SDKWarp.getProductConfigName());
    }
}
