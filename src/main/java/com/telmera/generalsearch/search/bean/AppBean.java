/*
 * Pairs a launcher AppInfo with the search type it was found under; both are fixed at construction
 * and read back through getters.
 */
package com.telmera.generalsearch.search.bean;

import com.android.launcher3.AppInfo;

public class AppBean extends SearchBaseBean {

    private AppInfo appInfo;
    private int searchType;
    public AppBean(int searchType, AppInfo appInfo) {
        this.searchType = searchType;
        this.appInfo = appInfo;
    }

    public int getSearchType() {
        return searchType;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }


}
