package io.branch.search;

/**
 * Callback for events raised during initialization.
 */
public interface IBranchInitEvents {
    /**
     * Called when the optional location permission is missing.
     */
    void onOptionalLocationPermissionMissing();
}
