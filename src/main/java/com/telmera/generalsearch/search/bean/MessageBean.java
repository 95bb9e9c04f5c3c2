/*
 * Carries one SMS search hit read from the current row of an SMS cursor: its id, thread, sender
 * address, body, date and person id. The sender's display name, contact id and icon are not read
 * from that row. They start empty and are filled afterwards through setters. toString prints the
 * cursor fields together with those later-set ones.
 */
package com.telmera.generalsearch.search.bean;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.Telephony.Sms;

public class MessageBean extends SearchBaseBean {

    private long id;
    private long threadId;
    private long personId;

    private long date;
    private String address;
    private String body;
    /**
     * Set after construction, unlike the cursor fields, and null until then.
     */
    private String dispalyName;
    private long contactId;
    private Drawable smsIcon;

    public Drawable getSmsIcon() {
        return smsIcon;
    }

    public void setSmsIcon(Drawable smsIcon) {
        this.smsIcon = smsIcon;
    }

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getDispalyName() {
        return dispalyName;
    }

    public void setDispalyName(String dispalyName) {
        this.dispalyName = dispalyName;
    }

    public MessageBean() {
    }

    public MessageBean(Cursor cursor) {
        // A null cursor yields the same empty bean as the no-argument constructor.
        if (cursor != null) {
            // Each read throws IllegalArgumentException when the projection lacks that column, so
            // the query must select all six.
            id = cursor.getLong(cursor.getColumnIndexOrThrow(Sms._ID));
            address = cursor.getString(cursor.getColumnIndexOrThrow(Sms.ADDRESS));
            body = cursor.getString(cursor.getColumnIndexOrThrow(Sms.BODY));
            date = cursor.getLong(cursor.getColumnIndexOrThrow(Sms.DATE));
            threadId = cursor.getLong(cursor.getColumnIndexOrThrow(Sms.THREAD_ID));
            personId = cursor.getLong(cursor.getColumnIndexOrThrow(Sms.PERSON));
        }
    }

    public final long getId() {
        return id;
    }

    public final String getBody() {
        return body;
    }

    public final String getAddress() {
        return address;
    }

    public final long getThreadId() {
        return threadId;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=");
        builder.append(id);
        builder.append(" ,body=");
        builder.append(body);
        builder.append(" ,address=");
        builder.append(address);
        builder.append(" ,dispalyName=");
        builder.append(dispalyName);
        builder.append(" ,contactId=");
        builder.append(contactId);
        return builder.toString();
    }
}
