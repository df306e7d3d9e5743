package com.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Part of the Parse push stand-in: hands the intent of an opened push to onPushOpen.
 */
public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    private static final String ACTION_PUSH_OPEN = "com.parse.push.intent.OPEN";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_OPEN.equals(intent.getAction())) {
            onPushOpen(context, intent);
        }
    }

    protected void onPushOpen(Context context, Intent intent) {
    }
}
