/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

import java.util.List;

public class BranchAutoSuggestResult extends BranchQueryResult {
    BranchAutoSuggestResult(List<String> results) {
        super(results);
    }
}
