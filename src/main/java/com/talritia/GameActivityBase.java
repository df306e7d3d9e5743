/*
 * Base activity for the game that can forward key presses and pause/resume events to cc.WrapperX
 * script functions. Each forward is posted to the game thread when its static flag is set. The
 * superclass handler is always called afterwards, so default handling continues whether or not the
 * event is forwarded.
 */
package com.talritia;

import android.view.KeyEvent;

import com.cocos.game.AppActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public abstract class GameActivityBase extends AppActivity {

	// When set, key presses are forwarded to the game script
	private static boolean CUSTOM_KEY_PRESS = false; 

	// When set, pause and resume are forwarded to the game script
	private static boolean CUSTOM_PAUSE_RESUME = false; 
	
	/**
	 * keyCode is final so that the posted runnable can capture it. The return value always comes
	 * from super, so the script cannot consume the key.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		
		if( CUSTOM_KEY_PRESS ) {
			CocosHelper.runOnGameThread(new Runnable() {
				@Override 
				public void run() {
					sendKeyDown(keyCode);
				}
			});
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {

		if( CUSTOM_KEY_PRESS ) {
			CocosHelper.runOnGameThread(new Runnable() {
				@Override 
				public void run() {
					sendKeyUp(keyCode);
				}
			});
		}
		
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The pause notice is posted before super.onPause, so the game thread receives it after the
	 * platform pause has begun.
	 */
	@Override
	public void onPause() {
		
		if( CUSTOM_PAUSE_RESUME ) {
			CocosHelper.runOnGameThread(new Runnable() {
				@Override 
				public void run() {
					sendPause();
				}
			});
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() {

		if( CUSTOM_PAUSE_RESUME ) {
			CocosHelper.runOnGameThread(new Runnable() {
				@Override 
				public void run() {
					sendResume();
				}
			});
		}
		
		super.onResume();
	}

	private static void sendKeyDown(int keyCode) {
		CocosJavascriptJavaBridge.evalString("cc.WrapperX.customKeyDown( " + keyCode + " );");
	}
	private static void sendKeyUp(int keyCode) {
		CocosJavascriptJavaBridge.evalString("cc.WrapperX.customKeyUp( " + keyCode + " );");
	}
	private static void sendPause() {
		CocosJavascriptJavaBridge.evalString("cc.WrapperX.customOnPause();");
	}
	private static void sendResume() {
		CocosJavascriptJavaBridge.evalString("cc.WrapperX.customOnResume();");
	}
}
