/*
 * Reads debug switches from properties through PropertyUtils and turns them into typed answers,
 * and printMode reads four of them to log which SIM simulation and workspace rebuild modes are
 * active. The boolean switches come straight from getBooleanProp, while the two forced SIM strings
 * are normalised so that a missing, empty or false-like value becomes null.
 */
package com.telmera.variant;

import android.content.Context;

import com.telmera.utils.LogUtil;
import com.telmera.utils.PropertyUtils;

public class VariantDebugger {

    // ------------------------------------------------------------- Constants
    
    private static final String TAG = "VariantDebugger";

    private static final String PROP_SIM_SIMULATION = "wiko_sim_simul";

    private static final String PROP_SIM_FORCE = "wiko_sim_force";

    private static final String PROP_SIM_NAME_FORCE = "wiko_sim_name_force";
    
    private static final String PROP_REBUILD_WORKSPACE = "wiko_rebuild_workspace";

    private static final String PROP_USE_SDCARD_CONFIG = "wiko_config_sdcard";

    /**
     * String.matches must match the whole value and is case sensitive, so "FALSE" and "0" count as
     * unset but "False" or " 0" do not.
     */
    private static final String PATTERN_FALSE = "false|0|FALSE|null|NULL";

    // ----------------------------------------------------- Properties methods
    
    public static void printMode (Context context) {
        boolean simSimulationValue = VariantDebugger.simSimulationEnabled(context);
        boolean rebuildWorkspaceValue = VariantDebugger.multiRebuildWorkspace(context);
        String forcedSimCodeValue = VariantDebugger.simCodeForced(context);
        String forcedSimNameValue = VariantDebugger.simNameForced(context);
        
        if (simSimulationValue) {
            // Random mode is reported only when both forced values are null; if just one is set,
            // the other prints as "null" in the message below.
            if (forcedSimCodeValue == null && forcedSimNameValue == null) {
                LogUtil.w(TAG, "SIM simulation enabled in random mode!");
            } else {
                LogUtil.w(TAG, "SIM simulation enabled with " + forcedSimCodeValue + " - " + forcedSimNameValue + "!");
            }
        } else {
            LogUtil.i(TAG, "SIM simulation disabled - use adb shell setprop to activate it ;-)");
        }
        
        if (rebuildWorkspaceValue) {
            LogUtil.w(TAG, "No limitation to rebuild the Workspace based on SIM changed!");
        }
    }
    
    public static boolean useSdCardConfiguration (Context context) {
        return PropertyUtils.getBooleanProp(context, PROP_USE_SDCARD_CONFIG);
    }
    
    public static boolean simSimulationEnabled (Context context) {
        return PropertyUtils.getBooleanProp(context, PROP_SIM_SIMULATION);
    }
    
    public static boolean multiRebuildWorkspace (Context context) {
        return PropertyUtils.getBooleanProp(context, PROP_REBUILD_WORKSPACE);
    }

    public static String simCodeForced (Context context) {
        String value = PropertyUtils.getProp(context, PROP_SIM_FORCE);
        // The false-like check runs before trim, so " 208 " passes and is returned as "208", and a
        // value of only spaces is returned as "".
        if (value == null || value.isEmpty() || value.matches(PATTERN_FALSE)) {
            value = null;
        } else {
            value = value.trim();
        }
        return value;
    }

    public static String simNameForced (Context context) {
        String value = PropertyUtils.getProp(context, PROP_SIM_NAME_FORCE);
        // Same normalisation as simCodeForced, applied to the forced SIM name property.
        if (value == null || value.isEmpty() || value.matches(PATTERN_FALSE)) {
            value = null;
        } else {
            value = value.trim();
        }
        return value;
    }
}
