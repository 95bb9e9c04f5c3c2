/*
 * Reads the SIM's MCC+MNC code, operator name and state from TelephonyManager, or from
 * VariantDebugger and SimSimulator when SIM simulation is enabled. Each non-empty code or name
 * read is compared case-insensitively with the last one stored in private SharedPreferences; a
 * different value is stored and raises a persistent HAS_CHANGED flag. simHasChanged reads that
 * flag and clears it, so a change is reported once. When nothing can be read, callers may ask for
 * the last stored value instead.
 */
package com.telmera.variant;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.telmera.utils.LogUtil;

public class VariantSimManager {

    private static final String TAG = "VariantSimManager";

    /**
     * All three keys live in the one preferences file named after TAG.
     */
    private static final String KEY_PREF_LAST_SIM = "LAST_SIM";
    private static final String KEY_PREF_LAST_SIM_NAME = "LAST_SIM_NAME";
    private static final String KEY_PREF_HAS_CHANGED = "HAS_CHANGED";

    /**
     * Passes false so a stored earlier code does not count as an inserted SIM; the call still
     * stores any code it reads.
     */
    public static boolean hasSim(Context context) {
        boolean hasSim = getSimOperator(context, false) != null;
        LogUtil.i(TAG, "Has inserted SIM: " + hasSim);
        return hasSim;
    }

    /**
     * Read-and-clear: a second call right after returns false unless a new code or name was saved
     * in between.
     */
    public static boolean simHasChanged(Context context) {
        boolean hasChanged = getSimHasChanged (context);
        setSimHasChanged(context, false);

        LogUtil.i(TAG, "SIM has changed: " + hasChanged);

        return hasChanged;
    }

    /**
     * Null or empty codes are ignored, so a missing SIM never overwrites the stored code or sets
     * the flag. The first code ever seen sets the flag, since nothing is stored yet.
     */
    private static void saveLastSim(Context context, String sim) {
        if (sim == null || sim.isEmpty()) return;

        String lastSim = getLastSimInserted(context);
        if (lastSim != null && sim.equalsIgnoreCase(lastSim)) return; // if it's the same SIM don't do anything

        SharedPreferences.Editor editor = context.getSharedPreferences(TAG, context.MODE_PRIVATE).edit();
        editor.putString(KEY_PREF_LAST_SIM, sim);
        editor.commit();

        LogUtil.i(TAG, "Last SIM inserted: " + sim);
        setSimHasChanged(context, true);
    }

    public static String getLastSimInserted(Context context) {
        return context.getSharedPreferences(TAG, context.MODE_PRIVATE)
                .getString(KEY_PREF_LAST_SIM, null);
    }

    /**
     * Same rule as saveLastSim but for the operator name; a name change alone also raises the
     * shared change flag.
     */
    private static void saveLastSimOperatorName(Context context, String simName) {
        if (simName == null || simName.isEmpty()) return;

        String lastSim = getLastSimOperatorNameInserted(context);
        if (lastSim != null && simName.equalsIgnoreCase(lastSim)) return; // if it's the same SIM don't do anything

        SharedPreferences.Editor editor = context.getSharedPreferences(TAG, context.MODE_PRIVATE).edit();
        editor.putString(KEY_PREF_LAST_SIM_NAME, simName);
        editor.commit();

        LogUtil.i(TAG, "Last SIM inserted: " + simName);
        setSimHasChanged(context, true);
    }

    public static String getLastSimOperatorNameInserted(Context context) {
        return context.getSharedPreferences(TAG, context.MODE_PRIVATE)
                .getString(KEY_PREF_LAST_SIM_NAME, null);
    }

    private static boolean getSimHasChanged(Context context) {
        return context.getSharedPreferences(TAG, context.MODE_PRIVATE)
                .getBoolean(KEY_PREF_HAS_CHANGED, false);
    }

    private static void setSimHasChanged(Context context, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TAG, context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_PREF_HAS_CHANGED, value);
        editor.commit();

        LogUtil.i(TAG, "Set SIM has changed: " + value);
    }

    /**
     * The MCC is the first three characters of the code, e.g. "12345" gives "123"; a missing code
     * or one shorter than three characters gives null.
     */
    public static String getMobileCountryCode(Context context, boolean useLastKnown) {
        String sim = getSimOperator(context, useLastKnown);
        String mcc = null;

        if (sim != null && sim.length() >= 3) {
            mcc = sim.substring(0, 3);
        }

        LogUtil.i(TAG, "MCC: " + mcc);
        return mcc;
    }

    public static int getSimState(Context context) {
        TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = tManager.getSimState();

        // With simulation on, the state is reported as ready whatever the device says.
        if (VariantDebugger.simSimulationEnabled(context)) state = TelephonyManager.SIM_STATE_READY;

        // Only logs; the returned state is unchanged, and states not listed pass through without a
        // log line.
        switch (state) {
            case TelephonyManager.SIM_STATE_ABSENT:
                LogUtil.i(TAG, "SIM State Absent");
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                LogUtil.i(TAG, "SIM State Network Locked");
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                LogUtil.i(TAG, "SIM State PIN Required");
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                LogUtil.i(TAG, "SIM State PUK Required");
                break;
            case TelephonyManager.SIM_STATE_READY:
                LogUtil.i(TAG, "SIM State Ready");
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                LogUtil.i(TAG, "SIM State Unknown");
                break;
        }

        return state;
    }

    /**
     * A name forced through VariantDebugger wins over the simulator's name. If reading throws,
     * null is returned without consulting the stored name.
     */
    public static String getSimOperatorName(Context context, boolean useLastKnown) {
        String simName = null;
        try {
            if (VariantDebugger.simSimulationEnabled(context)) {
                if(VariantDebugger.simNameForced(context) != null) simName = VariantDebugger.simNameForced(context);
                else simName = SimSimulator.getInstance().getSimName();

            } else {
                simName = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
            }

        } catch (Exception e) {
            e.printStackTrace();    // just in case
            return null;
        }

        try {
            // An empty name is treated as null; with useLastKnown the stored name is returned
            // instead, while a non-empty name is saved and may raise the change flag.
            if (simName == null || simName.isEmpty()) {
                simName = null;
                if (useLastKnown) simName = getLastSimOperatorNameInserted(context);
            } else {
                saveLastSimOperatorName (context, simName);
            }

            LogUtil.i (TAG, "SIM Operator Name: " + simName);
        } catch (Exception e) {
            e.printStackTrace(); // just in case
        }

        return simName;
    }

    /**
     * Same flow as getSimOperatorName, but for the MCC+MNC code and its stored copy.
     */
    public static String getSimOperator(Context context, boolean useLastKnown) {
        String sim = null;
        try {
            if (VariantDebugger.simSimulationEnabled(context)) {
                if (VariantDebugger.simCodeForced(context) != null) sim = VariantDebugger.simCodeForced(context);
                else sim = SimSimulator.getInstance().getSimCode();

            } else {
                sim = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
            }

        } catch (Exception e) {
            e.printStackTrace();    // just in case
            return null;
        }

        // An exception here only skips saving or logging; the value already read is still
        // returned.
        try {
            if (sim == null || sim.isEmpty()) {
                sim = null;
                if (useLastKnown) sim = getLastSimInserted(context);
            } else {
                saveLastSim(context, sim);
            }

            LogUtil.i(TAG, "SIM (MCC+MNC): " + sim);
        } catch (Exception e) {
            e.printStackTrace(); // just in case
        }

        return sim;
    }
}
