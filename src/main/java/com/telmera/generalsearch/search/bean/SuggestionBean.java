/*
 * Describes one suggestion row, which is either a web search prompt or a plain label. Its text,
 * engine icon and padding are worked out from app resources on each call, using the stored
 * Context. The permission flag is only stored and reported back.
 */
package com.telmera.generalsearch.search.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.telmera.generalsearch.search.SearchSettings;
import com.telmera.launcher.R;

public class SuggestionBean extends SearchBaseBean {
    private Context context;
    private boolean webSearch; //true->web search,false->label search
    private String titleName;
    private boolean isPermission;

    public SuggestionBean(Context context, String titleName,
                          boolean isWebSearch, boolean isPermission) {
        this.context = context;
        this.titleName = titleName;
        this.webSearch = isWebSearch;
        this.isPermission = isPermission;
    }

    public boolean isPermission() {
        return isPermission;
    }

    public boolean isWebSearch() {
        return webSearch;
    }

    public int getDrawablePadding() {
        return  context.getResources().
                getDimensionPixelSize(R.dimen.search_suggestion_web_drawable_padding);
    }

    public Drawable getWebDrawable() {
        Drawable drawable = null;
        // The engine setting is read on every call, so a changed preference shows the next time
        // the icon is fetched.
        if (SearchSettings.isGoogleWeb(context)) {
            drawable =  context.getResources().getDrawable(R.drawable.google);
        } else {
            drawable =  context.getResources().getDrawable(R.drawable.bing);
        }
        int smallDimen = context.getResources().getDimensionPixelSize(R.dimen.search_branch_small_view_size);
        // Bounds are set here because a Drawable has none by default; both sides use one size, so
        // the icon is square.
        drawable.setBounds(0, 0, smallDimen, smallDimen);
        return drawable;
    }

    public String getTitleName() {
        String suggestion;
        // Web suggestions put the stored text into the format string's placeholder, while label
        // suggestions show the text as it is.
        if (isWebSearch()) {
            suggestion = String.format(context.getString(R.string.search_suggestion_web_format), titleName);
        } else {
            suggestion = titleName;
        }
        return suggestion;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SuggestionBean : ");
        builder.append(" titleName=");
        builder.append(titleName);
        return builder.toString();
    }
}
