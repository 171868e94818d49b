/*
 * Receives broadcasts from the TV launcher and hands the intent's action string to a new
 * LauncherActionHandler built with this receiver and the context.
 */
package com.prinorix.tvchannels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.tv.LauncherActionHandler;

import h.a.s;

import p.a.a;

/**
 * Broadcast receiver that handles the actions sent by the TV launcher.
 */
public class TVLauncherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, final Intent intent) {
        a.d.f("onReceive %s", intent);

        s action = s.h(intent).f(Intent::getAction);
        LauncherActionHandler handler = new LauncherActionHandler(this, context);
        Object value = action.a;
        // An intent without an action dispatches nothing, though the handler is still created.
        if (value != null) {
            handler.accept((String) value);
        }
    }
}
