/*
 * Holds one search result bean for a grid card's item list, handed back unchanged by getBaseBean.
 */
package com.telmera.generalsearch.search.adapter;

import com.telmera.generalsearch.search.bean.SearchBaseBean;

/**
 * 这是常规卡片item中的数据
 */
public class SearchAdapterItem {

    private SearchBaseBean bean;

    public SearchAdapterItem(SearchBaseBean bean) {
        this.bean = bean;
    }

    public SearchBaseBean getBaseBean() {
        return bean;
    }
}
