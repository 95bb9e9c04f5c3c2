/*
 * Builds a contact search entry from the current row of a contacts cursor. It keeps the contact
 * id, display name and phone number, plus an icon looked up by that id. The search type is stored
 * alongside so the entry carries the category it was found under.
 */
package com.telmera.generalsearch.search.bean;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;

import com.telmera.generalsearch.search.GlobalSearchUtils;

public class ContactBean extends SearchBaseBean {

    private int id;
    private int searchType;
    private String displayName;
    private String phoneNumber;
    private Drawable contactIcon;

    public ContactBean() {
    }

    public ContactBean(Context context, Cursor cursor, int searchType) {
        // A null cursor leaves every field at its default, including searchType, which stays zero
        // whatever value was passed in.
        if (cursor != null) {
            this.searchType = searchType;
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor's projection
            // lacks a column, so the query must select contact id, display name and phone number.
            id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID));
            displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));
            phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            contactIcon = GlobalSearchUtils.getContactIconById(context, id, false);
        }
    }

    public int getSearchType() {
        return searchType;
    }

    public final int getId() {
        return id;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final Drawable getContactIcon() {
        return contactIcon;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("contact:");
        builder.append("id=");
        builder.append(id);
        builder.append(" ,displayName=");
        builder.append(displayName);
        builder.append(" ,phoneNumber=");
        builder.append(phoneNumber);
        return builder.toString();
    }
}
