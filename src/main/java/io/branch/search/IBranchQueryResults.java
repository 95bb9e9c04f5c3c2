/*
 * Deprecated callback pair for a query result or an error, without non-null annotations.
 */
package io.branch.search;

@Deprecated
public interface IBranchQueryResults {
    void onQueryResult(BranchQueryResult result);
    void onError(BranchSearchError error);
}
