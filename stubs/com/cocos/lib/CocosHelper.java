package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos Creator engine's helper: the main looper takes the place of the game thread.
 */
public class CocosHelper {
    public static void runOnGameThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
