/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

import java.util.List;

public class BranchQueryHintResult extends BranchQueryResult {
    BranchQueryHintResult(List<String> results) {
        super(results);
    }
}
