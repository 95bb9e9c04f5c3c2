/*
 * Card of matching contacts, each row showing a round photo sized to the launcher icon and the
 * display name. It is switched on by a preference and offers an expand view once there are more
 * than four matches.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.adapter.SearchAdapterItem;
import com.telmera.generalsearch.search.bean.ContactBean;
import com.telmera.generalsearch.search.view.RoundImageView;
import com.telmera.launcher.R;

public class ContactCardItem extends VerticalCardItem {

    public ContactCardItem(Context context) {
        super(context);
    }

    @Override
    public boolean isSwitchOn() {
        // The preference key_con overrides the resource default only once it has been stored.
        return Utilities.getPrefs(mContext).getBoolean("key_con",
                mContext.getResources().getBoolean(R.bool.allow_search_contact));
    }

    @Override
    public boolean isShowExpandView() {
        // Five or more matches show the expand view; with exactly four, all four already fit in
        // the collapsed view.
        return mSearchAdapterItems.size() > ITEM_LIMIT;
    }

    @Override
    public String getTitleName() {
        return mContext.getString(R.string.search_contact_title);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public View inflateCardChildView(ViewGroup parent) {
        View convertView = mLayoutInflater
                .inflate(R.layout.search_contact_item, parent, false);

        return convertView;
    }

    @Override
    public void bindCardChildView(View v, int position) {
        RoundImageView contactIcon = (RoundImageView) v.findViewById(R.id.search_contact_icon);
        // Width and height are both set to the icon size on the existing layout params, so the
        // photo is square.
        contactIcon.getLayoutParams().width = mIconHeight;
        contactIcon.getLayoutParams().height = mIconHeight;
        TextView contactName = (TextView) v.findViewById(R.id.search_contact_name);
        // position indexes the trimmed list, so it must be below four while the card is collapsed.
        ContactBean bean = (ContactBean) getSearchAdapterItems().get(position)
                .getBaseBean();
        contactName.setText(bean.getDisplayName());
        contactIcon.setImageDrawable(bean.getContactIcon());
        // The bean is attached before the shared listener is set, so one handler serves every row.
        v.setTag(bean);
        v.setOnClickListener(SearchItemClickHandler.INSTANCE);

    }

    @Override
    public int getTitleIconResourceId() {
        return R.drawable.ic_contacts;
    }

    @Override
    public int getSpanSize() {
        // Two spans per contact, the same as the file and favorite cards.
        return 2;
    }
}
