package com.cocos.game;

import android.app.Activity;

/**
 * Stand-in for the Cocos Creator engine's game activity: a plain Activity, with no engine behind it.
 */
public class AppActivity extends Activity {
}
