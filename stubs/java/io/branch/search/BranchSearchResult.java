/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

import java.util.List;

public class BranchSearchResult {
    private final String mQuery;
    private final List<BranchAppResult> mResults;

    BranchSearchResult(String query, List<BranchAppResult> results) {
        mQuery = query;
        mResults = results;
    }

    public String getCorrectedQuery() {
        return mQuery;
    }

    public List<BranchAppResult> getResults() {
        return mResults;
    }
}
