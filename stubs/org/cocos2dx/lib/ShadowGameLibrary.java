package org.cocos2dx.lib;

import android.util.Log;

import com.talritia.scooby.google.FullActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game's native library, as a Robolectric shadow (robolectric.properties lists it):
 * it answers the native methods of the cocos2d-x FullActivity by printing and logging each call
 * under TAG, where a run and a test read it.
 */
@Implements(FullActivity.class)
public class ShadowGameLibrary extends ShadowActivity {
    public static final String TAG = "GameLibrary";

    private static void received(String call) {
        System.out.println("native <- " + call);
        Log.i(TAG, call);
    }

    @Implementation
    protected void videoMsg(int arg) {
        received("videoMsg(" + arg + ")");
    }

    @Implementation
    protected void interstitialMsg(int arg) {
        received("interstitialMsg(" + arg + ")");
    }

    @Implementation
    protected void closeInterstitialCallBack() {
        received("closeInterstitialCallBack()");
    }

    @Implementation
    protected void inappCallback(boolean arg) {
        received("inappCallback(" + arg + ")");
    }

    @Implementation
    protected void rewardedVideoCallBack(int arg) {
        received("rewardedVideoCallBack(" + arg + ")");
    }
}
