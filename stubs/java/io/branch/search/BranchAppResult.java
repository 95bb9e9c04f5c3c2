/* Stand-in for the Branch search SDK (not served): searches the installed apps on this device. */
package io.branch.search;

import java.util.List;

public class BranchAppResult {
    private final String mPackageName;
    private final String mAppName;
    private final List<BranchLinkResult> mDeepLinks;

    BranchAppResult(String packageName, String appName, List<BranchLinkResult> deepLinks) {
        mPackageName = packageName;
        mAppName = appName;
        mDeepLinks = deepLinks;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getAppName() {
        return mAppName;
    }

    public List<BranchLinkResult> getDeepLinks() {
        return mDeepLinks;
    }
}
