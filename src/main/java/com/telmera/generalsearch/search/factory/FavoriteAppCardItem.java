/*
 * Card of favorite apps drawn as launcher app icons with labels, using the all-apps cell height
 * and the search text size taken at construction.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.Utilities;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.adapter.SearchAdapterItem;
import com.telmera.generalsearch.search.bean.AppBean;
import com.telmera.launcher.R;

public class FavoriteAppCardItem extends VerticalCardItem {

    public FavoriteAppCardItem(Context context) {
        super(context);
    }

    @Override
    public boolean isSwitchOn() {
        // The preference key_fav_app overrides the resource default once it has been set.
        return Utilities.getPrefs(mContext).getBoolean(
                "key_fav_app",
                mContext.getResources().getBoolean(R.bool.allow_favorite_app));
    }

    @Override
    public boolean isShowExpandView() {
        // No expand view is ever shown, so with more than four favorites only the first four
        // appear unless setExpand(true) has been called.
        return false;
    }

    @Override
    public String getTitleName() {
        return mContext.getString(R.string.favorites_apps_title);
    }

    @Override
    public int getType() {
        return 128;
    }

    @Override
    public View inflateCardChildView(ViewGroup parent) {
        View convertView = mLayoutInflater
                .inflate(R.layout.search_app_item, parent, false);

        return convertView;
    }

    @Override
    public void bindCardChildView(View convertView, int position) {
        BubbleTextView appItem = (BubbleTextView) convertView.findViewById(R.id.search_app_icon);
        AppBean bean = (AppBean) getSearchAdapterItems().get(position).getBaseBean();
        appItem.applyFromApplicationInfo(bean.getAppInfo());
        // The size is given in pixels because mAppTextSize comes from getDimensionPixelSize.
        appItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAppTextSize);
        appItem.getLayoutParams().height = mAppHeight;

        // Tag and listener go on the row view, not the icon, so a tap anywhere on the row reaches
        // the handler along with the bean.
        convertView.setTag(bean);
        convertView.setOnClickListener(SearchItemClickHandler.INSTANCE);

    }

    @Override
    public int getTitleIconResourceId() {
        return R.drawable.ic_favourite_apps;
    }

    @Override
    public int getSpanSize() {
        return 2;
    }

}
