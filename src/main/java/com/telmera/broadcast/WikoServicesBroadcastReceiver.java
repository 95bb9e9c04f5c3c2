/*
 * Handles two broadcast actions. The services action reads whether the user accepted the services
 * and passes that state to CguStatusDependency. The restore action needs an encrypted "pass"
 * extra, decrypted with a key derived from the keystore hash stored for the retail-mode package.
 * When that extra decrypts to true, the receiver resets the hotseat all-apps pref, the icon shape
 * and the QSB display to their defaults. A single background task then rebuilds the launcher
 * database with the default favorites, sets the demo-mode flag and forces a model reload. Any
 * exception is sent to tracking.
 */
package com.telmera.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.Utilities;
import com.android.launcher3.config.FeatureFlags;
import com.android.launcher3.graphics.IconShapeOverride;
import com.android.launcher3.util.LooperExecutor;
import com.telmera.CguStatusDependency;
import com.telmera.launcher.R;
import com.telmera.lib_wizard.SettingsWizard;
import com.telmera.security.Security;
import com.telmera.settings.Settings;
import com.telmera.utils.LogUtil;
import com.telmera.utils.MyHandler;
import com.telmera.utils.ThreadBlock;
import com.telmera.wikotracking.TrackingUtils;
import com.telmera.wikoutils.ConfigUtils;

public class WikoServicesBroadcastReceiver extends BroadcastReceiver {
    private static final String INTENT_ACTION_SERVICES = "com.telmera.launcher.services.ACTION";
    /** restore unit when retail mode asks for a refresh */
    private static final String INTENT_ACTION_RESTORE_UNIT = "com.telmera.launcher.retailmode.refresh.ACTION";
    private static final String INTENT_ARG_SERVICES_ACCEPTED = "IASA";
    private static final String INTENT_ARG_PASS = "pass";

    /**
     * Used as the alias for looking up the keystore hash from which the decryption key is built.
     */
    public static final String RETAILMODE = "com.bravimex.retailmode";

    // handler for reloading demo mode
    private MyHandler rebuildHandler;

    /**
     * Name given to the single task that rebuilds the workspace for demo mode.
     */
    private static final String REBUILDHANDLER = "rebuildHandler for Demo Mode ";


