// Stand-in for the Cocos2d-x Lua bridge: no Lua runs here, so each call is logged with its function id and value
// (tag "Cocos2dxLuaJavaBridge") where runs and tests can read what reached Lua.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
        return 0;
    }

    public static int retainLuaFunction(int luaFunctionId) {
        Log.i(TAG, "retainLuaFunction " + luaFunctionId);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "releaseLuaFunction " + luaFunctionId);
        return 0;
    }
}
