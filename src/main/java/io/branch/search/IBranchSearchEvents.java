/*
 * Callback pair for search requests, receiving either a non-null search result or a non-null
 * error.
 */
package io.branch.search;

import androidx.annotation.NonNull;

public interface IBranchSearchEvents {
    void onBranchSearchResult(@NonNull BranchSearchResult result);
    void onBranchSearchError(@NonNull BranchSearchError error);
}
