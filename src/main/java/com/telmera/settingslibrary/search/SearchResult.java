/*
 * Holds one search entry: the title the search matches on, an optional summary (null for settings
 * screens built by SearchFeatureProvider), the breadcrumb trail, and the payload with the intent
 * that opens it.
 */
package com.telmera.settingslibrary.search;

import java.util.List;

/**
 * A settings screen found by the settings search.
 */
public class SearchResult {
    public final CharSequence title;
    public final CharSequence summary;
    public final List<String> breadcrumbs;
    public final ResultPayload payload;

    public SearchResult(CharSequence title, CharSequence summary, List<String> breadcrumbs, ResultPayload payload) {
        this.title = title;
        this.summary = summary;
        this.breadcrumbs = breadcrumbs;
        this.payload = payload;
    }
}
