/*
 * Contract for checking and opening an app shortcut by id and owner package, with a DEFAULT
 * implementation built on LauncherApps. Both default methods return false below API 25 and on any
 * exception, so callers always get a boolean rather than a thrown error. Validation and launch are
 * independent calls that share no state.
 */
package io.branch.search;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.Process;

import androidx.annotation.NonNull;

import java.util.List;

public interface IBranchShortcutHandler {

    /**
     * Validates the shortcut.
     * @param context app context
     * @param shortcutId shortcut id
     * @param shortcutPackage shortcut owner package
     * @return true if valid, false otherwise
     */
    boolean validateShortcut(@NonNull Context context,
                             @NonNull String shortcutId,
                             @NonNull String shortcutPackage);

    /**
     * Launches and returns the result.
     * @param context app context
     * @param shortcutId shortcut id
     * @param shortcutPackage shortcut owner package
     * @return true if launched, false otherwise
     */
    boolean launchShortcut(@NonNull Context context,
                           @NonNull String shortcutId,
                           @NonNull String shortcutPackage);

    IBranchShortcutHandler DEFAULT = new IBranchShortcutHandler() {

        @Override
        public boolean validateShortcut(@NonNull Context context,
                                        @NonNull String shortcutId,
                                        @NonNull String shortcutPackage) {
            // Shortcut queries through LauncherApps need API 25, so older devices report every
            // shortcut as invalid.
            if (Build.VERSION.SDK_INT < 25) return false;

            LauncherApps service = context.getSystemService(LauncherApps.class);

            try {
                LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
                // Includes dynamic, pinned and manifest shortcuts, so a match of any of these
                // kinds counts.
                query.setQueryFlags(
                    LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC |
                        LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED |
                        LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST);
                query.setPackage(shortcutPackage);
                // The query throws when the caller lacks shortcut host access, for example when it
                // is not the default launcher; a null service also fails here, and both end in the
                // catch and return false.
                List<ShortcutInfo> results = service.getShortcuts(query, Process.myUserHandle());
                if (results != null) {
                    for (ShortcutInfo result : results) {
                        // A disabled shortcut with the right id does not count and the loop keeps
                        // looking; a null or empty list falls through to false.
                        if (result.isEnabled() && result.getId().equals(shortcutId)) return true;
                    }
                }
            } catch (Exception ignore) {

            }

            return false;

        }

        @Override
        public boolean launchShortcut(@NonNull Context context,
                                      @NonNull String shortcutId,
                                      @NonNull String shortcutPackage) {

            // Launching does not call validateShortcut first, so a caller that wants the check
            // must run it separately.
            if (Build.VERSION.SDK_INT < 25) return false;

            try {
                LauncherApps service = context.getSystemService(LauncherApps.class);
                // A missing or disabled shortcut makes startShortcut throw, and the catch turns
                // that into false.
                service.startShortcut(shortcutPackage, shortcutId, null, null,
                    Process.myUserHandle());
                return true;
            } catch (Exception ignore) {
                return false;
            }

        }
    };

}
