/*
 * Opens a clicked search result by the type of bean in the view's tag. Apps start through the
 * launcher, and contacts, messages, files and settings go to GlobalSearchUtils helpers. Branch and
 * suggestion results either show the Branch guide, open their link, run the web search or fill the
 * search field. Each handled click except a web-search suggestion is then logged as a Firebase
 * event carrying the bean's class name, and goToWeb builds the web URL for the engine
 * SearchSettings reports.
 */
package com.telmera.generalsearch.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.launcher3.AppInfo;
import com.android.launcher3.Launcher;
import com.telmera.WikoLauncherExtension;
import com.telmera.firebase.FirebaseEvent;
import com.telmera.generalsearch.search.bean.AppBean;
import com.telmera.generalsearch.search.bean.BranchBean;
import com.telmera.generalsearch.search.bean.ContactBean;
import com.telmera.generalsearch.search.bean.FileBean;
import com.telmera.generalsearch.search.bean.MessageBean;
import com.telmera.generalsearch.search.bean.SettingBean;
import com.telmera.generalsearch.search.bean.SuggestionBean;
import com.telmera.generalsearch.search.view.GeneralSearchContainer;

/**
 * Opens what a search result stands for: the bean in the clicked view's tag says which.
 */
public class SearchItemClickHandler implements View.OnClickListener {
    private static final String TAG = "SearchItemClickHandler";
    private static final String GOOGLE_SEARCH = "https://www.google.com/search?q=";
    private static final String BING_SEARCH = "https://www.bing.com/search?q=";

    /**
     * One shared listener holding no state, so any result view can use it; the private constructor
     * keeps it the only instance.
     */
    public static final SearchItemClickHandler INSTANCE = new SearchItemClickHandler();

    private SearchItemClickHandler() {
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Object tag = v.getTag();
        // Only an opened Branch result adds its package name here; content_type is added to every
        // logged click at the end.
        Bundle bundle = new Bundle();
        if (tag instanceof AppBean) {
            AppInfo info = ((AppBean) tag).getAppInfo();
            Launcher.getLauncher(context).startActivitySafely(v, info.getIntent(), info);
        } else if (tag instanceof ContactBean) {
            GlobalSearchUtils.launcherContactDetail(context, String.valueOf(((ContactBean) tag).getId()), v);
        } else if (tag instanceof MessageBean) {
            MessageBean sms = (MessageBean) tag;
            GlobalSearchUtils.launcherSmsDetail(context, sms.getAddress(), sms.getId(), sms.getThreadId(), v);
        } else if (tag instanceof FileBean) {
            GlobalSearchUtils.openSearchFile(context, (FileBean) tag);
        } else if (tag instanceof SettingBean) {
            GlobalSearchUtils.launcherSettingDetail(context, ((SettingBean) tag).getSearchResult());
        } else if (tag instanceof BranchBean) {
            BranchBean branch = (BranchBean) tag;
            // When isPermission is true, the Branch guide is shown, nothing is opened and no
            // package name is logged.
            if (branch.isPermission()) {
                ((WikoLauncherExtension) Launcher.getLauncher(context)).getGeneralSearchContainer().showBranchGuide();
            } else {
                branch.getBranchLinkResult().open(context);
                bundle.putString("package_name", branch.getPackageName());
            }
        } else if (tag instanceof SuggestionBean) {
            SuggestionBean suggestion = (SuggestionBean) tag;
            GeneralSearchContainer container = ((WikoLauncherExtension) Launcher.getLauncher(context)).getGeneralSearchContainer();
            if (suggestion.isPermission()) {
                container.showBranchGuide();
            } else if (suggestion.isWebSearch()) {
                // Hands the view to the search manager's web click listener and returns early, so
                // no content-click event is logged here.
                container.getGlobalSearchManager().getWebClickListener().onClick(v);
                return;
            } else {
                // Other suggestions replace the search text with their title.
                container.getExtendedEditText().setText(suggestion.getTitleName());
            }
        } else {
            // Tags of any other type, or no tag at all, are ignored and not logged.
            return;
        }
        // The logged class name follows the branch taken, e.g. a ContactBean click logs
        // content_type ContactBean.
        bundle.putString("content_type", tag.getClass().getSimpleName());
        FirebaseEvent.logCustomEvent(FirebaseEvent.EVENT_GENERAL_SEARCH_CONTENT_CLICK, context, bundle);
    }

    /** Searches the web for the query with the engine the settings chose. */
    public static void goToWeb(Context context, String query) {
        String base = SearchSettings.isGoogleWeb(context) ? GOOGLE_SEARCH : BING_SEARCH;
        // A null query becomes an empty search, and Uri.encode escapes the rest, so "a b&c" is
        // sent as a%20b%26c.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(base + Uri.encode(query == null ? "" : query)));
        // NEW_TASK lets a Context that is not an Activity start the browser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no browser for " + intent);
        }
    }
}
