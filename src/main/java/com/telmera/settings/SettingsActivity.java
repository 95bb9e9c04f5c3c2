/*
 * Hosts the launcher preferences: onCreate puts Settingsfragment into the content pane, entries
 * naming a fragment open their page in the same pane with back support, and isValidFragment limits
 * which pages may load. Settingsfragment works on the launcher preference file and shows Settings'
 * computed defaults on switches never stored. While it is resumed, a change of the suggested-apps
 * switch reschedules or cancels the daily job. A static reference to the shown fragment lets
 * launcher code test whether it is shown and turn the notification dots switch off.
 */
package com.telmera.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.telmera.PredictiveAppsProvider2;
import com.telmera.launcher.R;

/**
 * The launcher's settings screen (opened by APPLICATION_PREFERENCES), with its About and
 * developer pages.
 */
public class SettingsActivity extends PreferenceActivity {
    private static final String PREFS_NAME = "com.android.launcher3.prefs";
    private static final String KEY_NOTIFICATION_DOTS_M = "pref_icon_badging_M";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreate the restored fragment is kept rather than
        // replaced by a new one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new Settingsfragment()).commit();
        }
    }

    /** An entry's page opens in this screen's own pane; back returns to the settings. */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // addToBackStack(null) makes back return to the settings list instead of leaving the
        // activity.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                Fragment.instantiate(this, pref.getFragment(), pref.getExtras())).addToBackStack(null).commit();
        return true;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three fragment classes may be loaded by name; any other name is refused.
        return Settingsfragment.class.getName().equals(fragmentName)
                || AboutFragment.class.getName().equals(fragmentName)
                || DevModeFragment.class.getName().equals(fragmentName);
    }

    public static class Settingsfragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * The latest created fragment. onDestroy clears it only if it is still this one, so
         * destroying an older fragment does not drop a newer one.
         */
        private static Settingsfragment sShown;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before addPreferencesFromResource so the switches read and store their
            // values in this named preference file.
            getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
            addPreferencesFromResource(R.xml.launcher_preferences);
            showDefault(R.string.key_pref_suggested_apps, Settings.isSuggestedAppEnabled(getActivity()));
            showDefault(R.string.key_pref_google_now, Settings.appGoogleEnabled(getActivity()));
            showDefault(R.string.key_pref_slp, Settings.appSlpEnabled(getActivity()));
            sShown = this;
        }

        /** A switch with nothing stored shows the default value that Settings reads. */
        private void showDefault(int keyId, boolean value) {
            // A stored value wins; only a missing key gets the computed default shown.
            if (!getPreferenceManager().getSharedPreferences().contains(getString(keyId))) {
                ((SwitchPreference) findPreference(getString(keyId))).setChecked(value);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Listening only between onResume and onPause keeps a paused screen from reacting to
            // changes.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onDestroy() {
            if (sShown == this) {
                sShown = null;
            }
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Any change of the suggested-apps key, on or off, reruns tunePredictiveJob, which
            // itself checks whether the feature is now enabled.
            if (getString(R.string.key_pref_suggested_apps).equals(key)) {
                tunePredictiveJob(getActivity(), true);
            }
        }

        public static boolean fragmentIsAdded() {
            // isAdded rules out a fragment that exists but is not attached to the activity.
            return sShown != null && sShown.isAdded();
        }

        /** Notification access was refused from the launcher: the dots switch goes off. */
        public static void disableNotificationDotsMFromLauncher() {
            // Does nothing unless the settings screen is currently added.
            if (fragmentIsAdded()) {
                ((SwitchPreference) sShown.findPreference(KEY_NOTIFICATION_DOTS_M)).setChecked(false);
            }
        }

        /** Schedules the daily scoring of suggested apps while they are on, cancels it otherwise. */
        public static void tunePredictiveJob(Context context, boolean schedule) {
            // Schedules only when asked to and isSuggestedAppEnabled holds, meaning the variant
            // allows suggested apps and the switch is on; every other case cancels, so passing
            // false always stops the job.
            if (schedule && Settings.isSuggestedAppEnabled(context)) {
                PredictiveAppsProvider2.startDailyUpdate(context);
            } else {
                PredictiveAppsProvider2.stopDailyUpdate(context);
            }
        }
    }
}
