/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

import android.location.Location;

public class BranchSearchRequest {
    final String query;
    /**
     * Stored, but this stub's search never reads it, unlike the real SDK's.
     */
    Location location;
    int maxAppResults = Integer.MAX_VALUE;
    int maxContentPerApp = Integer.MAX_VALUE;

    private BranchSearchRequest(String query) {
        this.query = query;
    }

    public static BranchSearchRequest Create(String query) {
        return new BranchSearchRequest(query);
    }

    public BranchSearchRequest setLocation(Location location) {
        this.location = location;
        return this;
    }

    public BranchSearchRequest setMaxAppResults(int max) {
        maxAppResults = max;
        return this;
    }

    public BranchSearchRequest setMaxContentPerAppResults(int max) {
        maxContentPerApp = max;
        return this;
    }
}
