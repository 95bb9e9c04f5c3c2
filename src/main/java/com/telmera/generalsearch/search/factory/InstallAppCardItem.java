/*
 * Shows installed apps that match a search as a vertical card of launcher-style app icons. Each
 * cell's BubbleTextView is filled from the AppBean's app info, and its text size and height are
 * then overridden with values the parent class holds. The card is enabled by the "key_install_app"
 * preference, with a resource default. The expand control appears only when there are more than
 * four results.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Utilities;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.bean.AppBean;
import com.telmera.launcher.R;

public class InstallAppCardItem extends VerticalCardItem {

	public InstallAppCardItem(Context context) {
		super(context);
	}

	@Override
	public boolean isSwitchOn() {
		return Utilities.getPrefs(mContext).getBoolean("key_install_app",
        		mContext.getResources().getBoolean(R.bool.allow_search_install_app));
	}
	
	@Override
    public boolean isShowExpandView() {
        // With four results the expand control is hidden, and from five results on it is shown.
        return mSearchAdapterItems.size() > 4;
    }

	@Override
	public String getTitleName() {
		return mContext.getString(R.string.search_install_app_title);
	}

	@Override
	public int getTitleIconResourceId() {
		return R.drawable.ic_install_apps;
	}

	@Override
	public View inflateCardChildView(ViewGroup parent) {
		return mLayoutInflater.inflate(R.layout.search_app_item, parent, false);
	}
	
	@Override
	public void bindCardChildView(View convertView, int position) {
		BubbleTextView v = (BubbleTextView) convertView
				.findViewById(R.id.search_app_icon);
		AppBean appBean = (AppBean) getSearchAdapterItems().get(position).getBaseBean();
		v.applyFromApplicationInfo(appBean.getAppInfo());
		// COMPLEX_UNIT_PX makes mAppTextSize a raw pixel value rather than a scaled one.
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAppTextSize);
		// Only the height is forced, so the width still follows the layout file.
		v.getLayoutParams().height = mAppHeight;
		convertView.setTag(appBean);
		convertView.setOnClickListener(SearchItemClickHandler.INSTANCE);
	}

	@Override
	public int getSpanSize() {
	    return 2;
	}

	@Override
	public int getType() {
		return 2;
	}

}
