package com.telmera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.telmera.firebase.TrackingFirebase;
import com.telmera.lib_wizard.SettingsWizard;
import com.telmera.launcher.R;

/**
 * The user's acceptance of the terms of use of the services. Tracking runs only once they are
 * accepted, in the setup wizard or in the popup shown on the home screen.
 */
public class CguStatusDependency {
    private static final String PREFS = "cgu_status";
    private static final String KEY_ACCEPTED = "cgu_accepted";

    private static CguStatusDependency sInstance;
    private final Context mContext;
    private AlertDialog mDialog;

    private CguStatusDependency(Context context) {
        // The application context, so the singleton never keeps an activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later context
     * arguments are ignored.
     */
    public static synchronized CguStatusDependency getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CguStatusDependency(context);
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The acceptance changed (in the setup wizard or here): tracking follows it. */
    public void hasSwitched(Context context, boolean accepted) {
        // apply updates the in-memory value at once, so contains sees the answer before it reaches
        // disk.
        prefs().edit().putBoolean(KEY_ACCEPTED, accepted).apply();
        TrackingFirebase.setEnabled(context.getApplicationContext(), accepted);
    }

    /** Applies the stored answer, or shows the terms popup when they were not answered yet. */
    public void askCguIfNeeded(Activity activity) {
        // Without a stored answer, acceptance in the setup wizard is stored as accepted and no
        // popup is shown.
        if (!prefs().contains(KEY_ACCEPTED) && SettingsWizard.hasAcceptedWikoServices(mContext)) {
            hasSwitched(activity, true);
        } else if (prefs().contains(KEY_ACCEPTED)) {
            // The application switches tracking off at each start: the stored answer applies again.
            TrackingFirebase.setEnabled(mContext, prefs().getBoolean(KEY_ACCEPTED, false));
        }
        // Nothing is asked when an answer is stored, and no second popup appears while one is
        // showing.
        if (prefs().contains(KEY_ACCEPTED) || (mDialog != null && mDialog.isShowing())) {
            return;
        }
        // Not cancelable, so the popup closes only through accept or decline, and both store an
        // answer.
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.cgu_title)
                .setMessage(R.string.cgu_message)
                .setCancelable(false)
                .setPositiveButton(R.string.cgu_accept, (dialog, which) -> hasSwitched(activity, true))
                .setNegativeButton(R.string.cgu_decline, (dialog, which) -> hasSwitched(activity, false))
                .show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // The dialog holds the activity; dropping it lets the activity go and lets the next ask
        // build a new dialog.
        mDialog = null;
    }
}
