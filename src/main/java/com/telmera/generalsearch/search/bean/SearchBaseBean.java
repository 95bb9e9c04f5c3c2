/*
 * Common parent type under which every kind of search result bean is passed around.
 */
package com.telmera.generalsearch.search.bean;

public class SearchBaseBean {

    public SearchBaseBean() {
    }
}
