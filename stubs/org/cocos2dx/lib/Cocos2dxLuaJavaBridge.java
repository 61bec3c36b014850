// Stands in for the Lua VM behind the cocos2d-x Cocos2dxLuaJavaBridge (native, not served): it
// records each call to a Lua global function, so that a run shows it and a test reads it.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final List<String> calls = new ArrayList<>();

    /** Returns the number of calls recorded so far. */
    public static synchronized int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        calls.add(luaFunctionName + "(" + value + ")");
        Log.i("Lua", luaFunctionName + "(" + value + ")");
        // Cocos2d-x gives back what the Lua function returns; no Lua runs here.
        return calls.size();
    }

    /** Each recorded call as {@code name(value)}, oldest first. */
    public static synchronized List<String> getCalls() {
        return new ArrayList<>(calls);
    }

    public static synchronized void clearCalls() {
        calls.clear();
    }
}
