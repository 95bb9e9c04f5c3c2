/*
 * Holds whether the search service is enabled, built by one of two package-private factories: one
 * reads a JSON response, the other takes an error and always yields enabled.
 */
package io.branch.search;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class BranchServiceEnabledResult {

    /**
     * Key of the "disabled" flag in the server response.
     */
    private static final String DISABLED_KEY = "disabled";

    private boolean isEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }

    private BranchServiceEnabledResult() {}

    // On error, err on the side of being enabled.
    static @NonNull BranchServiceEnabledResult createFromError(
        @NonNull BranchSearchError error
    ) {
        BranchServiceEnabledResult result = new BranchServiceEnabledResult();
        result.isEnabled = true;
        return result;
    }

    static @NonNull BranchServiceEnabledResult createFromJson(
        @NonNull JSONObject json
    ) {
        BranchServiceEnabledResult result = new BranchServiceEnabledResult();
        // Disabled only when the key is present and optBoolean reads it as true; a missing key,
        // false, or an unreadable value all give enabled.
        result.isEnabled = !(json.has(DISABLED_KEY) && json.optBoolean(DISABLED_KEY,false));
        return result;
    }
}
