/*
 * Passes app launches on to the smart left page package as a broadcast and inflates the alert
 * drawer frame layout. The init, observer and client hooks have empty bodies, and
 * applicationContentProviderIsInitialized returns false. LeftPageUtils relies on that false result
 * to decide when to query the package again.
 */
package com.telmera.leftpage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.telmera.WikoLauncherTab;
import com.telmera.launcher.R;

public class FlavorSLPandListenerWrapper {
    public static final String SLPLIBRARYDEPENDENT = "FlavorSLPandListenerWrapper";
    private static final String SLP_START_ACTIVITY_ACTION = "com.bravimex.smartleftpage.action.start.activity";
    private static final String SLP_START_ACTIVITY_PARAM = "com.bravimex.smartleftpage.param.packagename";

    public static void initSLP(Context c) {
    }

    public static void endSyncObserver(Context c) {
    }

    public static void notificationListenerSetWikoClient(Context c) {
    }

    public static boolean applicationContentProviderIsInitialized(Context c) {
        return false;
    }

    /**
     * Nothing is sent unless the context, the intent, its component and a non-empty package name
     * are all present. An implicit intent with no component, for example, produces no broadcast.
     */
    public static void registerAppLaunch(Context context, Intent intent) {
        if (context != null && intent != null) {
            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                String pckName = componentName.getPackageName();
                if (!TextUtils.isEmpty(pckName)) {
                    Intent slpIntent = new Intent(SLP_START_ACTIVITY_ACTION);
                    slpIntent.putExtra(SLP_START_ACTIVITY_PARAM, pckName);
                    // setPackage limits delivery of the broadcast to the left page package.
                    slpIntent.setPackage(WikoLauncherTab.LauncherClientTarget.SLP.value);
                    context.sendBroadcast(slpIntent);
                }
            }
        }
    }

    public static View getInflateLottie(LayoutInflater inflater) {
        // With a null root, the inflated view is not attached, and the layout_ attributes of its
        // root are not applied until the caller adds it to a parent.
        return inflater.inflate(R.layout.alert_drawer_frame, null);
    }
}
