/*
 * A settings search result tied to an app package.
 */
package com.telmera.settingslibrary.search;

import java.util.List;

/**
 * The settings screen of an installed app.
 */
public class AppSearchResult extends SearchResult {
    public final String packageName;

    public AppSearchResult(CharSequence title, String packageName, List<String> breadcrumbs, ResultPayload payload) {
        // Passes null as the second SearchResult argument and keeps the package separately.
        super(title, null, breadcrumbs, payload);
        this.packageName = packageName;
    }
}
