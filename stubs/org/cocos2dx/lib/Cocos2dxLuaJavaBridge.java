// Stand-in for the cocos2d-x engine's entry into the game's Lua script (the script is in the
// engine's library and not here): it logs each call it receives.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        // This stub only logs and returns 0; the engine's native method calls the Lua function.
        Log.i(TAG, luaFunctionName + " " + value);
        return 0;
    }
}
