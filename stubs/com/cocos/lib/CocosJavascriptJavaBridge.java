package com.cocos.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos Creator engine's bridge to the game's script: there is no script, so each
 * line it is handed is printed and logged under TAG, where a run and a test read it.
 */
public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosBridge";

    public static void evalString(String line) {
        System.out.println("script <- " + line);
        Log.i(TAG, line);
    }
}
