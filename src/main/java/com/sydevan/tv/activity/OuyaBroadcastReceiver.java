/*
 * Compares each received broadcast's action with a fixed menu-appearing action; the matching
 * branch is empty.
 */
package com.sydevan.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OuyaBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction()
                .equals("tv.ouya.intent.action.OUYA_MENU_APPEARING")) {
        }
    }
}
