/*
 * Callback pair for query-hint requests, receiving either a non-null result or a non-null error.
 */
package io.branch.search;

import androidx.annotation.NonNull;

public interface IBranchQueryHintEvents {
    void onBranchQueryHintResult(@NonNull BranchQueryHintResult result);
    void onBranchQueryHintError(@NonNull BranchSearchError error);
}