    private static final String TAG = WikoServicesBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            /* GCU State Change */
            if (intent != null && intent.getAction() != null) {
                // The acceptance state is read from the wizard settings, not from the intent; the
                // broadcast only signals that it may have changed.
                if (INTENT_ACTION_SERVICES.equals(intent.getAction())) {
                    boolean isUserAgreed = SettingsWizard.hasAcceptedWikoServices(context);
                    LogUtil.i(TAG, "GCU accepted (" + intent.getAction() + "): " + isUserAgreed);
                    // The application context is passed to the singleton, while hasSwitched
                    // receives the receiver's context.
                    CguStatusDependency.getInstance(context.getApplicationContext())
                            .hasSwitched(context, isUserAgreed);
                }
            }
            /* Retail Mode Status Change */
            if(intent != null && intent.getAction() != null) {
                if (INTENT_ACTION_RESTORE_UNIT.equals(intent.getAction())) {
                    /* for test action */
                    LogUtil.i(TAG, "Action: " + intent.getAction());
                    /* get value */
                    String value = intent.getStringExtra(INTENT_ARG_PASS);
                    // A missing extra only logs a message; nothing is reset.
                    if(value == null){
                        LogUtil.i(TAG, "Value (" + intent.getAction() + "): there is not boolean value!");
                    }else {
                        // get key from keystore
                        String key = Security.encodeBase64(Security.getKeystoreHash(context,RETAILMODE));
                        // decryption value with key
                        value = Security.decryptDES(key,value);
                        // When decryption returns null nothing is reset. Any decrypted text other
                        // than "true" (case-insensitive) also does nothing, because parseBoolean
                        // returns false for it.
                        if(value == null){
                            LogUtil.i(TAG, "Value (" + intent.getAction() + "): unable to decrypt the boolean value!");
                        }else {
                            // parse the boolean value and refresh the process if value is true.
                            if(Boolean.parseBoolean(value)){
                                // change all apps value to false and store in preference
                                if (Utilities.getPrefs(context).getBoolean(context.getString(R.string.key_pref_hotseat_allapps), false)) {
                                    // commit stores the false value synchronously before
                                    // storeAllAppsButton is told about it. storeAllAppsButton
                                    // receives true unless NO_ALL_APPS_ICON is set.
                                    Utilities.getPrefs(context)
                                            .edit()
                                            .putBoolean(context.getString(R.string.key_pref_hotseat_allapps), false)
                                            .commit();
                                    // notify the Launcher extension of the change
                                    Settings.storeAllAppsButton(context, FeatureFlags.NO_ALL_APPS_ICON ? false : true);
                                }
                                // restore QSB and shape.
                                String shape = Utilities.getDevicePrefs(context).getString(IconShapeOverride.KEY_PREFERENCE, ConfigUtils.getDefaultShape(context));
                                // The stored shape defaults to the configured shape, so an absent
                                // pref counts as the default and causes no reset.
                                LogUtil.d(TAG, "icon pref : "+shape);

                                // The QSB display pref defaults to true, so only an explicit false
                                // triggers the reset.
                                final boolean qsbSate = Utilities.getPrefs(context).getBoolean(context.getString(R.string.settings_key_pref_qsb_display), true);
                                // When either value differs from its default, both are reset
                                // together.
                                if(!shape.equals(ConfigUtils.getDefaultShape(context)) || !qsbSate){
                                    // switch then to default setting
                                    Utilities.getPrefs(context).edit().putBoolean(context.getString(R.string.settings_key_pref_qsb_display), true).commit();
                                    // Both prefs are committed before the override handler is
                                    // queued on the model's worker looper with the default shape.
                                    Utilities.getDevicePrefs(context).edit().putString(IconShapeOverride.KEY_PREFERENCE, ConfigUtils.getDefaultShape(context)).commit();
                                    new LooperExecutor(LauncherModel.getWorkerLooper()).execute(
                                            new IconShapeOverride.OverrideApplyHandler(context, ConfigUtils.getDefaultShape(context)));
                                }
                                // clear DB
                                rebuildHandler = ThreadBlock.addSingleTask(rebuildHandler, REBUILDHANDLER, context, new ThreadBlock.OnThread() {
                                    @Override
                                    public Object run() {
                                        // The order matters: create an empty database, load the
                                        // default favorites into it, then clear the empty-database
                                        // flag.
                                        LauncherSettings.Settings.call(context.getContentResolver(),LauncherSettings.Settings.METHOD_CREATE_EMPTY_DB);
                                        LauncherSettings.Settings.call(context.getContentResolver(),LauncherSettings.Settings.METHOD_LOAD_DEFAULT_FAVORITES);
                                        LauncherSettings.Settings.call(context.getContentResolver(),LauncherSettings.Settings.METHOD_CLEAR_EMPTY_DB_FLAG);
                                        // The task produces no result; onTerminate checks only the
                                        // exception.
                                        return null;
                                    }

                                    @Override
                                    public void onTerminate(Object objectRun, Exception exception) {
                                        // A failed rebuild leaves the demo flag and the model as they were.
                                        if (exception != null) {
                                            // The exception is logged, and the early return skips
                                            // setting the demo flag and reloading.
                                            TrackingUtils.getInstance().logException(exception);
                                            return;
                                        }
                                        // set demo mode flag to true
                                        Utilities.getPrefs(context).edit().putBoolean("SET_DEMO_MODE_ON_WORKSPACE", true).apply();
                                        // then reload
                                        LauncherAppState.getInstance(context).getModel().forceReload();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from decryption or pref access, is logged to tracking
            // and not rethrown.
            TrackingUtils.getInstance().logException(ex);
        }
    }
}
