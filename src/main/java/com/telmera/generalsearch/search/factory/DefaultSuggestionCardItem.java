/*
 * Card of default suggestions that shows either plain suggestion rows or, when the first
 * suggestion carries a permission flag, one toast-style row. In the toast row the body opens a
 * guide and a close button empties the card. initData sets that flag, and both inflation and
 * binding branch on it, so initData must run before any views are created.
 */
package com.telmera.generalsearch.search.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmera.WikoLauncherExtension;
import com.telmera.generalsearch.search.SearchItemClickHandler;
import com.telmera.generalsearch.search.adapter.SearchAdapterItem;
import com.telmera.generalsearch.search.bean.SuggestionBean;
import com.telmera.launcher.R;

import java.util.ArrayList;

public class DefaultSuggestionCardItem extends HorizontalCardItem {

    private boolean mIsPermission = false;

    public DefaultSuggestionCardItem(Context context) {
        super(context);
        setExpand(true);
    }


    @Override
    public void initData(ArrayList<SearchAdapterItem> list, View.OnClickListener onclick) {
        // The title click listener is dropped, so getTitleClickListener returns null whatever
        // isShowExpandView reports.
        super.initData(list, null);
        // Only the first bean decides the mode; an empty list or a null bean leaves the previous
        // value, which is false for a new card.
        if (list.size() > 0) {
            SuggestionBean bean = (SuggestionBean) list.get(0).getBaseBean();
            if (bean != null) {
                mIsPermission = bean.isPermission();
            }
        }

    }

    @Override
    public int getType() {
        return 1024;
    }

    @Override
    public View inflateCardChildView(ViewGroup parent) {
        View convertView = null;
        // The layout chosen here must match the branch in bindCardChildView, which looks up ids
        // from this layout.
        if (mIsPermission) {
            convertView = mLayoutInflater.inflate(R.layout.suggest_toast_item,
                    parent,
                    false);
        } else {
            convertView = mLayoutInflater.inflate(R.layout.suggest_item, parent,
                    false);
        }

        return convertView;
    }

    @Override
    public void bindCardChildView(View v, int position) {
        if (mIsPermission) {
            ImageView suggestCloseIcon = (ImageView) v.findViewById(R.id.branch_toast_close);
            TextView suggestHotWord = (TextView) v.findViewById(R.id.branch_toast_body);
            // The row width is the screen width minus the card padding on both sides, e.g. 1080 -
            // 2 × 24 = 1032 px.
            v.getLayoutParams().width = mScreenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.search_card_view_padding) * 2;
            suggestHotWord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast needs the hosting launcher to be the extension subclass; any other
                    // launcher type throws ClassCastException on tap.
                    WikoLauncherExtension launcherExtension = (WikoLauncherExtension) mLauncher;
                    launcherExtension.getGeneralSearchContainer().showBranchGuide();
                }
            });
            suggestCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the adapter's grid items and then notifying it leaves the adapter
                    // with no rows to draw.
                    mAdapter.mGridItems.clear();
                    mAdapter.notifyDataSetChanged();
                }
            });
        } else {
            TextView suggestChild = (TextView) v.findViewById(R.id.suggestion_text);
            SuggestionBean bean = (SuggestionBean) getSearchAdapterItems().get(position)
                    .getBaseBean();
            suggestChild.setTag(bean);
            suggestChild.setOnClickListener(SearchItemClickHandler.INSTANCE);

            if (bean.isWebSearch()) {
                suggestChild.setText(bean.getTitleName());
                suggestChild.setCompoundDrawablePadding(bean.getDrawablePadding());
                suggestChild.setCompoundDrawablesRelative(bean.getWebDrawable(), null, null, null);
            } else {
                suggestChild.setCompoundDrawablePadding(0);
                suggestChild.setCompoundDrawablesRelative(null, null, null, null);
                suggestChild.setText(bean.getTitleName());
            }
        }
    }

}
