/* Stand-in for the launcher host (Launcher3), which is not part of this project: only what the project calls. */
package com.android.launcher3.allapps.search;

import com.android.launcher3.util.ComponentKey;
import com.telmera.generalsearch.search.bean.BranchBean;

import java.util.ArrayList;

public class AllAppsSearchBarController {
    public interface Callbacks {
        void onSearchResult(String query, ArrayList<ComponentKey> apps);

        void onBranchResult(String query, ArrayList<BranchBean> apps);

        void clearSearchResult();
    }
}
