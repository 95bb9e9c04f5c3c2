/*
 * Wraps one result from the settings search library so it can travel as a search bean.
 */
package com.telmera.generalsearch.search.bean;

import com.telmera.settingslibrary.search.SearchResult;

public class SettingBean extends SearchBaseBean {

    private SearchResult searchResult;

    public SettingBean(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }
}
