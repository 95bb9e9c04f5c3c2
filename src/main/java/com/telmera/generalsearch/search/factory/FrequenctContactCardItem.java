/*
 * Supplies a vertical search-result card that shows frequently used contacts, each cell holding a
 * round contact icon and the contact's display name. The parent VerticalCardItem builds the card,
 * its 8-span grid and its header, and this class fills in the title, the icon resource and the
 * per-cell inflate and bind hooks. The card is enabled by a shared preference with a boolean
 * resource as the default, and its expand control is always hidden.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.bean.ContactBean;
import com.telmera.generalsearch.search.view.RoundImageView;
import com.telmera.launcher.R;

public class FrequenctContactCardItem extends
		VerticalCardItem {

	public FrequenctContactCardItem(Context context) {
		super(context);
	}

	@Override
	public boolean isSwitchOn() {
		// The stored "key_fre_con" preference wins, and the resource value
		// R.bool.allow_frequent_contact decides only when the preference has never been written.
		return Utilities.getPrefs(mContext).getBoolean("key_fre_con",
        		mContext.getResources().getBoolean(R.bool.allow_frequent_contact));
	}

	@Override
	public String getTitleName() {
		return mContext.getString(R.string.frequent_contact_title);
	}

	@Override
	public int getTitleIconResourceId() {
		return R.drawable.ic_contacts;
	}

	@Override
	public View inflateCardChildView(ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.search_contact_item, parent,
				false);
	}

	@Override
	public void bindCardChildView(View convertView, int position) {
		RoundImageView contactIcon = (RoundImageView) convertView.findViewById(R.id.search_contact_icon);
		// Width and height both come from mIconHeight, which keeps the icon square whatever size
		// the layout file gives it.
		contactIcon.getLayoutParams().width = mIconHeight;
		contactIcon.getLayoutParams().height = mIconHeight;
		
		TextView contactName = (TextView) convertView.findViewById(R.id.search_contact_name);
		
		// The position indexes this card's own result list, and the base bean is cast, so every
		// item in it must carry a ContactBean or binding throws ClassCastException.
		ContactBean bean = (ContactBean) getSearchAdapterItems().get(position).getBaseBean();

		contactName.setText(bean.getDisplayName());
		contactIcon.setImageDrawable(bean.getContactIcon());
		// The bean is set as the tag before the shared click handler is attached, so a tapped cell
		// carries its own contact.
		convertView.setTag(bean);
		convertView.setOnClickListener(SearchItemClickHandler.INSTANCE);
		
	}

	@Override
	public int getSpanSize() {
		return 2;
	}

	@Override
	public int getType() {
		// The type value 256 ends up as the tag on the expand row in
		// VerticalCardItem.bindCardView.
		return 256;
	}

    @Override
    public boolean isShowExpandView() {
        return false;
    }
}
