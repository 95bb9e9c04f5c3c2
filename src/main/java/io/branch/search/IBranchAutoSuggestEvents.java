/*
 * Callback pair for auto-suggest requests: one receives a non-null result, the other a non-null
 * error.
 */
package io.branch.search;

import androidx.annotation.NonNull;

public interface IBranchAutoSuggestEvents {
    void onBranchAutoSuggestResult(@NonNull BranchAutoSuggestResult result);
    void onBranchAutoSuggestError(@NonNull BranchSearchError error);
}
