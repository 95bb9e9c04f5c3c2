/*
 * Forwards SIM state broadcasts to VariantManager.onSimChanged, but only after
 * setLauncherisReady(true) has been called; until then every broadcast is dropped. Any exception
 * thrown while handling a broadcast is reported through TrackingUtils instead of escaping
 * onReceive.
 */
package com.telmera.variant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telmera.utils.LogUtil;
import com.telmera.wikotracking.TrackingUtils;

public class VariantSimChangedReceiver extends BroadcastReceiver {

    private static final String TAG = "VariantSimChangedReceiver";
    private static final String ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED";
    /**
     * Static so every receiver instance sees the same flag; it starts false, so broadcasts before
     * the launcher is ready are lost, not queued.
     */
    private static boolean launcherisReady = false;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // Ignore SIM broadcasts until the launcher has signalled it is ready
        if (!launcherisReady) return;

        try {
            String action = intent.getAction();
            LogUtil.i(TAG, action);


            if(ACTION_SIM_STATE_CHANGED.equalsIgnoreCase(action)) {
                VariantManager vm = VariantManager.getInstance(context);
                vm.onSimChanged();
            }
        } catch(Exception e) {
            TrackingUtils.getInstance().logException(e);
        }
    }

    public static void setLauncherisReady(boolean ready) {
        launcherisReady = ready;
    }
}
