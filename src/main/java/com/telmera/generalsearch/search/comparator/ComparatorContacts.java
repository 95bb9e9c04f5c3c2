/*
 * Orders contacts for a search so that names starting with the typed key come first, after
 * stripping accents and lowercasing both the key and each name before matching.
 */
package com.telmera.generalsearch.search.comparator;

import android.content.Context;

import com.telmera.generalsearch.search.GlobalSearchUtils;
import com.telmera.generalsearch.search.bean.ContactBean;

import java.util.Comparator;

public class ComparatorContacts implements Comparator<ContactBean> {
    private String searchKey;
    private Context mContext;

    public ComparatorContacts(Context context, String key) {
        mContext = context;
        searchKey = GlobalSearchUtils.removeAccents(mContext,key).toLowerCase();
    }

    @Override
    public int compare(ContactBean lhs, ContactBean rhs) {
    	String lhsString = GlobalSearchUtils.removeAccents(mContext, lhs.getDisplayName()
                .toLowerCase());
        String rhsString = GlobalSearchUtils.removeAccents(mContext, rhs.getDisplayName()
                .toLowerCase());
        // indexOf returns 0 only for a prefix match; with key "an", "anna" gives 0 and "joanne"
        // gives 2, so Anna sorts before Joanne.
        int indexL = lhsString.indexOf(searchKey);
        int indexR = rhsString.indexOf(searchKey);
        if (indexL == 0 && indexR != 0) {
            return -1;
        } else if (indexR == 0 && indexL != 0) {
            return 1;
        } else {
            // When both names start with the key, or neither does, the order falls back to
            // String.compareTo on the raw names, which is case-sensitive, so uppercase initials
            // sort before lowercase ones.
            return lhs.getDisplayName().compareTo(rhs.getDisplayName());
        }
    }
}
