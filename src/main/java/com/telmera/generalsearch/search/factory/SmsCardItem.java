/*
 * Shows matching SMS messages as full-width rows in a vertical card. Each row has a square icon,
 * the sender's display name and the message body, all taken from a MessageBean. The card is
 * enabled by the "key_sms" preference, with a resource value as the default, and the expand
 * control appears only above four results. Each row view carries its bean as a tag and shares the
 * global click handler.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.Utilities;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.bean.MessageBean;
import com.telmera.launcher.R;

public class SmsCardItem extends VerticalCardItem {

	public SmsCardItem(Context context) {
		super(context);
	}

	@Override
	public boolean isSwitchOn() {
		return Utilities.getPrefs(mContext).getBoolean("key_sms",
        		mContext.getResources().getBoolean(R.bool.allow_search_sms));
	}
	
	@Override
    public boolean isShowExpandView() {
        return mSearchAdapterItems.size() > 4;
    }

	@Override
	public String getTitleName() {
		return mContext.getString(R.string.search_message_title);
	}

	@Override
	public int getTitleIconResourceId() {
		return R.drawable.ic_messages;
	}

	@Override
	public View inflateCardChildView(ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.search_sms_item, parent, false);
	}
	
	@Override
	public void bindCardChildView(View convertView, int position) {
		ImageView smsIcon = (ImageView) convertView
				.findViewById(R.id.search_sms_icon);
		// Both sides of the icon come from mIconHeight, so the icon stays square whatever the
		// layout file says.
		smsIcon.getLayoutParams().height = mIconHeight;
		smsIcon.getLayoutParams().width = mIconHeight;
		TextView smsContact = (TextView) convertView
				.findViewById(R.id.search_sms_title);
		TextView smsBody = (TextView) convertView
				.findViewById(R.id.search_sms_body);
		// The bean is cast, so every item in this card's list must carry a MessageBean or binding
		// throws ClassCastException.
		MessageBean messageBean = (MessageBean) getSearchAdapterItems().get(position)
				.getBaseBean();
		smsIcon.setImageDrawable(messageBean.getSmsIcon());
		smsContact.setText(messageBean.getDispalyName());
		smsBody.setText(messageBean.getBody());
		// The tag is set before the click listener, so a tapped row always carries the message it
		// shows.
		convertView.setTag(messageBean);
		convertView.setOnClickListener(SearchItemClickHandler.INSTANCE);
	}

	@Override
	public int getSpanSize() {
		// Eight equals the span count of the GridLayoutManager that VerticalCardItem creates.
		return 8;
	}
	
    @Override
    public int getType() {
        return 8;
    }
}
