/*
 * Developer settings screen built from R.xml.devmode. onCreate looks up the preferences by key and
 * wires them: the FCM token entry emails the Firebase instance token, two entries only show a
 * not-implemented toast, and the Firebase config toggle maps its integer state to a
 * NewFireBaseManager dev config and a summary. onResume registers a shared-preference listener,
 * resyncs that summary from the toggle's stored status and sets the toolbar; onPause unregisters
 * the listener, so the two must stay paired. A change to the FCM token key in shared preferences
 * also triggers the email.
 */
package com.telmera.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.telmera.firebase.NewFireBaseManager;
import com.telmera.launcher.R;
import com.telmera.variant.VariantWorkspaceGenerator;
import com.telmera.wikotracking.TrackingUtils;

import java.util.Locale;

public class DevModeFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "DevModeFragment";
    private Context mContext;

    private static final int mNumberThemes = 1;
    private boolean mToggleThemesInProgress;

    private SwitchPreference mSwitchPreferenceTheme1;

    private Preference mPreferenceWorkspaceGenerator;
    private Preference mPreferenceVariantConfigFiles;
    private Preference mPreferencePushFCMToken;
    /**
     * Its change listener reads the new value as an Integer matching a FirebasConfigState value.
     */
    private TooglePreference mPreferenceFirebaseConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.devmode);
        mPreferencePushFCMToken = findPreference(getString(R.string.key_pref_push_fcm_token));
        mPreferenceWorkspaceGenerator = findPreference(getString(R.string.key_pref_workspace_generate));
        mPreferenceVariantConfigFiles = findPreference(getString(R.string.key_pref_variant_files));
        mPreferenceFirebaseConfig = (TooglePreference) findPreference(getString(R.string.key_pref_firebase_config));
        // The default is the AUTO enum constant, numeric value 0.
        mPreferenceFirebaseConfig.setDefaultValue(FirebasConfigState.AUTO);

        // Returning true marks the click as handled.
        mPreferencePushFCMToken.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                sendMail();
                return true;
            }
        });

        // Returning false leaves the click unhandled; only the toast appears.
        mPreferenceWorkspaceGenerator.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showToastNoImplementedYet();
                return false;
            }
        });

        mPreferenceVariantConfigFiles.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showToastNoImplementedYet();
                return false;
            }
        });


        // Field declared further down; it is kept so the same listener instance is attached to the
        // toggle.
        onConfigPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the toggle store the new value after the manager and summary
                // are updated.
                updateFirebaseConfigSummary((Integer) newValue);
                return true;
            }
        };
        mPreferenceFirebaseConfig.setOnPreferenceChangeListener(onConfigPreferenceChangeListener);
    }


    /**
     * Hands the given state on to the analytics manager and sets the toggle summary; a value with
     * no matching state is treated as AUTO.
     */
    private void updateFirebaseConfigSummary( Integer newValue ) {
        // For example 1 gives ALWAYS, which sets DEV_CONFIG_ALWAYS and the summary "ALWAYS"; 2
        // gives OFF and DEV_CONFIG_CLOSE.
        switch(FirebasConfigState.get(newValue)) {
            case ALWAYS:
                NewFireBaseManager.getInstance().setDevConfig(NewFireBaseManager.DEV_CONFIG_ALWAYS);
                mPreferenceFirebaseConfig.setSummary("ALWAYS");
                break;
            case OFF:
                NewFireBaseManager.getInstance().setDevConfig(NewFireBaseManager.DEV_CONFIG_CLOSE);
                mPreferenceFirebaseConfig.setSummary("OFF");
                break;
            case AUTO:
                NewFireBaseManager.getInstance().setDevConfig(NewFireBaseManager.DEV_CONFIG_AUTO);
                // %s prints the logs-allowed value and %2d pads the ratio to two places, so a
                // ratio of 5 renders as " 5%".
                String detail = String.format(  Locale.getDefault(),
                                                "AUTO : %s .....  ratio : %2d%%",
                                                NewFireBaseManager.getInstance().isRemoteConfigAllowLogs(getContext()) ,
                                                NewFireBaseManager.getInstance().getRemoteConfigRatio(getContext()));
                mPreferenceFirebaseConfig.setSummary(detail);
                break;
        }
    }

    private void showToastNoImplementedYet( ) {
        // The application context is used so the toast does not hold on to the activity.
        Toast.makeText(getContext().getApplicationContext(), getResources().getString(R.string.not_implemented), Toast.LENGTH_SHORT).show();
    }

    private void generateWorkspaceConfigurationFile( ) {

    }


    private void rebuildWorkspace( ) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here is undone in onPause so changes are only handled while the screen is
        // visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Reapplies the stored state on every resume, which pushes the dev config to
        // NewFireBaseManager again as well as refreshing the summary.
        updateFirebaseConfigSummary(mPreferenceFirebaseConfig.getStatus().value);

        updateToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is what getVariantConfigurationFiles hands to VariantWorkspaceGenerator.
        mContext = context;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the activity as the context in the same way as the Context overload.
        mContext = activity;
    }


    public void updateToolbar(){
        ActionBar actionBar = getActivity().getActionBar();

        if(actionBar != null) {
            actionBar.setTitle("Dev Mode");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    Preference.OnPreferenceChangeListener onConfigPreferenceChangeListener;


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Compared case-insensitively against the resource string through isKeyEquals.
        if (isKeyEquals(key, R.string.key_pref_push_fcm_token )) {
            sendMail();
        }
    }

    private void sendMail() {
        // The intent is built now, but the token and chooser are added only in the async success
        // callback; if the token fetch fails no listener runs and nothing is sent.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // The subject is the preference key string itself.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.key_pref_push_fcm_token));
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                intent.putExtra(Intent.EXTRA_TEXT, newToken );
                startActivity(Intent.createChooser(intent, "Send Email Using: "));
            }
        });
    }

    /**
     * Returns false for a null key or a zero resource id instead of resolving the string.
     */
    private boolean isKeyEquals( final String onChangeKey, final int resKey) {
        if (onChangeKey != null && resKey != 0) {
            return onChangeKey.equalsIgnoreCase(getString(resKey));
        } else {
            return false;
        }
    }

    private void getVariantConfigurationFiles( ) {
        try {
            // Any exception from the generator is logged, not propagated.
            VariantWorkspaceGenerator.getInstance(this.mContext).getVariantConfigurationFiles();
        }catch(Exception e){
            TrackingUtils.getInstance().logException(e);
        }
    }


    enum FirebasConfigState {
        /**
         * The numbers are what the toggle stores and what get maps back to constants.
         */
        AUTO(0), ALWAYS(1), OFF(2);

        FirebasConfigState(int value) {
            this.value = value;
        }
        final int value;

        static FirebasConfigState get(int value) {
            switch (value) {
                // default falls through to case 0, so an unknown value such as 7 yields AUTO.
                default:
                case 0:
                    return AUTO;
                case 1:
                    return ALWAYS;
                case 2:
                    return OFF;
            }
        }
    }
}
