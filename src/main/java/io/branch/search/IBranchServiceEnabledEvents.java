/*
 * Single callback that receives a service-enabled result and has no separate error method.
 */
package io.branch.search;

import androidx.annotation.NonNull;

public interface IBranchServiceEnabledEvents {
    void onBranchServiceEnabledResult(@NonNull BranchServiceEnabledResult result);
}
