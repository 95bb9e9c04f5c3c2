/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

import java.util.List;

public class BranchQueryResult {
    private final List<String> mQueryResults;

    BranchQueryResult(List<String> queryResults) {
        mQueryResults = queryResults;
    }

    public List<String> getQueryResults() {
        return mQueryResults;
    }
}
