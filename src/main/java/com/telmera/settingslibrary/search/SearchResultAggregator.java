/*
 * Matches a query against SearchFeatureProvider's index by title, case-insensitively in the
 * default locale, through one shared instance. Titles that begin with the trimmed query come
 * first, then titles with a later word that begins with it; each group keeps index order. A null
 * or blank query gives an empty list.
 */
package com.telmera.settingslibrary.search;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks a query up in the settings index: titles with a word starting with the query, those
 * starting with it first.
 */
public class SearchResultAggregator {
    private static final SearchResultAggregator INSTANCE = new SearchResultAggregator();

    public static SearchResultAggregator getInstance() {
        return INSTANCE;
    }

    public List<SearchResult> fetchResults(Context context, String query) {
        List<SearchResult> first = new ArrayList<>();
        List<SearchResult> others = new ArrayList<>();
        if (query == null || query.trim().isEmpty()) {
            return first;
        }
        String q = query.trim().toLowerCase(Locale.getDefault());
        for (SearchResult result : SearchFeatureProvider.getIndex(context)) {
            String title = String.valueOf(result.title).toLowerCase(Locale.getDefault());
            if (title.startsWith(q)) {
                first.add(result);
            } else if (title.contains(" " + q)) {
                others.add(result);
            }
        }
        first.addAll(others);
        return first;
    }
}
