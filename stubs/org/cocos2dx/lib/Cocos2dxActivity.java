package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x engine's activity: a plain Activity whose GL thread is the main looper.
 */
public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** Whether the game runs on SDKBox: not unless an activity says so. */
    public boolean useSdkBox() {
        return false;
    }
}
