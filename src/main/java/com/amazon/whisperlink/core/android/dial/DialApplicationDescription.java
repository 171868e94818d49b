/*
 * Launches a target package's activity for a DIAL request, then optionally sends a history
 * broadcast. startService picks one of two launch intents: the package's default launch intent, or
 * an intent for a custom action limited to the package. It adds the DIAL parameter when that
 * parameter is non-empty. The history broadcast uses the action and category supplied by the
 * DialServer feature. The broadcast goes out only after startActivity returns, so a failed launch
 * throws before any history is sent.
 */
package com.amazon.whisperlink.core.android.dial;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.amazon.whisperlink.core.android.feature.DialServer;
import com.amazon.whisperlink.platform.AbstractDialApplicationDescription;
import com.amazon.whisperlink.platform.DialApplicationDescriptionParameters;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

/** The android implementation of {@link AbstractDialApplicationDescription} */
public class DialApplicationDescription extends AbstractDialApplicationDescription {

    public DialApplicationDescription(DialApplicationDescriptionParameters parameters) {
        super(parameters);
    }

    @Override
    public void startService() {
        // Delegates with a null parameter, so neither intent gets the DIAL param extra.
        startService(null);
    }

    @Override
    public void startService(String dialParam) {

        // The DialServer feature supplies the history action and category; an empty action turns
        // the broadcast off.
        DialServer dialServer = PlatformManager.getPlatformManager().getFeature(DialServer.class);

        String historyIntentAction = dialServer.getDialServerDetailsAction();
        String historyIntentCategory = dialServer.getDialServerDetailsCategory();

        Intent intent = null;
        // action, targetPackage and baseContext are inherited; a null action means the package's
        // launcher entry point is used.
        if (action == null) {
            Log.info("DialApplicationDescription", "Launching " + targetPackage + " with default launch intent");
            intent = baseContext.getPackageManager().getLaunchIntentForPackage(targetPackage);
            // No launcher intent: fail the launch the same way startActivity does for an action
            // that no activity answers.
            if (intent == null) {
                throw new ActivityNotFoundException("No launch intent for " + targetPackage);
            }
        } else {
            Log.info("DialApplicationDescription", "Launching " + targetPackage + " with custom action launch " + action);
            // NEW_TASK is added only on this path, and setPackage keeps another app that answers
            // the same action from being chosen.
            intent = new Intent(action);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage(targetPackage);
        }

        // Add dial param to intent
        if (!StringUtil.isEmpty(dialParam))
            intent.putExtra("com.amazon.extra.DIAL_PARAM", dialParam);

        //Intent broadcast after the application is launched
        Intent historyIntent = null;

        //If a history action is configured, use it to build the history intent
        if (!StringUtil.isEmpty(historyIntentAction)) {
            Log.info("DialApplicationDescription", "Building history intent " + historyIntentAction);
            historyIntent = new Intent(historyIntentAction);
            if (!StringUtil.isEmpty(historyIntentCategory)) {
                historyIntent.addCategory(historyIntentCategory);
            }
            historyIntent.putExtra("com.amazon.extra.DIAL_PACKAGE", targetPackage);
            // The launch intent skips an empty parameter, but the history intent takes any
            // non-null one, so an empty string reaches only the broadcast.
            if (dialParam != null) {
                historyIntent.putExtra("com.amazon.extra.DIAL_PARAM", dialParam);
            }
        }

        // An ActivityNotFoundException from either launch path propagates from here, so the
        // history intent is not sent for a failed launch.
        baseContext.startActivity(intent);
        if (historyIntent != null) {
            Log.debug("DialApplicationDescription", "Broadcasting history intent " + historyIntentAction + " " + historyIntentCategory);
            baseContext.sendBroadcast(historyIntent);
        }
    }
}
